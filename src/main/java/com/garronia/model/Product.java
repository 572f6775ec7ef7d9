/*
 * Models a shop product that is parsed from the backend's JSON, carried between screens as a
 * Parcelable, and fetched by two request helpers. fetchProducts and fetchProductById post through
 * ShopRequest without the member token and hand the reply's "data" to listFromJson or fromJson, so
 * network results go through the same parsers. The Parcel constructor must read fields in the
 * exact order writeToParcel writes them, including the nested image and gallery.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** A product of the shop (a cart line's product; a row of the product lists). */
public class Product implements Parcelable {
    public int id;
    public String uuid;
    public String code;
    public String name;
    public String detail;
    /**
     * Prices are kept as the strings the backend sends and are not parsed into numbers here; a
     * missing key gives an empty string.
     */
    public String price;
    public String pricePromotion;
    public String normalPrice;
    public int category;
    public int stockQuantity;
    public int stock;
    public ImageInfo image;
    public List<Gallery> gallery;
    public int fitImage;
    public int weight;

    public Product() {
    }

    /**
     * JSON: {"id", "uuid", "code", "name", "detail", "price" (the selling price), "price_promotion",
     * "normal_price", "category", "stock_quantity", "stock", "image", "gallery", "fit_image",
     * "weight"}. Returns null for null input.
     */
    public static Product fromJson(JSONObject json) {
        if (json == null) return null;
        Product product = new Product();
        product.id = json.optInt("id");
        product.uuid = json.optString("uuid");
        product.code = json.optString("code");
        product.name = json.optString("name");
        product.detail = json.optString("detail");
        product.price = json.optString("price");
        product.pricePromotion = json.optString("price_promotion");
        product.normalPrice = json.optString("normal_price");
        product.category = json.optInt("category");
        product.stockQuantity = json.optInt("stock_quantity");
        product.stock = json.optInt("stock");
        // A missing or non-object "image" hands null to ImageInfo.fromJson, and a missing
        // "gallery" hands null to Gallery.listFromJson.
        product.image = ImageInfo.fromJson(json.optJSONObject("image"));
        product.gallery = Gallery.listFromJson(json.optJSONArray("gallery"));
        product.fitImage = json.optInt("fit_image");
        product.weight = json.optInt("weight");
        return product;
    }

    /** Never returns null. */
    public static List<Product> listFromJson(JSONArray json) {
        List<Product> result = new ArrayList<Product>();
        if (json == null) return result;
        for (int i = 0; i < json.length(); i++) {
            // Entries that are not JSON objects come back null from optJSONObject, and fromJson
            // passes null through, so they are skipped: [{...}, 3, {...}] yields two products.
            Product product = fromJson(json.optJSONObject(i));
            if (product != null) result.add(product);
        }
        return result;
    }

    public interface ProductListCallback {
        void onResult(List<Product> response, ApiError error);
    }

    public interface ProductCallback {
        void onResult(Product response, ApiError error);
    }

    /** Posts page and category (uuid, or numeric id) to product: a page of the category's products. */
    public static void fetchProducts(Context context, String category, int page, String tag, final ProductListCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The page number goes out as text, so page 2 becomes "2", because form parameters are
        // strings.
        params.put("page", String.valueOf(page));
        params.put("category", category);
        // false makes this a public call, sent with the application's token, so it needs no
        // signed-in member.
        ShopRequest.post(context, "product", params, false, tag, new ShopRequest.Reply() {
            @Override
            public void onReply(JSONObject json, ApiError error) {
                // On error the list is null; on success a missing or non-array "data" gives an
                // empty list, never null.
                callback.onResult(error != null ? null : listFromJson(json.optJSONArray("data")), error);
            }
        });
    }

    /** Posts product (a uuid, or numeric id) to productByID. */
    public static void fetchProductById(Context context, String product, String tag, final ProductCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("product", product);
        ShopRequest.post(context, "productByID", params, false, tag, new ShopRequest.Reply() {
            @Override
            public void onReply(JSONObject json, ApiError error) {
                // On success a missing "data" object yields a null product with a null error, so
                // callers must check both.
                callback.onResult(error != null ? null : fromJson(json.optJSONObject("data")), error);
            }
        });
    }

    protected Product(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        code = in.readString();
        name = in.readString();
        detail = in.readString();
        price = in.readString();
        pricePromotion = in.readString();
        normalPrice = in.readString();
        category = in.readInt();
        stockQuantity = in.readInt();
        stock = in.readInt();
        // readParcelable returns null when writeToParcel wrote a null image, so an absent image
        // round-trips as null.
        image = in.readParcelable(ImageInfo.class.getClassLoader());
        // createTypedArrayList yields null if the written gallery list was null; otherwise it
        // builds a new list with Gallery.CREATOR.
        gallery = in.createTypedArrayList(Gallery.CREATOR);
        fitImage = in.readInt();
        weight = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(detail);
        dest.writeString(price);
        dest.writeString(pricePromotion);
        dest.writeString(normalPrice);
        dest.writeInt(category);
        dest.writeInt(stockQuantity);
        dest.writeInt(stock);
        dest.writeParcelable(image, flags);
        dest.writeTypedList(gallery);
        dest.writeInt(fitImage);
        dest.writeInt(weight);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
