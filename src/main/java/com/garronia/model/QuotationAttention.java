/*
 * Models a quotation's addressee, which is built from JSON, fetched as a list for the signed-in
 * member, and carried between screens as a Parcelable. requestAttentionList posts through
 * ShopRequest's Listener path, which unwraps the reply's "data" before listFromJson turns it into
 * attentions. The Parcel constructor reads the six strings in the order writeToParcel writes them.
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
 * Whom a quotation is addressed to, one of the member's (extra "attention" of the quotation
 * confirmation). JSON: {"code", "name", "tax_id", "address", "telephone", "email"}.
 */
public class QuotationAttention implements Parcelable {
    public String code;
    public String name;
    public String taxId;
    public String address;
    public String telephone;
    public String email;

    public QuotationAttention() {
    }

    public static QuotationAttention fromJson(JSONObject json) {
        if (json == null) return null;
        QuotationAttention item = new QuotationAttention();
        item.code = json.optString("code");
        item.name = json.optString("name");
        item.taxId = json.optString("tax_id");
        item.address = json.optString("address");
        item.telephone = json.optString("telephone");
        item.email = json.optString("email");
        return item;
    }

    /** Never returns null. */
    public static List<QuotationAttention> listFromJson(JSONArray json) {
        List<QuotationAttention> items = new ArrayList<>();
        // The null check sits in the loop condition, so null input yields an empty list;
        // non-object entries are skipped, so [{...}, "x"] gives one attention.
        for (int i = 0; json != null && i < json.length(); i++) {
            QuotationAttention item = fromJson(json.optJSONObject(i));
            if (item != null) items.add(item);
        }
        return items;
    }

    /** Posts to getQuotationAttention (member call): the member's attentions. */
    public static void requestAttentionList(Context context, String tag, final AddressApi.AttentionCallback callback) {
        // true makes this a member call: with no signed-in member, ShopRequest fails at once with
        // the session error and queues no request, so the callback gets a null list.
        ShopRequest.post(context, "getQuotationAttention", new HashMap<String, String>(), true, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                // The list is null only on error; otherwise it is parsed from the unwrapped
                // "data".
                callback.onResult(error == null ? listFromJson((JSONArray) data) : null, error);
            }
        });
    }

    protected QuotationAttention(Parcel in) {
        // The read order must match writeToParcel field for field.
        code = in.readString();
        name = in.readString();
        taxId = in.readString();
        address = in.readString();
        telephone = in.readString();
        email = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(taxId);
        dest.writeString(address);
        dest.writeString(telephone);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuotationAttention> CREATOR = new Creator<QuotationAttention>() {
        @Override
        public QuotationAttention createFromParcel(Parcel in) {
            return new QuotationAttention(in);
        }

        @Override
        public QuotationAttention[] newArray(int size) {
            return new QuotationAttention[size];
        }
    };
}
