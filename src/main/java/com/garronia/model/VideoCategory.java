/*
 * Maps video category JSON from the backend into Parcelable VideoCategory objects and fetches them
 * with authenticated POST requests. fetchByCategory and fetchByIds follow the same path. Each
 * turns on the hosting activity's loading indicator and queues a POST to MyApplication's baseUrl
 * with Authorization and Token headers. It turns the indicator off on any reply, then reports
 * either parsed data or an ApiError through its callback. A response whose status reads as 0 is
 * treated as a server error; any other status means data holds the payload.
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

/**
 * Model for Video Category — JSON from {@code /videoCategoryByUUID} and
 * {@code /videoCategoryByIDs} endpoints.
 *
 * <p>Parcelable. Two static fetch APIs: a single category by UUID, and a list by IDs.</p>
 */
public class VideoCategory implements Parcelable {

    public int id;
    public String uuid;
    public String name;
    public String detail;
    /**
     * Stays null when the response has no image object.
     */
    public ImageInfo image;
    public int shop;
    /**
     * Defaults to 0 when fit_image is absent.
     */
    public int fitImage;

    public VideoCategory() {}

    /**
     * Parses a JSON video-category object. Returns null for null input.
     */
    public static VideoCategory fromJson(JSONObject jResult) {
        if (jResult == null) {
            return null;
        }
        VideoCategory item = new VideoCategory();
        item.id = jResult.optInt("id");
        item.uuid = jResult.optString("uuid");
        item.name = jResult.optString("name");
        item.detail = jResult.optString("detail");
        JSONObject imageObject = jResult.optJSONObject("image");
        // optJSONObject returns null for a missing key, JSON null or a non-object value, and in
        // each of those cases image stays null.
        if (imageObject != null) {
            item.image = ImageInfo.fromJson(imageObject);
        }
        item.shop = jResult.optInt("shop");
        // The explicit default of 0 is the same value optInt would use anyway.
        item.fitImage = jResult.optInt("fit_image", 0);
        return item;
    }

    /** Parses a JSON array of video category objects into a list. Null input returns an empty list. */
    public static List<VideoCategory> listFromJson(JSONArray jArray) {
        List<VideoCategory> result = new ArrayList<>();
        if (null == jArray) {
            return result;
        }
        int size = jArray.length();
        for (int i = 0; i < size; i++) {
            // Entries that are not objects become null, fromJson returns null for them, and the
            // loop skips them, so the list can be shorter than the array.
            JSONObject jResult = jArray.optJSONObject(i);
            VideoCategory item = fromJson(jResult);
            if (item != null) result.add(item);
        }
        return result;
    }

    /** Callback for {@link #fetchByCategory}. */
    public interface VideoCategoryCallback {
        void onResult(VideoCategory category, ApiError error);
    }

