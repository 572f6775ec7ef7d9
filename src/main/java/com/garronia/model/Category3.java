package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location category (the map screen's category): the uuid in {@code id}, the numeric id in
 * {@code numericId}. JSON from {@code /locationCategoryByUUID}: {id, numeric_id, name}.
 */
public class Category3 implements Parcelable {

    public String id;
    public int numericId;
    public String name;

    public Category3() {}

    public interface Callback {
        /** A non-null error means the call failed and category is null. */
        void onResult(Category3 category, ApiError error);
    }

    /** Fetches one location category by its id from {@code /locationCategoryByUUID} (form {@code category}). */
    public static void fetch(final Context context, final String id, String tag, final Callback callback) {
        String url = String.format("%s/locationCategoryByUUID", MyApplication.getInstance().baseUrl);
        showLoading(context, true);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLoading(context, false);
                        try {
                            JSONObject jData = new JSONObject(response);
                            if (jData.optInt("status") == 0) {
                                callback.onResult(null, new ApiError(context, jData));
                            } else {
                                JSONObject jResult = jData.getJSONObject("data");
                                Category3 category = new Category3();
                                category.id = jResult.optString("id");
                                category.numericId = jResult.optInt("numeric_id");
                                category.name = jResult.optString("name");
                                callback.onResult(category, null);
                            }
                        } catch (JSONException e) {
                            callback.onResult(null, new ApiError(context.getString(R.string.json_parse_error)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(context, false);
                callback.onResult(null, new ApiError(context, error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", MyApplication.getInstance().authorization);
                params.put("Token", MyApplication.getInstance().token);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("category", id);
                return params;
            }
        };
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    static void showLoading(Context context, boolean show) {
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(show);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(show);
        }
    }

    protected Category3(Parcel in) {
        id = in.readString();
        numericId = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(numericId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category3> CREATOR = new Creator<Category3>() {
        @Override
        public Category3 createFromParcel(Parcel in) {
            return new Category3(in);
        }

        @Override
        public Category3[] newArray(int size) {
            return new Category3[size];
        }
    };
}
