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
 * One POST to the shop backend, made as ProductGroup's calls make it: form
 * parameters, the Authorization and Token headers, the loading HUD of the calling screen, and the
 * {"status","data"} reply. Member calls send the signed-in member's token; signed out they fail at
 * once with the session error.
 */
class ShopRequest {

    interface Listener {
        /** data: the reply's "data" (JSONObject, JSONArray, String ...); on failure only error. */
        void onResult(Object data, ApiError error);
    }

    interface Reply {
        /**
         * json: the whole reply (its status not 0); on failure only error. A JSONException thrown
         * while reading json reaches the same Reply again as the parse error.
         */
        void onReply(JSONObject json, ApiError error) throws JSONException;
    }

    static void post(Context context, String endpoint, Map<String, String> params, boolean member,
                     String tag, final Listener listener) {
        post(context, endpoint, params, member, tag, new Reply() {
            @Override
            public void onReply(JSONObject json, ApiError error) throws JSONException {
                // get("data") throws when the key is absent. That JSONException is caught by post
                // and comes back to this Reply as the parse error.
                listener.onResult(error == null ? json.get("data") : null, error);
            }
        });
    }

    static void post(final Context context, String endpoint, final Map<String, String> params, boolean member,
                     String tag, final Reply reply) {
        // Signed out, a member call fails before any HUD or network work.
        if (member && ModuleLocator.member == null) {
            fail(reply, new ApiError(context, MyApplication.getConfig().sessionErrorCode, "Session timeout! Please re-login again"));
            return;
        }
        // The token is captured now, so a sign-in or sign-out before the request goes out does not
        // change this request's Token header.
        final String token = member ? ModuleLocator.member.token : MyApplication.getInstance().token;
        // Every response path below hides the HUD before calling reply, so the HUD is shown and
        // hidden once per request.
        showLoading(context, true);
        StringRequest request = new StringRequest(Request.Method.POST, String.format("%s/%s", MyApplication.getInstance().baseUrl, endpoint),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLoading(context, false);
                        ApiError error;
                        try {
                            JSONObject json = new JSONObject(response);
                            // A status of 0, or no status at all, counts as failure. Any other
                            // value is success.
                            if (json.optInt("status") != 0) {
                                reply.onReply(json, null);
                                return;
                            }
                            // On failure the ApiError is built from the whole reply body.
                            error = new ApiError(context, json);
                        } catch (JSONException e) {
                            // Also catches a JSONException thrown by the Reply, which then
                            // receives a second call, this time with the parse error.
                            e.printStackTrace();
                            error = new ApiError(context.getString(R.string.json_parse_error));
                        }
                        fail(reply, error);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(context, false);
                fail(reply, new ApiError(context, error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Authorization is read when Volley builds the headers, not at post time, unlike
                // the token.
                headers.put("Authorization", MyApplication.getInstance().authorization);
                headers.put("Token", token);
                return headers;
            }
        };
        // Each call goes to the network; no cached reply is reused.
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    /** Hands reply an error: a Reply reads no JSON then, so it throws nothing. */
    private static void fail(Reply reply, ApiError error) {
        try {
            reply.onReply(null, error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void showLoading(Context context, boolean show) {
        // Any other context gets no loading HUD.
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(show);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(show);
        }
    }
}
