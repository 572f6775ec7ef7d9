package com.garronia.model;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in member (ModuleLocator.config; null when signed out). JSON: {"token",
 * "cart_count"}. The token is the member's session token, sent as the Token header of member
 * calls.
 */
public class Member {
    public String token;
    public int cartCount;

    public interface RedemptionCallback {
        void onComplete(Member data, int point, ApiError error);
    }

    public interface SignInCallback {
        void onResult(Member member, ApiError error);
    }

    /**
     * Redeems the signed-in member's points for a point item (redeemPoint: point_item, redeem_code,
     * "" when the item needs no scan). On success: the member and the points left.
     */
    public static void redeem(Context context, String code, String itemKey, String tag, final RedemptionCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("point_item", itemKey);
        params.put("redeem_code", code);
        ShopRequest.post(context, "redeemPoint", params, true, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                if (error != null) {
                    callback.onComplete(null, 0, error);
                } else {
                    callback.onComplete(fromJson(((JSONObject) data).optJSONObject("member")), ((JSONObject) data).optInt("point"), null);
                }
            }
        });
    }

    /** Signs in with the shop's member fields (signIn: one parameter per field); answers the member. */
    public static void signIn(Context context, Map<String, String> fields, String tag, final SignInCallback callback) {
        ShopRequest.post(context, "signIn", fields, false, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                callback.onResult(error == null ? fromJson((JSONObject) data) : null, error);
            }
        });
    }

    public static Member fromJson(JSONObject json) {
        if (json == null) return null;
        Member member = new Member();
        member.token = json.optString("token");
        member.cartCount = json.optInt("cart_count");
        return member;
    }
}
