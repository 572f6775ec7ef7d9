/*
 * Holds one event parsed from the server's JSON, fetches a single event by key or numeric id, and
 * travels between screens as a Parcelable. load posts the identifier under "event" and passes the
 * reply's data object through fromJson to the listener. The Parcel constructor and writeToParcel
 * keep the same order for all fifteen fields.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An event. JSON: {"id" (string key), "numeric_id", "name", "register_url", "price",
 * "start_time", "end_time", "start_date", "end_date" (yyyy-MM-dd), "location_name", "latitude",
 * "longitude", "image_scale_type" (1 = fit), "image": {ImageInfo}, "detail" (HTML)}.
 */
public class EventItem implements Parcelable {
    /**
     * The string key; numericId holds the number the old API uses for the same event.
     */
    public String id;
    public int numericId;
    public String name;
    public String registerUrl;
    /**
     * Price, times, dates and coordinates stay as the server's text; nothing here parses them, so
     * callers do any number or date conversion.
     */
    public String price;
    public String startTime;
    public String endTime;
    public String startDate;
    public String endDate;
    public String locationName;
    public String latitude;
    public String longitude;
    public int imageScaleType;
    public ImageInfo image;
    public String detail;

    public interface EventLoadListener {
        void onResult(EventItem event, ApiError error);
    }

    public EventItem() {
    }

    /**
     * Must read in writeToParcel's order: string id, int numericId, ten strings, int
     * imageScaleType, the image, then detail; a mismatch misreads every later field.
     */
    protected EventItem(Parcel in) {
        id = in.readString();
        numericId = in.readInt();
        name = in.readString();
        registerUrl = in.readString();
        price = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        locationName = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        imageScaleType = in.readInt();
        image = in.readParcelable(ImageInfo.class.getClassLoader());
        detail = in.readString();
    }

    public static EventItem fromJson(JSONObject json) {
        if (json == null) return null;
        EventItem event = new EventItem();
        event.id = json.optString("id");
        // A missing or non-numeric numeric_id becomes 0, and missing text keys become empty
        // strings rather than null.
        event.numericId = json.optInt("numeric_id");
        event.name = json.optString("name");
        event.registerUrl = json.optString("register_url");
        event.price = json.optString("price");
        event.startTime = json.optString("start_time");
        event.endTime = json.optString("end_time");
        event.startDate = json.optString("start_date");
        event.endDate = json.optString("end_date");
        event.locationName = json.optString("location_name");
        event.latitude = json.optString("latitude");
        event.longitude = json.optString("longitude");
        event.imageScaleType = json.optInt("image_scale_type");
        // image is null when the reply has no image object, and writeParcelable and readParcelable
        // carry that null through a parcel.
        event.image = ImageInfo.fromJson(json.optJSONObject("image"));
        event.detail = json.optString("detail");
        return event;
    }

    /** One event by its key, or its numeric id on the old API (loadEvent: event). */
    public static void load(Context context, String id, String tag, final EventLoadListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("event", id);
        ShopRequest.post(context, "loadEvent", params, false, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                // Either the parsed event with a null error, or null with the error; on success
                // data is cast to a JSONObject.
                listener.onResult(error == null ? fromJson((JSONObject) data) : null, error);
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(numericId);
        dest.writeString(name);
        dest.writeString(registerUrl);
        dest.writeString(price);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(locationName);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeInt(imageScaleType);
        dest.writeParcelable(image, flags);
        dest.writeString(detail);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild an EventItem from a parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<EventItem> CREATOR = new Creator<EventItem>() {
        @Override
        public EventItem createFromParcel(Parcel in) {
            return new EventItem(in);
        }

        @Override
        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }
    };
}
