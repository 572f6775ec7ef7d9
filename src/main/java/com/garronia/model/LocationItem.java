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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One location of the map screen. JSON from {@code /getLocation}: {id, name, description (HTML),
 * address, telephone, latitude, longitude (numeric strings), image_scale_type (1 = fit), image}.
 */
public class LocationItem implements Parcelable {

    public int id;
    public String name;
    public String description;
    public String address;
    public String telephone;
    public String latitude;
    public String longitude;
    public int imageScaleType;
    public ImageInfo image;

    public interface ListCallback {
        /** On success locations is an ArrayList (the map screen passes it on as one). */
        void onResult(List<LocationItem> locations, ApiError error);
    }

    /** Fetches the locations of a category ("0": all) from {@code /getLocation} (form {@code category}). */
    public static void fetchList(final Context context, final String categoryId, String tag, final ListCallback callback) {
        String url = String.format("%s/getLocation", MyApplication.getInstance().baseUrl);
        Category3.showLoading(context, true);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Category3.showLoading(context, false);
                        try {
                            JSONObject jData = new JSONObject(response);
                            if (jData.optInt("status") == 0) {
                                callback.onResult(null, new ApiError(context, jData));
                                return;
                            }
                            JSONArray jArray = jData.getJSONArray("data");
                            ArrayList<LocationItem> locations = new ArrayList<>();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json = jArray.getJSONObject(i);
                                LocationItem item = new LocationItem();
                                item.id = json.optInt("id");
                                item.name = json.optString("name");
                                item.description = json.optString("description");
                                item.address = json.optString("address");
                                item.telephone = json.optString("telephone");
                                item.latitude = json.optString("latitude");
                                item.longitude = json.optString("longitude");
                                item.imageScaleType = json.optInt("image_scale_type");
                                item.image = ImageInfo.fromJson(json.optJSONObject("image"));
                                locations.add(item);
                            }
                            callback.onResult(locations, null);
                        } catch (JSONException e) {
                            callback.onResult(null, new ApiError(context.getString(R.string.json_parse_error)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Category3.showLoading(context, false);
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
                params.put("category", categoryId);
                return params;
            }
        };
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    public LocationItem() {}

    protected LocationItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        address = in.readString();
        telephone = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        imageScaleType = in.readInt();
        image = in.readParcelable(ImageInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeString(telephone);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeInt(imageScaleType);
        dest.writeParcelable(image, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationItem> CREATOR = new Creator<LocationItem>() {
        @Override
        public LocationItem createFromParcel(Parcel in) {
            return new LocationItem(in);
        }

        @Override
        public LocationItem[] newArray(int size) {
            return new LocationItem[size];
        }
    };
}
