package com.garronia.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.common.ModuleLocator;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One POST to the shop backend in the first commit's pattern (ProductGroup's calls): form
 * parameters, the Authorization and Token headers, the loading HUD of the calling screen, and the
 * {"status","data"} reply. Member calls send the signed-in member's token; signed out they fail at
 * once with the session error.
 */
class ShopRequest {

    interface Listener {
        /** data: the reply's "data" (JSONObject, JSONArray, String ...); on failure only error. */
        void onResult(Object data, ApiError error);
    }

    static void post(final Context context, String endpoint, final Map<String, String> params, boolean member,
                     String tag, final Listener listener) {
        if (member && ModuleLocator.config == null) {
            listener.onResult(null, new ApiError(context, MyApplication.getConfig().sessionErrorCode, "Session timeout! Please re-login again"));
            return;
        }
        final String token = member ? ModuleLocator.config.token : MyApplication.getInstance().token;
        showLoading(context, true);
        StringRequest request = new StringRequest(Request.Method.POST, String.format("%s/%s", MyApplication.getInstance().baseUrl, endpoint),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLoading(context, false);
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("status") == 0) {
                                listener.onResult(null, new ApiError(context, json));
                            } else {
                                listener.onResult(json.get("data"), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onResult(null, new ApiError(context.getString(R.string.json_parse_error)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(context, false);
                listener.onResult(null, new ApiError(context, error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", MyApplication.getInstance().authorization);
                headers.put("Token", token);
                return headers;
            }
        };
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    private static void showLoading(Context context, boolean show) {
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(show);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(show);
        }
    }
}
