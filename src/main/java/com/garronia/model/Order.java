/*
 * Holds a placed order read from the backend's JSON and carries it between screens as a
 * Parcelable. fromJson builds it from a reply object, while the Parcel constructor and
 * writeToParcel must keep the same field order: code, quantity, total, created.
 */
package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A placed order as Member.sendOrder answers it (extra "order" of the success screen).
 * JSON: {"code", "quantity", "total", "created"}; total is what the member pays.
 */
public class Order implements Parcelable {
    public String code;
    public int quantity;
    public double total;
    public String created;

    public Order() {
    }

    public static Order fromJson(JSONObject json) {
        if (json == null) return null;
        Order order = new Order();
        order.code = json.optString("code");
        order.quantity = json.optInt("quantity");
        // A missing or non-numeric total gives 0.0 rather than the library's NaN default.
        order.total = json.optDouble("total", 0);
        order.created = json.optString("created");
        return order;
    }

    protected Order(Parcel in) {
        // Reads in exactly the order writeToParcel writes; moving one line here without the
        // matching one there shifts every later field.
        code = in.readString();
        quantity = in.readInt();
        total = in.readDouble();
        created = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeInt(quantity);
        dest.writeDouble(total);
        dest.writeString(created);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
