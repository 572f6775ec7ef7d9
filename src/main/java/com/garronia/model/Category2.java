/*
 * Holds an information category's numeric id, uuid and icon, and passes them between screens as a
 * Parcelable.
 */
package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

/** An information category: its ids and its icon. */
public class Category2 implements Parcelable {
    public int id;
    public String uuid;
    public ImageInfo icon;

    public Category2() {
    }

    /**
     * Reads in writeToParcel's order; a null icon written by writeParcelable comes back null.
     */
    protected Category2(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        icon = in.readParcelable(ImageInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Moving a field here needs the same move in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeParcelable(icon, flags);
    }

    public static final Creator<Category2> CREATOR = new Creator<Category2>() {
        @Override
        public Category2 createFromParcel(Parcel in) {
            return new Category2(in);
        }

        @Override
        public Category2[] newArray(int size) {
            return new Category2[size];
        }
    };
}
