package com.garronia.model;

import android.content.Context;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Saving the member's shipping addresses and quotation attentions (member calls). */
public class AddressApi {

    /**
     * The list is null whenever error is set.
     */
    public interface AddressCallback {
        void onResult(List<ShippingAddress> addresses, ApiError error);
    }

    public interface AttentionCallback {
        void onResult(List<QuotationAttention> attentions, ApiError error);
    }

    /**
     * Posts to createShippingAddress; answers the member's addresses with the new one. The server
     * refuses missing required fields or a bad email (config.otherErrorCode) and an address the
     * member already has (config.duplicateErrorCode).
     */
    public static void create(Context context, String name, String email, String telephone, String address,
                              String latitude, String longitude, String tag, final AddressCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("telephone", telephone);
        params.put("address", address);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // tag labels the request and is not sent as a form field.
        ShopRequest.post(context, "createShippingAddress", params, true, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                // On success, data must be a JSON array, or the cast throws. On error, the
                // callback gets null and the error.
                callback.onResult(error == null ? ShippingAddress.listFromJson((JSONArray) data) : null, error);
            }
        });
    }

    /** Posts to createQuotationAttention; answers the member's attentions, same errors as create. */
    public static void createAttention(Context context, String name, String email, String telephone, String address,
                                       String taxId, String tag, final AttentionCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("telephone", telephone);
        params.put("address", address);
        params.put("tax_id", taxId);
        ShopRequest.post(context, "createQuotationAttention", params, true, tag, new ShopRequest.Listener() {
            @Override
            public void onResult(Object data, ApiError error) {
                // Same contract as create: a JSON array on success, null with the error otherwise.
                callback.onResult(error == null ? QuotationAttention.listFromJson((JSONArray) data) : null, error);
            }
        });
    }
}
