/*
 * Turns YouTube playlistItems JSON into Parcelable PlaylistItem2 objects and fetches one page of
 * them through Volley. fetchPlaylistItems turns on the hosting activity's loading indicator and
 * queues a GET. When the reply arrives it turns the indicator off, reads items and nextPageToken,
 * and passes the list built by listFromJson to the callback. fromJson reads each entry's snippet.
 * writeToParcel and the Parcel constructor handle the fields in the same order.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a YouTube playlist item, parsed from the {@code snippet} object of a
 * {@code playlistItems} response, with {@code default}/{@code medium}/{@code high}
 * thumbnails.
 *
 * <p>Parcelable. {@link #fetchPlaylistItems} fetches one page of items.</p>
 */
public class PlaylistItem2 implements Parcelable {

    /**
     * Read from snippet.resourceId.videoId and also copied into key.
     */
    public String videoId;
    public String channelId;
    public String playlistId;
    /**
     * publishedAt and publishedDate both receive the same raw snippet string; no date parsing is
     * done here.
     */
    public String publishedAt;
    public String title;
    public String description;
    public String publishedDate;
    public int position;
    /**
     * fromJson always assigns a new ImageInfo, and it fills only the URLs for the sizes the
     * response contains.
     */
    public ImageInfo thumbnails;
    public String key;

    public PlaylistItem2() {}

    /**
     * Parses a JSON playlist item. Returns null for null input and for items titled
     * "Private video".
     */
    public static PlaylistItem2 fromJson(JSONObject jResult) {
        if (jResult == null) {
            return null;
        }
        PlaylistItem2 item = new PlaylistItem2();

        JSONObject jSnippet = jResult.optJSONObject("snippet");
        // The video id comes from the nested resourceId object inside snippet, not from the
        // entry's top-level fields.
        JSONObject jResourceId = jSnippet.optJSONObject("resourceId");
        item.videoId = jResourceId.optString("videoId");
        item.publishedAt = jSnippet.optString("publishedAt");
        item.publishedDate = jSnippet.optString("publishedAt");
        item.title = jSnippet.optString("title");

        // Skip private videos
        if (item.title.equals("Private video")) {
            // Returning null here makes listFromJson drop the entry, so a page can yield fewer
            // items than the response array holds. The match is exact and case-sensitive; a
            // missing title gives "" from optString, so equals never sees null.
            return null;
        }

        item.description = jSnippet.optString("description");

        JSONObject jThumbnails = jSnippet.optJSONObject("thumbnails");
        // Substituting an empty object makes every isNull check below report true. Each URL then
        // stays unset, while thumbnails is still non-null.
        if (jThumbnails == null) jThumbnails = new JSONObject();
        item.thumbnails = new ImageInfo();
        // isNull is true both when the key is absent and when it holds JSON null, so either case
        // skips that size.
        if (!jThumbnails.isNull("default")) {
            item.thumbnails.thumbnailUrl = jThumbnails.optJSONObject("default").optString("url");
        }
        if (!jThumbnails.isNull("medium")) {
            item.thumbnails.mediumUrl = jThumbnails.optJSONObject("medium").optString("url");
        }
        if (!jThumbnails.isNull("high")) {
            item.thumbnails.largeUrl = jThumbnails.optJSONObject("high").optString("url");
        }
        item.key = item.videoId;
        return item;
    }

    /**
     * Parses a JSON playlist {@code items} array, dropping null entries from
     * {@link #fromJson}.
     */
    public static List<PlaylistItem2> listFromJson(JSONArray jArray) {
        // The list is created before the null check, so null input also returns an empty list that
        // the caller can modify.
        List<PlaylistItem2> result = new ArrayList<>();
        if (null == jArray) {
            return result;
        }

        int size = jArray.length();
        for (int i = 0; i < size; i++) {
            // optJSONObject gives null for entries that are not objects; fromJson turns those into
            // null and they are skipped. For example, the entries object, "x", and a private video
            // give a one-item list.
            JSONObject jResult = jArray.optJSONObject(i);
            PlaylistItem2 item = fromJson(jResult);
            if (item != null) result.add(item);
        }
        return result;
    }

