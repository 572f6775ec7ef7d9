/*
 * Models one of the member's shipping addresses, which is parsed from JSON, fetched as a list for
 * the signed-in member, and carried between screens as a Parcelable. requestAddressList goes
 * through ShopRequest's Listener path, which unwraps "data" before listFromJson builds the
 * addresses. The Parcel constructor reads the int id and five strings in the order writeToParcel
 * writes them.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One of the member's shipping addresses (extra "shipping_address" of the order confirmation).
 * JSON: {"id", "code", "name", "email", "telephone", "address"}.
 */
public class ShippingAddress implements Parcelable {
    public int id;
    public String code;
    public String name;
    public String email;
    public String telephone;
    public String address;

    public ShippingAddress() {
    }

    public static ShippingAddress fromJson(JSONObject json) {
        if (json == null) return null;
        ShippingAddress item = new ShippingAddress();
        // A missing or non-numeric id reads as 0, and a numeric string is coerced, so "12" becomes
        // 12.
        item.id = json.optInt("id");
        item.code = json.optString("code");
        item.name = json.optString("name");
        item.email = json.optString("email");
        item.telephone = json.optString("telephone");
        item.address = json.optString("address");
        return item;
    }

    /** Never returns null. */
    public static List<ShippingAddress> listFromJson(JSONArray json) {
        List<ShippingAddress> items = new ArrayList<>();
        // Null input ends the loop before the first pass and returns the empty list; non-object
        // entries give null from fromJson and are skipped.
        for (int i = 0; json != null && i < json.length(); i++) {
            ShippingAddress item = fromJson(json.optJSONObject(i));
            if (item != null) items.add(item);
        }
        return items;
    }

    /** Posts to getShippingAddress (member call): the member's addresses. */
    public static void requestAddressList(Context context, String tag, final AddressApi.AddressCallback callback) {
        // Member call: when signed out, ShopRequest reports the session error straight away
        // without queuing a request.
        ShopRequest.post(context, "getShippingAddress", new HashMap<String, String>(), true, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                // On error the callback receives a null list along with the error.
                callback.onResult(error == null ? listFromJson((JSONArray) data) : null, error);
            }
        });
    }

    protected ShippingAddress(Parcel in) {
        // Reads id first because writeToParcel writes it first; the order of the remaining fields
        // must match too.
        id = in.readInt();
        code = in.readString();
        name = in.readString();
        email = in.readString();
        telephone = in.readString();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(telephone);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShippingAddress> CREATOR = new Creator<ShippingAddress>() {
        @Override
        public ShippingAddress createFromParcel(Parcel in) {
            return new ShippingAddress(in);
        }

        @Override
        public ShippingAddress[] newArray(int size) {
            return new ShippingAddress[size];
        }
    };
}
