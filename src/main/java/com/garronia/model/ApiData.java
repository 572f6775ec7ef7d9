package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A point-redemption item. JSON: {"key", "id", "name", "expired_date" (yyyy-MM-dd), "point",
 * "scale_mode" (1 = fit), "image": {ImageInfo}, "detail" (HTML), "scan_required"}.
 */
public class ApiData implements Parcelable {
    public String key;
    public int id;
    public String name;
    public String expiredDate;
    public int point;
    public int scaleMode;
    public ImageInfo image;
    public String detail;
    public int scanRequired;

    public ApiData() {
    }

    protected ApiData(Parcel in) {
        key = in.readString();
        id = in.readInt();
        name = in.readString();
        expiredDate = in.readString();
        point = in.readInt();
        scaleMode = in.readInt();
        image = in.readParcelable(ImageInfo.class.getClassLoader());
        detail = in.readString();
        scanRequired = in.readInt();
    }

    public static ApiData fromJson(JSONObject json) {
        if (json == null) return null;
        ApiData item = new ApiData();
        item.key = json.optString("key");
        item.id = json.optInt("id");
        item.name = json.optString("name");
        item.expiredDate = json.optString("expired_date");
        item.point = json.optInt("point");
        item.scaleMode = json.optInt("scale_mode");
        item.image = ImageInfo.fromJson(json.optJSONObject("image"));
        item.detail = json.optString("detail");
        item.scanRequired = json.optInt("scan_required");
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(expiredDate);
        dest.writeInt(point);
        dest.writeInt(scaleMode);
        dest.writeParcelable(image, flags);
        dest.writeString(detail);
        dest.writeInt(scanRequired);
    }

    public static final Creator<ApiData> CREATOR = new Creator<ApiData>() {
        @Override
        public ApiData createFromParcel(Parcel in) {
            return new ApiData(in);
        }

        @Override
        public ApiData[] newArray(int size) {
            return new ApiData[size];
        }
    };
}
