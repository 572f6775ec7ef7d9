package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;


import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location category (the map screen's category): the uuid in {@code id}, the numeric id in
 * {@code numericId}. JSON from {@code /locationCategoryByUUID}: {id, numeric_id, name}.
 */
public class Category3 implements Parcelable {

    public String id;
    public int numericId;
    public String name;

    public Category3() {}

    public interface Callback {
        /** A non-null error means the call failed and category is null. */
        void onResult(Category3 category, ApiError error);
    }

    /** Fetches one location category by its id from {@code /locationCategoryByUUID} (form {@code category}). */
    public static void fetch(Context context, String id, String tag, final Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("category", id);
        // The Reply listener receives the whole envelope, so the category's fields are read from
        // its "data" object.
        ShopRequest.post(context, "locationCategoryByUUID", params, false, tag, new ShopRequest.Reply() {
            @Override
            public void onReply(JSONObject json, ApiError error) throws JSONException {
                Category3 category = null;
                // On error, category stays null and the error is passed through.
                if (error == null) {
                    JSONObject jResult = json.getJSONObject("data");
                    category = new Category3();
                    category.id = jResult.optString("id");
                    category.numericId = jResult.optInt("numeric_id");
                    category.name = jResult.optString("name");
                }
                callback.onResult(category, error);
            }
        });
    }

    /**
     * Same field order as writeToParcel: uuid, then numeric id, then name.
     */
    protected Category3(Parcel in) {
        id = in.readString();
        numericId = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(numericId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category3> CREATOR = new Creator<Category3>() {
        @Override
        public Category3 createFromParcel(Parcel in) {
            return new Category3(in);
        }

        @Override
        public Category3[] newArray(int size) {
            return new Category3[size];
        }
    };
}
