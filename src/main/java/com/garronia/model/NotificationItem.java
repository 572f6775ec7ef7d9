/*
 * Represents one notification-history entry and fetches pages of them from the server.
 * requestNotificationHistory shows the host activity's loading indicator, posts a page number with
 * auth headers through the application's Volley queue, hides the indicator on any outcome, then
 * parses the reply with listFromJson/fromJson. The result goes to NotificationCallback as either a
 * list or an ApiError. The Parcel constructor and writeToParcel share one field order.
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

public class NotificationItem implements Parcelable {

    /**
     * In requestNotificationHistory exactly one argument is non-null: the parsed list on success,
     * or the error otherwise.
     */
    public interface NotificationCallback {
        void onResult(List<NotificationItem> results, ApiError error);
    }

    public int id;

    public String uuid;

    public String itemUuid;

    public int type;

    public int refId;

    public String message;

    public ImageInfo image;

    public NotificationItem() {
    }

    /**
     * Must read in the same order writeToParcel writes: id, uuid, itemUuid, type, refId, message,
     * image.
     */
    public NotificationItem(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        itemUuid = in.readString();
        type = in.readInt();
        refId = in.readInt();
        message = in.readString();
        image = in.readParcelable(ImageInfo.class.getClassLoader());
    }

    public static final Creator<NotificationItem> CREATOR = new Creator<NotificationItem>() {
        @Override
        public NotificationItem createFromParcel(Parcel in) {
            return new NotificationItem(in);
        }

        @Override
        public NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null input gives null; absent keys fall back to 0 or "" through the opt methods.
     */
    public static NotificationItem fromJson(JSONObject json) {
        if (json == null) return null;
        NotificationItem item = new NotificationItem();
        item.id = json.optInt("id");
        item.uuid = json.optString("uuid");
        item.itemUuid = json.optString("item_uuid");
        item.type = json.optInt("type");
        item.refId = json.optInt("ref_id");
        item.message = json.optString("message");
        // Passes whatever optJSONObject returns, which is null when "image" is missing or not an
        // object.
        item.image = ImageInfo.fromJson(json.optJSONObject("image"));
        return item;
    }

    /**
     * Null array gives an empty list; non-object elements are skipped because fromJson returns
     * null for them.
     */
    public static List<NotificationItem> listFromJson(JSONArray json) {
        if (json == null) return new ArrayList<NotificationItem>();
        List<NotificationItem> items = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            NotificationItem item = NotificationItem.fromJson(json.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Asynchronous: returns immediately, and the callback runs later from Volley's response
     * delivery. The callback may be null, in which case the result is discarded.
     */
    public static void requestNotificationHistory(final Context context, final int page, String tag, final NotificationCallback callback) {
        final String url = String.format("%s/getNotificationHistory",
                MyApplication.getInstance().baseUrl);

        // The loading indicator is shown only when the context is one of these two activity types;
        // any other context gets no indicator.
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(true);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The indicator is hidden before parsing so that it is cleared whether the
                        // body turns out to be valid, an error status, or unparseable.
                        if (context instanceof AbstractFragmentActivity) {
                            ((AbstractFragmentActivity) context).showLoading(false);
                        } else if (context instanceof AbstractActivity) {
                            ((AbstractActivity) context).showLoading(false);
                        }

                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.optInt("status");
                            // A missing "status" also counts as failure, since optInt returns 0
                            // when the key is absent.
                            if (status == 0) {
                                ApiError error = new ApiError(context, json);
                                if (callback != null) {
                                    callback.onResult(null, error);
                                }
                            } else {
                                // Any non-zero status is success; a missing or non-array "data"
                                // yields an empty list rather than null.
                                List<NotificationItem> items = NotificationItem.listFromJson(json.optJSONArray("data"));
                                if (callback != null) {
                                    callback.onResult(items, null);
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not a JSON object; the caller gets a
                            // generic parse-error message from resources.
                            e.printStackTrace();
                            ApiError error = new ApiError(context.getString(R.string.json_parse_error));
                            if (callback != null) {
                                callback.onResult(null, error);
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
                // Network or HTTP failures are wrapped in an ApiError built from the Volley error,
                // after the indicator has been hidden.
                ApiError e = new ApiError(context, error);
                if (callback != null) {
                    callback.onResult(null, e);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Both header values are read from the application each time the request is sent,
                // not when this method is called.
                headers.put("Authorization", MyApplication.getInstance().authorization);
                headers.put("Token", MyApplication.getInstance().token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The page number is the only form parameter sent in the POST body.
                params.put("page", String.valueOf(page));
                return params;
            }
        };
        // Disabling Volley's cache makes every call reach the server, so reopening the history
        // shows fresh entries.
        request.setShouldCache(false);
        // The tag lets callers cancel this request through the application's queue.
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(itemUuid);
        dest.writeInt(type);
        dest.writeInt(refId);
        dest.writeString(message);
        dest.writeParcelable(image, flags);
    }


}
