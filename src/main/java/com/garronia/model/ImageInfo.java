/*
 * Carries the URLs of one image in four sizes, parsed from JSON and passed between components as a
 * Parcelable nested in the other models.
 */
package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One image in its sizes: the original ({@code url}) and the large, medium and thumbnail copies.
 * JSON: {"url", "large_url", "medium_url", "thumbnail_url"}.
 */
public class ImageInfo implements Parcelable {
    public String url;
    public String largeUrl;
    public String mediumUrl;
    public String thumbnailUrl;

    public ImageInfo() {
    }

    /**
     * Reads the four URLs in the same order writeToParcel writes them; changing one order without
     * the other swaps the sizes.
     */
    protected ImageInfo(Parcel in) {
        url = in.readString();
        largeUrl = in.readString();
        mediumUrl = in.readString();
        thumbnailUrl = in.readString();
    }

    /** Returns null for null input. */
    public static ImageInfo fromJson(JSONObject json) {
        // Callers pass optJSONObject results straight in, so a missing image object yields null
        // here rather than an empty ImageInfo.
        if (json == null) return null;
        ImageInfo image = new ImageInfo();
        // Missing size keys become empty strings, not null.
        image.url = json.optString("url");
        image.largeUrl = json.optString("large_url");
        image.mediumUrl = json.optString("medium_url");
        image.thumbnailUrl = json.optString("thumbnail_url");
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(largeUrl);
        dest.writeString(mediumUrl);
        dest.writeString(thumbnailUrl);
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
