/*
 * Models a category read from the server's JSON and carries it between Android components through
 * a Parcel. fromJson fills the fields from one object, and listFromJson builds lists by calling it
 * for each entry. The two fetch methods post a form with Volley, parse the reply with those
 * helpers and report through a callback with either a result or an ApiError, never both. Each
 * fetch switches the calling screen's loading indicator on before queueing and off in whichever
 * listener runs. The Parcel constructor and writeToParcel must keep the same field order.
 */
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {

    /**
     * id, item, shop and fitImage start at 0, which is also what fromJson stores when the matching
     * JSON key is missing.
     */
    public int id = 0;
    public String uuid;
    public String name;
    public String detail;
    public ImageInfo image = null;
    public int item = 0;
    public int shop = 0;
    public int fitImage = 0;

    public Category() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods together, or every later field reads the wrong bytes.
     */
    public Category(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        name = in.readString();
        detail = in.readString();
        // The ImageInfo class loader is passed so the nested Parcelable can be rebuilt, and a null
        // image written by writeParcelable comes back as null.
        image = in.readParcelable(ImageInfo.class.getClassLoader());
        item = in.readInt();
        shop = in.readInt();
        fitImage = in.readInt();
    }

    /**
     * Returns null for null input, which lets listFromJson drop the entry. Every read uses an opt
     * method, so a missing key never throws; ints fall back to 0.
     */
    public static Category fromJson(JSONObject json) {
        if (json == null) return null;
        Category result = new Category();
        result.id = json.optInt("id");
        result.uuid = json.optString("uuid");
        result.name = json.optString("name");
        result.detail = json.optString("detail");
        // image stays null when the key is absent or is not an object, because optJSONObject
        // returns null in both cases.
        JSONObject obj_image = json.optJSONObject("image");
        if (obj_image != null) {
            result.image = ImageInfo.fromJson(obj_image);
        }
        result.item = json.optInt("item");
        result.shop = json.optInt("shop");
        result.fitImage = json.optInt("fit_image", 0);
        return result;
    }

    /**
     * Never returns null, and a null array gives an empty list. An entry that is not a JSON object
     * makes optJSONObject return null, and fromJson then returns null, so the entry is dropped.
     * For example, [{"id":1}, 5, {"id":2}] yields two categories.
     */
    public static List<Category> listFromJson(JSONArray json) {
        List<Category> result = new ArrayList<Category>();
        if (json == null) return result;
        int items = json.length();
        for (int i = 0; i < items; i++) {
            Category category = Category.fromJson(json.optJSONObject(i));
            if (category != null) result.add(category);
        }
        return result;
    }

    public interface CategoryCallback {
        public void onResult(Category response, ApiError error);
    }

    /**
     * category is sent as the form field "category" to baseUrl plus "/categoryByUUID", and tag
     * goes with the request to the application's queue. callback may be null; the reply is still
     * parsed, but no one is told.
     */
    public static void fetchCategory(final Context context, final String category, String tag, final CategoryCallback callback) {
        final String uri = String.format("%s/categoryByUUID", MyApplication.getInstance().baseUrl);
        // Only the two activity base classes get a loading indicator. Any other Context, such as
        // an application context, skips this step, and later the hide step as well.
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(true);
        }
        StringRequest request = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showLoading(false);
                } else if (context instanceof AbstractActivity) {
                    ((AbstractActivity) context).showLoading(false);
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.optInt("status");
                    // A reply with no status key also reads as 0, so it is reported as an error
                    // built from the whole JSON body.
                    if (status == 0) {
                        ApiError message = new ApiError(context, json);
                        if (callback != null) {
                            callback.onResult(null, message);
                        }
                    } else {
                        // A success reply without a "data" object gives a null Category with a
                        // null error, because fromJson returns null for null input.
                        JSONObject jData = json.optJSONObject("data");
                        Category category = Category.fromJson(jData);
                        if (callback != null) {
                            callback.onResult(category, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The message comes from a string resource, so context is needed even for
                    // parse failures. The exception itself is only printed.
                    ApiError message = new ApiError(context.getString(R.string.json_parse_error));
                        if (callback != null) {
                            callback.onResult(null, message);
                        }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showLoading(false);
                } else if (context instanceof AbstractActivity) {
                    ((AbstractActivity) context).showLoading(false);
                }
                // Volley network and HTTP failures end here. The indicator is hidden first, so it
                // does not stay on screen after the error is reported.
                ApiError message = new ApiError(context, error);
                if (callback != null) {
                    callback.onResult(null, message);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("category", category);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", MyApplication.getInstance().authorization);
                headers.put("Token", MyApplication.getInstance().token);
                return headers;
            }
        };
        // With caching off, every call reaches the server instead of reusing an earlier reply.
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    public interface CategoryListCallback {
        public void onResult(List<Category> response, ApiError error);
    }

    /**
     * Follows the same flow as fetchCategory, but posts to categoryByIDs and expects "data" to be
     * an array, which listFromJson parses.
     */
    public static void fetchCategoriesByIds(final Context context, final String[] ids, String tag, final CategoryListCallback callback) {
        final String uri = String.format("%s/categoryByIDs", MyApplication.getInstance().baseUrl);
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(true);
        }
        StringRequest request = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showLoading(false);
                } else if (context instanceof AbstractActivity) {
                    ((AbstractActivity) context).showLoading(false);
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.optInt("status");
                    if (status == 0) {
                        ApiError message = new ApiError(context, json);
                        if (callback != null) {
                            callback.onResult(null, message);
                        }
                    } else {
                        // A missing or non-array "data" on a success status still gives an empty
                        // list rather than null.
                        JSONArray jData = json.optJSONArray("data");
                        List<Category> categories = Category.listFromJson(jData);
                        if (callback != null) {
                            callback.onResult(categories, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ApiError message = new ApiError(context.getString(R.string.json_parse_error));
                    if (callback != null) {
                        callback.onResult(null, message);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showLoading(false);
                } else if (context instanceof AbstractActivity) {
                    ((AbstractActivity) context).showLoading(false);
                }
                ApiError message = new ApiError(context, error);
                if (callback != null) {
                    callback.onResult(null, message);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Each id becomes an indexed form key, so {"7","9"} is sent as ids[0]=7 and
                // ids[1]=9. An empty array sends no parameters at all.
                Map params = new HashMap();
                int length = ids.length;
                for (int i = 0; i < length; i++) {
                    params.put("ids[" + i + "]", ids[i]);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", MyApplication.getInstance().authorization);
                headers.put("Token", MyApplication.getInstance().token);
                return headers;
            }
        };
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(detail);
        dest.writeParcelable(image, flags);
        dest.writeInt(item);
        dest.writeInt(shop);
        dest.writeInt(fitImage);
    }

    /**
     * Android looks up this static field to rebuild a Category from a Parcel. newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
