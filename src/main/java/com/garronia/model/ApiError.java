package com.garronia.model;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.garronia.app.R;

import org.json.JSONObject;

/**
 * A failed server call: the server's error envelope, a parse failure or a network error.
 * Screens compare code with equals(), so it is never null: "" when the failure has no code.
 */
public class ApiError {
    public String code = "";
    public String message;

    public ApiError(String message) {
        this.message = message;
    }

    public ApiError(Context context, String code, String message) {
        this.code = code;
        this.message = message;
    }

    /** From the server's {"status":0,"code":...,"message":...} envelope. */
    public ApiError(Context context, JSONObject json) {
        // A missing code becomes "" rather than null, which keeps the never-null rule.
        this.code = json.optString("code", "");
        this.message = json.optString("message", context.getString(R.string.server_error));
    }

    public ApiError(Context context, VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // With no response, as on a timeout or no connection, code stays "" and matches none of
        // the config codes.
        if (response != null) {
            // The HTTP status becomes a string, so a 401 response matches config.sessionErrorCode
            // "401".
            this.code = String.valueOf(response.statusCode);
        }
        this.message = error.getMessage() != null ? error.getMessage() : context.getString(R.string.network_error);
    }
}
