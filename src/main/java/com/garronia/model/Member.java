package com.garronia.model;

import android.content.Context;

import com.garronia.application.MyApplication;
import com.garronia.common.ModuleLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in member (ModuleLocator.member; null when signed out). JSON: {"token",
 * "cart_count"}. The token is the member's session token, sent as the Token header of member
 * calls.
 */
public class Member {
    /**
     * Empty when the reply has no token, since fromJson reads it with optString.
     */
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
        // true marks a member call, the same flag requestMemberState passes.
        ShopRequest.post(context, "redeemPoint", params, true, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                if (error != null) {
                    callback.onComplete(null, 0, error);
                } else {
                    // A missing "member" object gives a null member, and a missing "point" gives
                    // 0.
                    callback.onComplete(fromJson(((JSONObject) data).optJSONObject("member")), ((JSONObject) data).optInt("point"), null);
                }
            }
        });
    }

    /** Signs in with the shop's member fields (signIn: one parameter per field); answers the member. */
    public static void signIn(Context context, Map<String, String> fields, String tag, final SignInCallback callback) {
        // false: sign-in is not a member call, unlike the calls below that pass true.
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

    /**
     * The member's state after a member call: the member, the cart lines, the discounts and
     * promotions offered, a notice to show instead of the usual confirmation (null when none) and
     * the shop's cart settings. On failure only error is set.
     */
    public interface MemberCallback {
        void onMemberResult(Member member, List<CartItem2> cart, List<Discount> discounts, List<Promotion> promotions, String notice, ConfigInfo info, ApiError error);
    }

    /**
     * Posts to getMember: the signed-in member's state. Signed out, a call that is not required
     * answers at once with no member and an empty cart (the product screens, open to guests); a
     * required one reports the session error.
     */
    public static void loadMember(Context context, boolean required, String tag, MemberCallback callback) {
        // Guests get empty lists, not null, so the product screens can iterate them; notice,
        // config and error stay null and nothing is posted.
        if (ModuleLocator.member == null && !required) {
            callback.onMemberResult(null, new ArrayList<CartItem2>(), new ArrayList<Discount>(), new ArrayList<Promotion>(), null, null, null);
            return;
        }
        requestMemberState(context, "getMember", new HashMap<String, String>(), tag, callback);
    }

    /**
     * Posts option, product (a product's uuid) and quantity to addProductToCart: quantity -1 adds
     * one more of the product, 0 or more sets its cart line to that many. The server checks the
     * stock and answers the member's state.
     */
    public static void addProductToCart(Context context, String option, String product, int quantity, String tag, MemberCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("option", option);
        params.put("product", product);
        // e.g. -1 is sent as "-1" and adds one; 3 sets the line to three.
        params.put("quantity", String.valueOf(quantity));
        requestMemberState(context, "addProductToCart", params, tag, callback);
    }

    /** A member call (Token = the member's token); signed out it fails at once with the session error. */
    private static void requestMemberState(Context context, String endpoint, Map<String, String> params, String tag, final MemberCallback callback) {
        ShopRequest.post(context, endpoint, params, true, tag, new ShopRequest.Reply() {
            @Override
            public void onReply(JSONObject json, ApiError error) throws JSONException {
                if (error != null) {
                    // Failure passes null for every list, unlike the signed-out shortcut in
                    // loadMember, which passes empty ones.
                    callback.onMemberResult(null, null, null, null, null, null, error);
                    return;
                }
                // Reached only without an error; getJSONObject throws JSONException if the reply
                // has no "data" object, and the callback is then not called.
                JSONObject data = json.getJSONObject("data");
                // Discount.listFromJson gives an empty list for a missing array; member and config
                // are null when their objects are missing.
                callback.onMemberResult(Member.fromJson(data.optJSONObject("member")),
                        CartItem2.listFromJson(data.optJSONArray("cart")),
                        Discount.listFromJson(data.optJSONArray("discounts")),
                        Promotion.listFromJson(data.optJSONArray("promotions")),
                        data.isNull("notice") ? null : data.optString("notice"),
                        ConfigInfo.fromJson(data.optJSONObject("config")), null);
            }
        });
    }

    public interface OrderCallback {
        void onResult(Order order, ApiError error);
    }

    public interface QuotationCallback {
        void onResult(QuotationItem quotation, ApiError error);
    }

    /**
     * Posts to sendOrder: the shipping address (code, or id before API 6), the message, the
     * checkout's discount and points (MyApplication.checkout) and the cart lines the member saw.
     * The server places the order from its cart, or answers "7003" (the cart changed) / "7004"
     * (not enough stock; the cart is cut to what is left).
     */
    public static void sendOrder(Context context, String shipping, String message, String tag, final OrderCallback callback) {
        // checkoutParams returns a fresh map, so the call-specific keys are added to it without
        // touching shared state.
        Map<String, String> params = checkoutParams();
        params.put("shipping", shipping);
        params.put("message", message);
        ShopRequest.post(context, "sendOrder", params, true, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                callback.onResult(error == null ? Order.fromJson((JSONObject) data) : null, error);
            }
        });
    }

    /** Posts to requestQuotation: the attention's code and the quotation's name; as sendOrder. */
    public static void requestQuotation(Context context, String attention, String name, String tag, final QuotationCallback callback) {
        Map<String, String> params = checkoutParams();
        params.put("attention", attention);
        params.put("name", name);
        ShopRequest.post(context, "requestQuotation", params, true, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                callback.onResult(error == null ? QuotationItem.fromJson((JSONObject) data) : null, error);
            }
        });
    }

    /** discount, point, and cart as "uuid:quantity,..." */
    private static Map<String, String> checkoutParams() {
        Map<String, String> params = new HashMap<String, String>();
        Checkout checkout = MyApplication.checkout;
        // With no checkout, discount and point are both sent as 0, meaning none.
        params.put("discount", String.valueOf(checkout == null ? 0 : checkout.discountId));
        params.put("point", String.valueOf(checkout == null ? 0 : checkout.usedPoints));
        StringBuilder cart = new StringBuilder();
        // A null cart list sends an empty "cart" value.
        for (CartItem2 line : MyApplication.cartItems == null ? new ArrayList<CartItem2>() : MyApplication.cartItems) {
            // The comma goes before every line but the first: lines (u1, 2) and (u2, 1) give
            // "u1:2,u2:1".
            cart.append(cart.length() == 0 ? "" : ",").append(line.uuid).append(':').append(line.quantity);
        }
        params.put("cart", cart.toString());
        return params;
    }
}