    /**
     * Fetches a single video category by UUID from {@code /videoCategoryByUUID}; the
     * value is sent as the {@code category} param.
     */
    public static void fetchByCategory(Context context, final String categoryId, String tag, final VideoCategoryCallback callback) {
        // baseUrl is read when this method is called, so a change to it affects only requests made
        // afterwards.
        String url = String.format("%s/videoCategoryByUUID", MyApplication.getInstance().baseUrl);
        // Only the two activity base types get an indicator. The same check in both listeners
        // hides it, so indicator on and off stay paired.
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(true);
        }
        // An anonymous subclass of StringRequest is used so it can override getHeaders and
        // getParams; Volley sends the params as a form-encoded POST body.
        StringRequest jsonReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (context instanceof AbstractFragmentActivity) {
                            ((AbstractFragmentActivity) context).showLoading(false);
                        } else if (context instanceof AbstractActivity) {
                            ((AbstractActivity) context).showLoading(false);
                        }
                        try {
                            JSONObject jData = new JSONObject(response);
                            // optInt returns 0 when status is missing or not numeric, so a body
                            // such as {"data":{}} with no status also takes the error path.
                            if (jData.optInt("status") == 0) {
                                // The ApiError is built from the whole response body, not only
                                // from its status.
                                ApiError apiError = new ApiError(context, jData);
                                if (callback != null) {
                                    callback.onResult(null, apiError);
                                }
                            } else {
                                // If data is missing or is not an object, fromJson gets null. The
                                // callback then receives a null category and a null error, which
                                // differs from a failure.
                                JSONObject jResult = jData.optJSONObject("data");
                                VideoCategory category = VideoCategory.fromJson(jResult);
                                if (callback != null) {
                                    callback.onResult(category, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON produces an error built from the
                            // json_parse_error string and a null category.
                            ApiError apiError = new ApiError(context.getString(R.string.json_parse_error));
                            if (callback != null) {
                                callback.onResult(null, apiError);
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
                // Network and HTTP failures are wrapped in an ApiError made from the Volley error.
                ApiError apiError = new ApiError(context, error);
                if (callback != null) {
                    callback.onResult(null, apiError);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // These values are read from MyApplication each time Volley asks for headers, not
                // captured when fetchByCategory is called.
                params.put("Authorization", MyApplication.getInstance().authorization);
                params.put("Token", MyApplication.getInstance().token);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The single form field category carries the value exactly as the caller passed
                // it.
                params.put("category", categoryId);
                return params;
            }
        };

        jsonReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonReq, tag);
    }

    /** Callback for {@link #fetchByIds}. */
    public interface VideoCategoryListCallback {
        void onResult(List<VideoCategory> categories, ApiError error);
    }

    /**
     * Fetches multiple video categories by ID from {@code /videoCategoryByIDs} in a
     * single POST. The parameter key is {@code ids[<index>]}.
     */
    public static void fetchByIds(Context context, final String[] ids, String tag, final VideoCategoryListCallback callback) {
        // The same request path as fetchByCategory, except that the reply's data is expected to be
        // an array.
        String url = String.format("%s/videoCategoryByIDs", MyApplication.getInstance().baseUrl);
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(true);
        }
        // The ids array is captured by getParams and read only when Volley builds the body, so
        // changing its elements before sending changes what is sent.
        StringRequest jsonReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (context instanceof AbstractFragmentActivity) {
                            ((AbstractFragmentActivity) context).showLoading(false);
                        } else if (context instanceof AbstractActivity) {
                            ((AbstractActivity) context).showLoading(false);
                        }
                        try {
                            JSONObject jData = new JSONObject(response);
                            if (jData.optInt("status") == 0) {
                                ApiError apiError = new ApiError(context, jData);
                                if (callback != null) {
                                    callback.onResult(null, apiError);
                                }
                            } else {
                                // If data is missing or is not an array, listFromJson returns an
                                // empty list, and the callback gets that list with a null error.
                                JSONArray jArray = jData.optJSONArray("data");
                                List<VideoCategory> categories = VideoCategory.listFromJson(jArray);

                                if (callback != null) {
                                    callback.onResult(categories, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ApiError apiError = new ApiError(context.getString(R.string.json_parse_error));
                            if (callback != null) {
                                callback.onResult(null, apiError);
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
                ApiError apiError = new ApiError(context, error);
                if (callback != null) {
                    callback.onResult(null, apiError);
                }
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
                // Each id is sent under its position index. For example, ids {"4","9"} become
                // ids[0]=4 and ids[1]=9. An empty array sends no fields, and HashMap order does
                // not matter because the index is part of each key.
                int size = ids.length;
                for (int i = 0; i < size; i++) {
                    params.put("ids[" + i + "]", ids[i]);
                }
                return params;
            }
        };

        // Caching is off, so repeating the same ids always goes to the network.
        jsonReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonReq, tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // --- Parcelable ---

    public static final Creator<VideoCategory> CREATOR = new Creator<VideoCategory>() {
        @Override
        public VideoCategory createFromParcel(Parcel in) {
            return new VideoCategory(in);
        }

        @Override
        public VideoCategory[] newArray(int size) {
            return new VideoCategory[size];
        }
    };

    /**
     * The read order must match writeToParcel exactly: id, uuid, name, detail, image, shop,
     * fitImage.
     */
    public VideoCategory(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        name = in.readString();
        detail = in.readString();
        image = in.readParcelable(ImageInfo.class.getClassLoader());
        shop = in.readInt();
        fitImage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(detail);
        dest.writeParcelable(image, flags);
        dest.writeInt(shop);
        dest.writeInt(fitImage);
    }

}
