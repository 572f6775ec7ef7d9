/*
 * Models a product group with its price range and an optional list of Product2 items, parsed from
 * JSON and carried as a Parcelable. Three methods request data: a page of groups by category,
 * search results by keyword, or one group with its items. fetchProductGroups and
 * fetchProductGroupById build their own Volley POST requests and toggle the calling screen's
 * loading indicator, while searchProductGroups hands the work to ShopRequest. Each reports through
 * its callback either data with a null error or nulls with an ApiError. The Parcel constructor
 * reads fields in the order writeToParcel writes them.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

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

public class ProductGroup implements Parcelable {

    public int id = 0;
    public String uuid;
    public String name;
    public String detail;
    public ImageInfo image = null;
    /**
     * The price bounds are kept as the strings the server sends. No numeric parsing happens here.
     */
    public String minPriceRange;
    public String maxPriceRange;
    public int category = 0;
    /**
     * Stays null unless the JSON has an "items" key. writeTypedList and createTypedArrayList carry
     * a null list through a Parcel as null.
     */
    public List<Product2> items = null;

    public ProductGroup() {}

    /**
     * Reading order must match writeToParcel. items is rebuilt with Product2.CREATOR, so each
     * product keeps its own gallery, including its cover.
     */
    protected ProductGroup(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        name = in.readString();
        detail = in.readString();
        image = in.readParcelable(ImageInfo.class.getClassLoader());
        minPriceRange = in.readString();
        maxPriceRange = in.readString();
        category = in.readInt();
        items = in.createTypedArrayList(Product2.CREATOR);
    }

    public static ProductGroup fromJson(JSONObject json) {
        if (json == null) return null;
        ProductGroup result = new ProductGroup();
        result.id = json.optInt("id");
        result.uuid = json.optString("uuid");
        result.name = json.optString("name");
        result.detail = json.optString("detail");
        JSONObject obj_image = json.optJSONObject("image");
        if (obj_image != null) {
            result.image = ImageInfo.fromJson(obj_image);
        }
        result.minPriceRange = json.optString("min_price_range");
        result.maxPriceRange = json.optString("max_price_range");
        result.category = json.optInt("category");
        // has() is true even for "items": null. In that case optJSONArray returns null and
        // listFromJson gives an empty list, so items stays null only when the key is absent.
        if (json.has("items")) {
            result.items = Product2.listFromJson(json.optJSONArray("items"));
        }
        return result;
    }

    /**
     * Never returns null. A null array gives an empty list, and entries that are not objects are
     * dropped.
     */
    public static List<ProductGroup> listFromJson(JSONArray json) {
        List<ProductGroup> result = new ArrayList<ProductGroup>();
        if (json == null) return result;
        int items = json.length();
        for (int i = 0; i < items; i++) {
            ProductGroup product = ProductGroup.fromJson(json.optJSONObject(i));
            if (product != null) result.add(product);
        }
        return result;
    }

    public interface ProductGroupListCallback {
        public void onResult(List<ProductGroup> response, ApiError error);
    }

    /**
     * page is sent as a decimal string alongside category to baseUrl plus "/productGroup". The
     * callback receives one page of groups, or an error.
     */
    public static void fetchProductGroups(final Context context, final String category, final int page, String tag, final ProductGroupListCallback callback) {
        final String uri = String.format("%s/productGroup", MyApplication.getInstance().baseUrl);
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(true);
        }
        StringRequest request = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showLoading(false);
                } else if (context instanceof AbstractActivity) {
                    ((AbstractActivity) context).showLoading(false);
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.optInt("status");
                    // A missing status key also reads as 0, so such a reply is reported as an
                    // error built from the body.
                    if (status == 0) {
                        ApiError message = new ApiError(context, json);
                        if (callback != null) {
                            callback.onResult(null, message);
                        }
                    } else {
                        // Each group in the page goes through fromJson, so a group gets items only
                        // when the server includes them for that entry.
                        JSONArray jData = json.optJSONArray("data");
                        List<ProductGroup> list = ProductGroup.listFromJson(jData);
                        if (callback != null) {
                            callback.onResult(list, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parse-error text comes from resources, and the callback receives it with
                    // a null list.
                    ApiError message = new ApiError(context.getString(R.string.json_parse_error));
                    if (callback != null) {
                        callback.onResult(null, message);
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
                // Failures at the network or HTTP level end here, after the indicator has been
                // hidden.
                ApiError message = new ApiError(context, error);
                if (callback != null) {
                    callback.onResult(null, message);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", String.valueOf(page));
                // The two form fields are read when Volley builds the body, after this method has
                // returned, which is why page and category are final.
                params.put("category", category);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", MyApplication.getInstance().authorization);
                headers.put("Token", MyApplication.getInstance().token);
                return headers;
            }
        };
        // Caching is off, so paging back to an earlier page fetches it again from the server.
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Posts keyword and page to searchProductGroup: the groups whose name holds the keyword, a
     * page at a time, reported like fetchProductGroups.
     */
    public static void searchProductGroups(Context context, String keyword, int page, String tag, final ProductGroupListCallback callback) {
        // Form parameters are strings, so page 2 is sent as "2".
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        params.put("page", String.valueOf(page));
        ShopRequest.post(context, "searchProductGroup", params, false, tag, new ShopRequest.Reply() {
            @Override
            public void onReply(JSONObject json, ApiError error) {
                if (callback != null) {
                    // On error the list is null. Otherwise the reply's "data" array goes through
                    // listFromJson, so a missing array becomes an empty list.
                    callback.onResult(error == null ? ProductGroup.listFromJson(json.optJSONArray("data")) : null, error);
                }
            }
        });
    }

    public interface ProductGroupDetailCallback {
        public void onResult(ProductGroup response, List<Product2> product_items, ApiError error);
    }

    /**
     * Posts product_group to productGroupByID. The reply's data is split into the group's info
     * object and a separate items array, and both go to the callback.
     */
    public static void fetchProductGroupById(final Context context, final String product_group, String tag, final ProductGroupDetailCallback callback) {
        final String uri = String.format("%s/productGroupByID", MyApplication.getInstance().baseUrl);
        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity) context).showLoading(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity) context).showLoading(true);
        }
        StringRequest request = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("TAG_DEBUG", "RESPONSE: " + response);
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showLoading(false);
                } else if (context instanceof AbstractActivity) {
                    ((AbstractActivity) context).showLoading(false);
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.optInt("status");
                    if (status == 0) {
                        ApiError message = new ApiError(context, json);
                        if (callback != null) {
                            // On an error status, both the group and the item list are null.
                            callback.onResult(null, null, message);
                        }
                    } else {
                        JSONObject jData = json.optJSONObject("data");
                        // The group comes from data.info and the products from data.items. The
                        // group's own items field is filled only if info itself has an "items"
                        // key, independently of the list passed to the callback.
                        JSONObject jInfo = jData.optJSONObject("info");
                        ProductGroup productGroup = ProductGroup.fromJson(jInfo);
                        JSONArray jItems = jData.optJSONArray("items");
                        // A missing items array still gives an empty list, not null.
                        List<Product2> list = Product2.listFromJson(jItems);
                        if (callback != null) {
                            callback.onResult(productGroup, list, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ApiError message = new ApiError(context.getString(R.string.json_parse_error));
                    if (callback != null) {
                        callback.onResult(null, null, message);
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
                ApiError message = new ApiError(context, error);
                if (callback != null) {
                    callback.onResult(null, null, message);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.i("TAG_DEBUG", "PRODUCT GROUP: " + product_group);
                // The id is the only form field sent to this endpoint.
                params.put("product_group", product_group);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", MyApplication.getInstance().authorization);
                headers.put("Token", MyApplication.getInstance().token);
                return headers;
            }
        };
        // Caching is off, so each detail view reloads the group from the server.
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them. The nested image
        // and items are written through their own Parcelable code.
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(detail);
        dest.writeParcelable(image, flags);
        dest.writeString(minPriceRange);
        dest.writeString(maxPriceRange);
        dest.writeInt(category);
        dest.writeTypedList(items);
    }

    /**
     * Android uses this field to rebuild a ProductGroup from a Parcel. newArray returns an array
     * of nulls of the given size.
     */
    public static final Creator<ProductGroup> CREATOR = new Creator<ProductGroup>() {
        @Override
        public ProductGroup createFromParcel(Parcel in) {
            return new ProductGroup(in);
        }

        @Override
        public ProductGroup[] newArray(int size) {
            return new ProductGroup[size];
        }
    };
}