    /** Callback for {@link #fetchPlaylistItems}. {@code nextPageToken} is empty when {@code hasNextPage} is false. */
    public interface PlaylistCallback {
        void onResult(List<PlaylistItem2> items, boolean hasNextPage, String nextPageToken, ApiError error);
    }

    /**
     * Fetches one page of a YouTube playlist with a GET request to {@code url}.
     */
    public static void fetchPlaylistItems(final Context context, String url, String tag, final PlaylistCallback callback) {
        // Only the two activity base types get a loading indicator. The same check in both
        // listeners turns it off, so any other Context shows nothing.
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(true);
        }

        // The url is used exactly as given, with no parameters or headers added, so any paging or
        // query values must already be in it.
        StringRequest jsonReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The indicator is hidden before parsing, so it is cleared even when
                        // parsing fails.
                        if (context instanceof AbstractFragmentActivity) {
                            ((AbstractFragmentActivity) context).showLoading(false);
                        } else if (context instanceof AbstractActivity) {
                            ((AbstractActivity) context).showLoading(false);
                        }
                        try {
                            JSONObject jData = new JSONObject(response);
                            // getJSONArray throws when items is missing or is not an array, which
                            // sends control to the parse-error callback.
                            JSONArray jArray = jData.getJSONArray("items");
                            String nextPageToken = "";
                            // When nextPageToken is absent or JSON null, the token stays "" and
                            // hasNextPage stays false. A token "abc" gives hasNextPage true and is
                            // handed on unchanged.
                            if (!jData.isNull("nextPageToken")) {
                                nextPageToken = jData.optString("nextPageToken");
                            }

                            boolean hasNextPage = false;
                            if (nextPageToken != null && !nextPageToken.equals("")) {
                                hasNextPage = true;
                            }

                            List<PlaylistItem2> items = PlaylistItem2.listFromJson(jArray);
                            if (callback != null) {
                                callback.onResult(items, hasNextPage, nextPageToken, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // After a parse failure the callback gets a null list, false and "",
                            // together with an error built from the json_parse_error string.
                            ApiError apiError = new ApiError(context.getString(R.string.json_parse_error));
                            if (callback != null) {
                                callback.onResult(null, false, "", apiError);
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
                // The Volley failure is wrapped in an ApiError along with the context; items are
                // null and there is no next page.
                ApiError apiError = new ApiError(context, error);
                if (callback != null) {
                    callback.onResult(null, false, "", apiError);
                }
            }
        });

        // Caching is turned off, so every call goes to the network instead of Volley's response
        // cache.
        jsonReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonReq, tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // --- Parcelable ---

    public static final Creator<PlaylistItem2> CREATOR = new Creator<PlaylistItem2>() {
        @Override
        public PlaylistItem2 createFromParcel(Parcel in) {
            return new PlaylistItem2(in);
        }

        @Override
        public PlaylistItem2[] newArray(int size) {
            return new PlaylistItem2[size];
        }
    };

    /**
     * The fields must be read in exactly the order writeToParcel writes them, or they will be read
     * into the wrong fields.
     */
    public PlaylistItem2(Parcel in) {
        videoId = in.readString();
        channelId = in.readString();
        playlistId = in.readString();
        publishedAt = in.readString();
        title = in.readString();
        description = in.readString();
        publishedDate = in.readString();
        position = in.readInt();
        // thumbnails is read with ImageInfo's class loader and comes back null if it was written
        // as null.
        thumbnails = in.readParcelable(ImageInfo.class.getClassLoader());
        key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(channelId);
        dest.writeString(playlistId);
        dest.writeString(publishedAt);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(publishedDate);
        dest.writeInt(position);
        dest.writeParcelable(thumbnails, flags);
        dest.writeString(key);
    }

}
