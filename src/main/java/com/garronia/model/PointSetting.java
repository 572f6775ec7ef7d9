package com.garronia.model;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The shop's point rate (points per unit of money off) and the member's point balance
 * (MyApplication.pointSetting). JSON: {"point_rate", "point"}.
 */
public class PointSetting {

    public interface PointSettingCallback {
        void onResult(PointSetting setting, ApiError error);
    }

    public int pointRate;
    public int point;

    public int getPointRate() {
        return pointRate;
    }

    /** Posts to getPointSetting (member call). */
    public static void requestPointSetting(Context context, String tag, final PointSettingCallback callback) {
        ShopRequest.post(context, "getPointSetting", new HashMap<String, String>(), true, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                // Stays null on error, so the callback gets either a setting or an error, never
                // both.
                PointSetting setting = null;
                if (error == null) {
                    setting = new PointSetting();
                    // On success, the "data" of getPointSetting is read as a JSON object. Missing
                    // keys give 0.
                    setting.pointRate = ((JSONObject) data).optInt("point_rate");
                    setting.point = ((JSONObject) data).optInt("point");
                }
                callback.onResult(setting, error);
            }
        });
    }
}
