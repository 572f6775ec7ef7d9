/*
 * Turns a coupon's JSON into a Coupon and fetches one coupon from the server. load posts the uuid
 * and passes the reply's data through fromJson to the callback.
 */
package com.garronia.model;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A coupon sent to the shop's customers. JSON: {"uuid", "code", "name", "detail" (HTML),
 * "expired_date" (yyyy-MM-dd), "image": {ImageInfo}}.
 */
public class Coupon {
    public String code;
    public String name;
    public String detail;
    public String expiredDate;
    public ImageInfo image;

    public interface CouponCallback {
        void onResult(Coupon coupon, ApiError error);
    }

    public static Coupon fromJson(JSONObject json) {
        if (json == null) return null;
        Coupon coupon = new Coupon();
        // optString yields an empty string for a missing key, so these fields are never null after
        // parsing; image is null when "image" is absent or not an object.
        coupon.code = json.optString("code");
        coupon.name = json.optString("name");
        coupon.detail = json.optString("detail");
        coupon.expiredDate = json.optString("expired_date");
        coupon.image = ImageInfo.fromJson(json.optJSONObject("image"));
        return coupon;
    }

    /** One coupon by its uuid (loadCoupon: coupon). */
    public static void load(Context context, String uuid, String tag, final CouponCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("coupon", uuid);
        ShopRequest.post(context, "loadCoupon", params, false, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                // The error decides the branch: with an error the callback gets a null coupon and
                // the error, otherwise the parsed coupon and null.
                callback.onResult(error == null ? fromJson((JSONObject) data) : null, error);
            }
        });
    }
}
