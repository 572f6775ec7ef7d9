package com.garronia.model;

import org.json.JSONObject;

/**
 * The signed-in member (ModuleLocator.config; null when signed out). JSON: {"token",
 * "cart_count"}. The token is the member's session token, sent as the Token header of member
 * calls.
 */
public class Member {
    public String token;
    public int cartCount;

    public static Member fromJson(JSONObject json) {
        if (json == null) return null;
        Member member = new Member();
        member.token = json.optString("token");
        member.cartCount = json.optInt("cart_count");
        return member;
    }
}
