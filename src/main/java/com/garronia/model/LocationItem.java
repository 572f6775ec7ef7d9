/*
 * Fetches the map screen's locations for a category and parcels each one. fetchList posts the
 * category, walks the reply's data array and builds each LocationItem inline rather than through a
 * fromJson method, then hands the ArrayList to the callback. The Parcel constructor and
 * writeToParcel share one field order.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One location of the map screen. JSON from {@code /getLocation}: {id, name, description (HTML),
 * address, telephone, latitude, longitude (numeric strings), image_scale_type (1 = fit), image}.
 */
public class LocationItem implements Parcelable {

    public int id;
    public String name;
    public String description;
    public String address;
    public String telephone;
    /**
     * Coordinates stay as the server's numeric strings; nothing here converts them to numbers.
     */
    public String latitude;
    public String longitude;
    public int imageScaleType;
    public ImageInfo image;

    public interface ListCallback {
        /** On success locations is an ArrayList (the map screen passes it on as one). */
        void onResult(List<LocationItem> locations, ApiError error);
    }

    /** Fetches the locations of a category ("0": all) from {@code /getLocation} (form {@code category}). */
    public static void fetchList(Context context, String categoryId, String tag, final ListCallback callback) {
        // The category id goes as text, so "0" asks for every location.
        Map<String, String> params = new HashMap<>();
        params.put("category", categoryId);
        ShopRequest.post(context, "getLocation", params, false, tag, new ShopRequest.Reply() {
            @Override
            public void onReply(JSONObject jData, ApiError error) throws JSONException {
                // With an error the callback gets null locations, and the method returns before
                // data is read.
                if (error != null) {
                    callback.onResult(null, error);
                    return;
                }
                // Unlike the opt calls below, getJSONArray and getJSONObject throw JSONException
                // when data is missing or an entry is not an object; onReply declares throws, so
                // the exception leaves here and this code never reaches the callback.
                JSONArray jArray = jData.getJSONArray("data");
                // Declared as ArrayList because the map screen passes the list on as one.
                ArrayList<LocationItem> locations = new ArrayList<>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json = jArray.getJSONObject(i);
                    LocationItem item = new LocationItem();
                    item.id = json.optInt("id");
                    item.name = json.optString("name");
                    item.description = json.optString("description");
                    item.address = json.optString("address");
                    item.telephone = json.optString("telephone");
                    item.latitude = json.optString("latitude");
                    item.longitude = json.optString("longitude");
                    // image_scale_type defaults to 0 when absent; only 1 means fit.
                    item.imageScaleType = json.optInt("image_scale_type");
                    item.image = ImageInfo.fromJson(json.optJSONObject("image"));
                    locations.add(item);
                }
                callback.onResult(locations, null);
            }
        });
    }

    public LocationItem() {}

    /**
     * Reads in writeToParcel's order: int id, six strings, int imageScaleType, then the image.
     */
    protected LocationItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        address = in.readString();
        telephone = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        imageScaleType = in.readInt();
        image = in.readParcelable(ImageInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeString(telephone);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeInt(imageScaleType);
        dest.writeParcelable(image, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds a LocationItem through this CREATOR, which calls the Parcel constructor.
     */
    public static final Creator<LocationItem> CREATOR = new Creator<LocationItem>() {
        @Override
        public LocationItem createFromParcel(Parcel in) {
            return new LocationItem(in);
        }

        @Override
        public LocationItem[] newArray(int size) {
            return new LocationItem[size];
        }
    };
}
