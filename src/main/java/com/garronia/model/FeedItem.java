package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An information (news feed) item. JSON: {"id", "uuid", "name", "detail" (HTML), "scale_mode"
 * (1 = fit), "image": {ImageInfo}, "gallery": [Gallery]}. Server calls: search, a category's page,
 * one item.
 */
public class FeedItem implements Parcelable {
    public int id;
    public String uuid;
    public String name;
    public String detail;
    public int scaleMode;
    public ImageInfo image;
    /** Never null. */
    public List<Gallery> images = new ArrayList<Gallery>();

    public FeedItem() {
    }

    /**
     * Reads in writeToParcel's order; images is last on both sides.
     */
    protected FeedItem(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        name = in.readString();
        detail = in.readString();
        scaleMode = in.readInt();
        image = in.readParcelable(ImageInfo.class.getClassLoader());
        // Restores the list written by writeTypedList; Gallery.CREATOR rebuilds each entry in the
        // order Gallery writes it.
        images = in.createTypedArrayList(Gallery.CREATOR);
    }

    public static FeedItem fromJson(JSONObject json) {
        if (json == null) return null;
        FeedItem item = new FeedItem();
        item.id = json.optInt("id");
        item.uuid = json.optString("uuid");
        item.name = json.optString("name");
        item.detail = json.optString("detail");
        item.scaleMode = json.optInt("scale_mode");
        item.image = ImageInfo.fromJson(json.optJSONObject("image"));
        // Gallery.listFromJson never returns null, so images stays non-null after parsing even
        // without a "gallery" key.
        item.images = Gallery.listFromJson(json.optJSONArray("gallery"));
        return item;
    }

    /** Never returns null. Non-object entries are skipped. */
    public static List<FeedItem> listFromJson(JSONArray json) {
        List<FeedItem> result = new ArrayList<FeedItem>();
        if (json == null) return result;
        for (int i = 0; i < json.length(); i++) {
            FeedItem item = fromJson(json.optJSONObject(i));
            // Non-object entries give null and are skipped, so the list can be shorter than the
            // array.
            if (item != null) result.add(item);
        }
        return result;
    }

    /** On success results is non-null (possibly empty) and error null; on failure the reverse. */
    public interface InformationListCallback {
        void onComplete(List<FeedItem> results, ApiError error);
    }

    /** On success data is the whole item (name, detail, image, gallery); on failure error is set. */
    public interface InformationDetailCallback {
        void onComplete(FeedItem data, ApiError error);
    }

    /** A page of the items whose name or detail holds keyword (searchInformations: keyword, page). */
    public static void searchInformations(Context context, String keyword, int page, String tag, final InformationListCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // keyword is sent as given; the matching is done by the server.
        params.put("keyword", keyword);
        // page is sent as its decimal text, e.g. 2 becomes "2".
        params.put("page", String.valueOf(page));
        // Reply receives the whole reply, so the list is read from its "data" key; a missing array
        // gives an empty list.
        ShopRequest.post(context, "searchInformations", params, false, tag, new ShopRequest.Reply() {
            @Override
            public void onReply(JSONObject json, ApiError error) {
                callback.onComplete(error == null ? listFromJson(json.optJSONArray("data")) : null, error);
            }
        });
    }

    /** A page of a category's items; category is its uuid, or its numeric id (loadInformations: category, page). */
    public static void loadInformations(Context context, String category, int page, String tag, final InformationListCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("category", category);
        params.put("page", String.valueOf(page));
        ShopRequest.post(context, "loadInformations", params, false, tag, new ShopRequest.Reply() {
            @Override
            public void onReply(JSONObject json, ApiError error) {
                // Same parsing as searchInformations: an empty list on success, null with the
                // error on failure.
                callback.onComplete(error == null ? listFromJson(json.optJSONArray("data")) : null, error);
            }
        });
    }

    /** One item by its uuid, or its numeric id (loadInformation: information). */
    public static void loadInformation(Context context, String information, String tag, final InformationDetailCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("information", information);
        ShopRequest.post(context, "loadInformation", params, false, tag, new ShopRequest.Reply() {
            @Override
            public void onReply(JSONObject json, ApiError error) {
                // The item is the reply's "data" object; on failure the callback gets null and the
                // error.
                callback.onComplete(error == null ? fromJson(json.optJSONObject("data")) : null, error);
            }
        });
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
        dest.writeInt(scaleMode);
        dest.writeParcelable(image, flags);
        // Written last, matching createTypedArrayList in the Parcel constructor.
        dest.writeTypedList(images);
    }

    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };
}
