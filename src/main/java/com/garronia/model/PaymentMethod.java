/*
 * Represents a payment option offered by the server and fetches the list of them.
 * requestPaymentMethods toggles the host activity's loading indicator, posts with auth headers and
 * no body parameters, then parses "data" through listFromJson/fromJson and reports either a list
 * or an ApiError through PaymentMethodCallback. Fields are private and only name, image and the
 * bank parameter have getters. The Parcel constructor and writeToParcel share one field order.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod implements Parcelable {

    /**
     * Receives either a list of methods with a null error, or null with an error, never both.
     */
    public interface PaymentMethodCallback {
        void onResult(List<PaymentMethod> methods, ApiError error);
    }

    /**
     * Only name, image and the bank parameter are exposed; id, uuid and the integer flag are kept
     * only for parceling.
     */
    private int id;
    private String uuid;
    private String name;
    private String image;
    private int internetBankingOmise;
    private String omisePaymentParameter;

    public PaymentMethod() {

    }

    /**
     * Reads fields in the order writeToParcel writes them; the two must change together.
     */
    protected PaymentMethod(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        name = in.readString();
        image = in.readString();
        internetBankingOmise = in.readInt();
        omisePaymentParameter = in.readString();
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null input gives null; missing keys become 0 or "" rather than throwing.
     */
    public static PaymentMethod fromJson(JSONObject json) {
        if (json == null) return null;
        PaymentMethod item = new PaymentMethod();
        item.id = json.optInt("id");
        item.uuid = json.optString("uuid");
        item.name = json.optString("name");
        item.image = json.optString("image");
        // Stored as an int read from the JSON, so an absent key reads as 0.
        item.internetBankingOmise = json.optInt("internet_banking_omise");
        item.omisePaymentParameter = json.optString("omise_internet_banking_parameter");
        return item;
    }

    /**
     * A null array gives an empty list, and non-object entries are dropped.
     */
    public static List<PaymentMethod> listFromJson(JSONArray json) {
        if (json == null) return new ArrayList<PaymentMethod>();
        List<PaymentMethod> items = new ArrayList<>();
        for (int i = 0, s = json.length(); i < s; i++) {
            PaymentMethod item = PaymentMethod.fromJson(json.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Asynchronous: returns at once, and the result arrives later through the callback, which may
     * be null.
     */
    public static void requestPaymentMethods(final Context context, String tag, final PaymentMethodCallback callback) {
        final String url = String.format("%s/getAdditionalPaymentMethod",
                MyApplication.getInstance().baseUrl);

        // The indicator appears only for the two activity base types; other contexts show nothing.
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(true);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hiding happens first so every later branch leaves the indicator off.
                        if (context instanceof AbstractFragmentActivity) {
                            ((AbstractFragmentActivity) context).showLoading(false);
                        } else if (context instanceof AbstractActivity) {
                            ((AbstractActivity) context).showLoading(false);
                        }

                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.optInt("status");
                            // Status 0, or no status key (optInt defaults to 0), is reported as an
                            // error built from the reply.
                            if (status == 0) {
                                ApiError error = new ApiError(context, json);
                                if (callback != null) {
                                    callback.onResult(null, error);
                                }
                            } else {
                                // A missing or non-array "data" gives an empty list, so success
                                // never delivers null.
                                List<PaymentMethod> items = listFromJson(json.optJSONArray("data"));
                                if (callback != null) {
                                    callback.onResult(items, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The body was not a JSON object; a generic parse-error string from
                            // resources is reported.
                            ApiError error = new ApiError(context.getString(R.string.json_parse_error));
                            if (callback != null) {
                                callback.onResult(null, error);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showLoading(false);
                } else if (context instanceof AbstractActivity) {
                    ((AbstractActivity) context).showLoading(false);
                }
                // Network and HTTP failures arrive here and become an ApiError after the indicator
                // is cleared.
                ApiError e = new ApiError(context, error);
                if (callback != null) {
                    callback.onResult(null, e);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Unlike the notification request, getParams is not overridden, so the POST
                // carries only these headers.
                headers.put("Authorization", MyApplication.getInstance().authorization);
                headers.put("Token", MyApplication.getInstance().token);
                return headers;
            }

        };
        // Bypasses Volley's cache so the list is always fetched fresh.
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Plain accessors for the values parsed in fromJson; they may be "" when the JSON lacked the
     * key.
     */
    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getOmisePaymentParameter() {
        return omisePaymentParameter;
    }

    /**
     * Must mirror the Parcel constructor order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(internetBankingOmise);
        dest.writeString(omisePaymentParameter);
    }
}
