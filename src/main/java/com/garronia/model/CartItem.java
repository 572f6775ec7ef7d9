/*
 * Holds one shopping-cart line, built from a flat server JSON object and passed between Android
 * components as a Parcelable. fromJson fills both the line's own fields and a nested Product from
 * the same JSON object, and listFromJson applies it to each array element. The Parcel constructor
 * and writeToParcel must read and write the fields in exactly the same order.
 */
package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartItem implements Parcelable {
    public int id;

    public Product product;

    public String uuid;

    public int orderId;

    public int productId;

    public int quantity;

    public String productPrice;

    public String pricePromotion;

    public int availableQuantity;

    public CartItem() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them (product first, availableQuantity
     * last); reordering either side breaks unparceling.
     */
    protected CartItem(Parcel in) {
        product = in.readParcelable(Product.class.getClassLoader());
        id = in.readInt();
        uuid = in.readString();
        orderId = in.readInt();
        productId = in.readInt();
        quantity = in.readInt();
        productPrice = in.readString();
        pricePromotion = in.readString();
        availableQuantity = in.readInt();
    }

    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            return new CartItem(in);
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null for a null object; otherwise missing keys become 0 or "" through
     * optInt/optString rather than failing.
     */
    public static CartItem fromJson(JSONObject json) {
        if (json == null) return null;
        CartItem item = new CartItem();
        item.id = json.optInt("id");
        item.uuid = json.optString("uuid");
        item.orderId = json.optInt("order");
        item.productId = json.optInt("product");
        item.quantity = json.optInt("quantity");

        // The nested Product is filled from the same flat object, so product.id reuses the line's
        // "id" value rather than the "product" key stored in productId.
        item.product = new Product();
        item.product.id = json.optInt("id");
        item.product.code = json.optString("code");
        item.product.name = json.optString("name");
        item.product.detail = json.optString("detail");
        item.product.price = json.optString("price");
        item.product.category = json.optInt("category");
        // Price defaults to "0" when absent or JSON null, and the promotion price falls back to the
        // product price, so a line without a promotion shows its normal price.
        item.productPrice = !json.isNull("product_price") ? json.optString("product_price") : "0";
        // Example: {"product_price":"100"} with no price_promotion gives productPrice "100" and
        // pricePromotion "100"; with no product_price either, both become "0".
        item.pricePromotion = !json.isNull("price_promotion") ? json.optString("price_promotion", item.productPrice) : item.productPrice;
        // Only assigned when the key exists, so an absent key leaves the default 0; a key present
        // with a JSON null also yields 0 through the optInt fallback.
        if (json.has("available_quantity")) {
            item.availableQuantity = json.optInt("available_quantity", 0);
        }
        // Image and gallery stay unset when their keys are absent or JSON null, so product.image
        // and product.gallery may be null for consumers.
        if (!json.isNull("image")) {
            item.product.image = ImageInfo.fromJson(json.optJSONObject("image"));
        }
        if (!json.isNull("gallery")) {
            item.product.gallery = Gallery.listFromJson(json.optJSONArray("gallery"));
        }
        item.product.fitImage = json.optInt("fit_image");
        item.product.weight = json.optInt("weight");
        return item;
    }

    /**
     * A null array yields an empty list, and elements that are not JSON objects are dropped
     * because fromJson returns null for them.
     */
    public static List<CartItem> listFromJson(JSONArray json) {
        if (json == null) return new ArrayList<CartItem>();
        List<CartItem> items = new ArrayList<>();
        for (int i = 0, s = json.length(); i < s; i++) {
            CartItem item = CartItem.fromJson(json.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Write order must mirror the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeInt(orderId);
        dest.writeInt(productId);
        dest.writeInt(quantity);
        dest.writeString(productPrice);
        dest.writeString(pricePromotion);
        dest.writeInt(availableQuantity);
    }
}
