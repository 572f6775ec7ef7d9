/*
 * Models one shop bank account: requestBankList fetches the list from the server and builds each
 * entry with fromJson, and an account travels between screens as a Parcelable whose read and write
 * orders match.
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

/** A shop bank account to pay into. JSON: {"name", "branch", "account_no", "image"}. */
public class BankAccount implements Parcelable {

    public interface BankListCallback {
        void onResult(List<BankAccount> banks, ApiError error);
    }

    public String name;
    public String branch;
    public String accountNo;
    public String imageUrl;

    public BankAccount() {
    }

    /**
     * Null JSON gives null; missing keys become empty strings through optString. The "image" value
     * is kept as given in imageUrl.
     */
    public static BankAccount fromJson(JSONObject json) {
        if (json == null) return null;
        BankAccount bank = new BankAccount();
        bank.name = json.optString("name");
        bank.branch = json.optString("branch");
        bank.accountNo = json.optString("account_no");
        bank.imageUrl = json.optString("image");
        return bank;
    }

    /** Posts to getBankList: the shop's bank accounts. */
    public static void requestBankList(Context context, String tag, final BankListCallback callback) {
        ShopRequest.post(context, "getBankList", new HashMap<String, String>(), false, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                List<BankAccount> banks = new ArrayList<>();
                // The error test sits in the loop condition, so the data of a failed call is never
                // cast; an empty array gives an empty list, and an element that is not an object
                // adds a null entry.
                for (int i = 0; error == null && i < ((JSONArray) data).length(); i++) {
                    banks.add(fromJson(((JSONArray) data).optJSONObject(i)));
                }
                // The callback gets either the list or the error, never both.
                callback.onResult(error == null ? banks : null, error);
            }
        });
    }

    /**
     * Reads the four strings in the order writeToParcel writes them.
     */
    protected BankAccount(Parcel in) {
        name = in.readString();
        branch = in.readString();
        accountNo = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(branch);
        dest.writeString(accountNo);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild accounts from a Parcel.
     */
    public static final Creator<BankAccount> CREATOR = new Creator<BankAccount>() {
        @Override
        public BankAccount createFromParcel(Parcel in) {
            return new BankAccount(in);
        }

        @Override
        public BankAccount[] newArray(int size) {
            return new BankAccount[size];
        }
    };
}
