/*
 * Models a requested quotation, built from the backend's JSON and carried between screens as a
 * Parcelable together with its CartItem2 lines. The Parcel constructor reads fields in the same
 * order writeToParcel writes them.
 */
package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A requested quotation as Member.requestQuotation answers it. JSON: {"code", "name" (the
 * requester's name for it), "attention" (the attention's name), "items" (cart lines in CartItem2's
 * JSON), "total", "created"}.
 */
public class QuotationItem implements Parcelable {
    public String code;
    public String name;
    public String attention;
    /**
     * Initialised here because the Parcel constructor fills this existing list with readTypedList
     * instead of creating one.
     */
    public List<CartItem2> items = new ArrayList<>();
    public double total;
    public String created;

    public QuotationItem() {
    }

    public static QuotationItem fromJson(JSONObject json) {
        if (json == null) return null;
        QuotationItem item = new QuotationItem();
        item.code = json.optString("code");
        item.name = json.optString("name");
        item.attention = json.optString("attention");
        // Replaces the initial empty list with whatever CartItem2.listFromJson returns for
        // "items".
        item.items = CartItem2.listFromJson(json.optJSONArray("items"));
        // A missing total reads as 0.0, not NaN.
        item.total = json.optDouble("total", 0);
        item.created = json.optString("created");
        return item;
    }

    protected QuotationItem(Parcel in) {
        code = in.readString();
        name = in.readString();
        attention = in.readString();
        // Runs after the field initialiser, so items is already an empty list for readTypedList to
        // fill in the written order.
        in.readTypedList(items, CartItem2.CREATOR);
        total = in.readDouble();
        created = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(attention);
        dest.writeTypedList(items);
        dest.writeDouble(total);
        dest.writeString(created);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuotationItem> CREATOR = new Creator<QuotationItem>() {
        @Override
        public QuotationItem createFromParcel(Parcel in) {
            return new QuotationItem(in);
        }

        @Override
        public QuotationItem[] newArray(int size) {
            return new QuotationItem[size];
        }
    };
}
