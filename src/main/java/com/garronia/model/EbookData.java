/*
 * Holds one ebook parsed from the server's JSON, fetches one by code or id, and carries it between
 * Android components as a Parcelable. load posts the identifier, parses the reply's data object
 * with fromJson and hands it to the listener. The Parcel constructor and writeToParcel mirror each
 * other field by field.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An ebook: its cover, description and PDF. JSON: {"id", "code", "name", "description" (HTML),
 * "photo": {ImageInfo}, "photo_scale_mode" (1 = fit), "file_url"}.
 */
public class EbookData implements Parcelable {
    public int id;
    public String code;
    public String name;
    public String description;
    public ImageInfo photo;
    public int photoScaleMode;
    public String fileUrl;

    public interface LoadListener {
        void onLoaded(EbookData ebook, ApiError error);
    }

    public EbookData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field in one without the other shifts every later read.
     */
    protected EbookData(Parcel in) {
        id = in.readInt();
        code = in.readString();
        name = in.readString();
        description = in.readString();
        // The nested photo is its own Parcelable, so its class loader is given; a null photo
        // written by writeParcelable comes back as null.
        photo = in.readParcelable(ImageInfo.class.getClassLoader());
        photoScaleMode = in.readInt();
        fileUrl = in.readString();
    }

    public static EbookData fromJson(JSONObject json) {
        if (json == null) return null;
        EbookData ebook = new EbookData();
        ebook.id = json.optInt("id");
        ebook.code = json.optString("code");
        ebook.name = json.optString("name");
        ebook.description = json.optString("description");
        ebook.photo = ImageInfo.fromJson(json.optJSONObject("photo"));
        // optInt gives 0 when the key is missing or not a number, so an absent mode reads as
        // something other than fit, since only 1 means fit.
        ebook.photoScaleMode = json.optInt("photo_scale_mode");
        ebook.fileUrl = json.optString("file_url");
        return ebook;
    }

    /** One ebook by its code, or its numeric id on the old API (loadEbook: ebook). */
    public static void load(Context context, String identifier, String tag, final LoadListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ebook", identifier);
        ShopRequest.post(context, "loadEbook", params, false, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                // With an error the listener gets a null ebook; otherwise data is cast to a JSON
                // object, which fromJson parses.
                listener.onLoaded(error == null ? fromJson((JSONObject) data) : null, error);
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
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeParcelable(photo, flags);
        dest.writeInt(photoScaleMode);
        dest.writeString(fileUrl);
    }

    public static final Creator<EbookData> CREATOR = new Creator<EbookData>() {
        @Override
        public EbookData createFromParcel(Parcel in) {
            return new EbookData(in);
        }

        @Override
        public EbookData[] newArray(int size) {
            return new EbookData[size];
        }
    };
}
