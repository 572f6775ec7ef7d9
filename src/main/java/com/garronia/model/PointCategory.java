package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of point-redemption items, handed to the point pager with its items ("category").
 * The pager keeps it and reads nothing from it, so it carries no fields yet.
 */
public class PointCategory implements Parcelable {

    public PointCategory() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so createFromParcel reads nothing and builds a fresh instance. A field added
     * later must be written here and read there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PointCategory> CREATOR = new Creator<PointCategory>() {
        @Override
        public PointCategory createFromParcel(Parcel in) {
            return new PointCategory();
        }

        @Override
        public PointCategory[] newArray(int size) {
            return new PointCategory[size];
        }
    };
}
