/*
 * Fetches the shop's how-to-payment HTML in one request and gives it to the callback as text.
 */
package com.garronia.model;

import android.content.Context;

import java.util.HashMap;

/** The shop's how-to-payment page (HTML). */
public class HtmlLoader {

    public interface HtmlCallback {
        void onResult(String content, ApiError error);
    }

    /** Posts to getHowToPayment: the page's HTML. */
    public static void load(Context context, String tag, final HtmlCallback callback) {
        ShopRequest.post(context, "getHowToPayment", new HashMap<String, String>(), false, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                // String.valueOf turns the reply's data into the HTML text; with an error the
                // content is null.
                callback.onResult(error == null ? String.valueOf(data) : null, error);
            }
        });
    }
}
