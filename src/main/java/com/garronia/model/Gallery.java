package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** One gallery image with its name. JSON: {"id", "name", "image": {ImageInfo}}. */
public class Gallery implements Parcelable {
    public int id;
    public String name;
    public ImageInfo image;

    public Gallery() {
    }

    protected Gallery(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readParcelable(ImageInfo.class.getClassLoader());
    }

    public static Gallery fromJson(JSONObject json) {
        if (json == null) return null;
        Gallery gallery = new Gallery();
        gallery.id = json.optInt("id");
        gallery.name = json.optString("name");
        gallery.image = ImageInfo.fromJson(json.optJSONObject("image"));
        return gallery;
    }

    /** Never returns null; the list is mutable. Non-object entries are skipped. */
    public static List<Gallery> listFromJson(JSONArray json) {
        List<Gallery> result = new ArrayList<Gallery>();
        if (json == null) return result;
        for (int i = 0; i < json.length(); i++) {
            Gallery gallery = fromJson(json.optJSONObject(i));
            if (gallery != null) result.add(gallery);
        }
        return result;
    }

    /** Same; entries without a name take their owner's (e.g. the product's). */
    public static List<Gallery> listFromJson(JSONArray json, String name) {
        List<Gallery> result = listFromJson(json);
        for (Gallery gallery : result) {
            if (gallery.name.length() == 0) gallery.name = name;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeParcelable(image, flags);
    }

    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel in) {
            return new Gallery(in);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };
}
