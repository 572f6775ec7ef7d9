/*
 * Maps video JSON from the backend into Parcelable VideoInfo objects and fetches the videos of one
 * category. fetchVideo turns on the hosting activity's loading indicator and sends an
 * authenticated POST to baseUrl/getVideo with the category form field. It turns the indicator off
 * on any reply, then passes either listFromJson's result over data or an ApiError to the callback.
 * fromJson does not parse an image from the response; it builds one from the youtube_key field.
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
 * Model for video info — JSON from the {@code /getVideo} endpoint.
 *
 * <p>Parcelable. {@link #fetchVideo} fetches the videos of a category.</p>
 */
public class VideoInfo implements Parcelable {

    public int id;
    public String uuid;
    public String name;
    public String detail;
    /**
     * Taken from youtube_key and used to build the image URL.
     */
    public String youtubeKey;
    public String created;
    public int status;
    public int shop;
    /**
     * After fromJson this is always non-null, with only largeUrl assigned.
     */
    public ImageInfo image;

    public VideoInfo() {}

    /**
     * Parses a JSON video object. {@link #image} is built from the YouTube
     * thumbnail URL derived from {@link #youtubeKey} rather than parsed from the
     * response. Returns null only on null input.
     */
    public static VideoInfo fromJson(JSONObject jResult) {
        if (jResult == null) {
            return null;
        }
        VideoInfo video = new VideoInfo();
        video.id = jResult.optInt("id");
        video.uuid = jResult.optString("uuid");
        video.name = jResult.optString("name");
        video.detail = jResult.optString("detail");
        video.youtubeKey = jResult.optString("youtube_key");
        video.created = jResult.optString("created");
        video.status = jResult.optInt("status");
        video.shop = jResult.optInt("shop");

        video.image = new ImageInfo();
        // youtubeThumbnailUrl serves as the format pattern and the key fills its placeholder. A
        // missing youtube_key gives "" from optString, so the URL is still built, with an empty
        // key.
        video.image.largeUrl = String.format(MyApplication.getInstance().youtubeThumbnailUrl, video.youtubeKey);
        return video;
    }

    /**
     * Parses a JSON array of video objects into a list, skipping null entries
     * from {@link #fromJson}. Null or empty input returns an empty list.
     */
    public static List<VideoInfo> listFromJson(JSONArray jArray) {
        List<VideoInfo> result = new ArrayList<>();
        if (null == jArray) {
            return result;
        }
        int size = jArray.length();
        for (int i = 0; i < size; i++) {
            // Entries that are not objects become null through fromJson and are skipped.
            JSONObject jResult = jArray.optJSONObject(i);
            VideoInfo video = fromJson(jResult);
            if (video != null) result.add(video);
        }
        return result;
    }

    /**
     * Callback for {@link #fetchVideo}. On a server error status the list is empty;
     * on parse or network errors it is null.
     */
    public interface VideoCallback {
        void onResult(List<VideoInfo> videos, ApiError error);
    }

    /**
     * Fetches a video list by category from the {@code /getVideo} API. {@code categoryId}
     * is passed as the {@code category} param.
     */
    public static void fetchVideo(Context context, final String categoryId, String tag, final VideoCallback callback) {
        String url = String.format("%s/getVideo", MyApplication.getInstance().baseUrl);
        // Only the two activity base types get an indicator; both listeners below hide it with the
        // same check.
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(true);
        }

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
                            // optInt gives 0 when status is absent or not numeric, so such bodies
                            // also count as server errors.
                            if (jData.optInt("status") == 0) {
                                // Here the error comes with an empty list, whereas parse and
                                // network failures pass null.
                                ApiError apiError = new ApiError(context, jData);
                                if (callback != null) {
                                    callback.onResult(new ArrayList<VideoInfo>(), apiError);
                                }
                            } else {
                                // If data is missing or is not an array, the callback gets an
                                // empty list with a null error, which looks the same as a category
                                // with no videos.
                                JSONArray jArray = jData.optJSONArray("data");
                                List<VideoInfo> videos = VideoInfo.listFromJson(jArray);

                                if (callback != null) {
                                    callback.onResult(videos, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON produces an error built from the
                            // json_parse_error string.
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
                // The Volley failure is wrapped together with the context; videos is null.
                ApiError apiError = new ApiError(context, error);
                if (callback != null) {
                    callback.onResult(null, apiError);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The header values are read from MyApplication when Volley asks for them, not
                // when fetchVideo is called.
                params.put("Authorization", MyApplication.getInstance().authorization);
                params.put("Token", MyApplication.getInstance().token);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The category value is sent exactly as the caller passed it.
                params.put("category", categoryId);
                return params;
            }
        };

        // Caching is off, so each fetch goes to the network.
        jsonReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonReq, tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // --- Parcelable ---

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    /**
     * Fields are read in writeToParcel's exact order: id, uuid, name, detail, youtubeKey, created,
     * status, shop, image.
     */
    public VideoInfo(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        name = in.readString();
        detail = in.readString();
        youtubeKey = in.readString();
        created = in.readString();
        status = in.readInt();
        shop = in.readInt();
        // image is read with ImageInfo's class loader and comes back null if it was written as
        // null.
        image = in.readParcelable(ImageInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(detail);
        dest.writeString(youtubeKey);
        dest.writeString(created);
        dest.writeInt(status);
        dest.writeInt(shop);
        dest.writeParcelable(image, flags);
    }

}
