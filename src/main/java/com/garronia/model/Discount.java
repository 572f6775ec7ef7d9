package com.garronia.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A discount the member is offered on the cart (from the member calls). amount is added to the
 * order total, so a reduction is negative. JSON: {"id", "name", "amount"}.
 */
public class Discount {
    public int id;
    public String name;
    public double amount;

    public static Discount fromJson(JSONObject json) {
        if (json == null) return null;
        Discount discount = new Discount();
        discount.id = json.optInt("id");
        discount.name = json.optString("name");
        // A missing or non-numeric amount counts as 0, so the discount leaves the total unchanged.
        discount.amount = json.optDouble("amount", 0);
        return discount;
    }

    /** Never returns null. */
    public static List<Discount> listFromJson(JSONArray json) {
        List<Discount> result = new ArrayList<>();
        if (json == null) return result;
        for (int i = 0; i < json.length(); i++) {
            // optJSONObject gives null for a non-object entry, which fromJson passes on and the
            // loop skips.
            Discount discount = fromJson(json.optJSONObject(i));
            if (discount != null) result.add(discount);
        }
        return result;
    }
}
