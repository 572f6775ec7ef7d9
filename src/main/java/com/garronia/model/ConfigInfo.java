package com.garronia.model;

import org.json.JSONObject;

/**
 * The shop's cart settings as the member calls return them ("config"), kept in
 * MyApplication.configInfo. The screens read the shop's settings from the one AppConfig, so no
 * value is read from here and none is kept.
 */
public class ConfigInfo {

    /** Returns null for null input. */
    public static ConfigInfo fromJson(JSONObject json) {
        if (json == null) return null;
        // Any non-null config gives an empty instance, so callers can only tell whether the reply
        // held one.
        return new ConfigInfo();
    }
}
