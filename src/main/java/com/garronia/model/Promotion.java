/*
 * Parses promotions, each an id and a name, from the backend's JSON, one at a time or as a list.
 */
package com.garronia.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A promotion running in the shop (from the member calls). JSON: {"id", "name"}. */
public class Promotion {
    public int id;
    public String name;

    public static Promotion fromJson(JSONObject json) {
        if (json == null) return null;
        Promotion promotion = new Promotion();
        promotion.id = json.optInt("id");
        promotion.name = json.optString("name");
        return promotion;
    }

    /** Never returns null. */
    public static List<Promotion> listFromJson(JSONArray json) {
        List<Promotion> result = new ArrayList<>();
        if (json == null) return result;
        for (int i = 0; i < json.length(); i++) {
            // Entries that are not objects come back null from fromJson and are dropped, so the
            // list holds only parsed promotions.
            Promotion promotion = fromJson(json.optJSONObject(i));
            if (promotion != null) result.add(promotion);
        }
        return result;
    }
}
