package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model for a single line inside a cart.
 *
 * <p>Parcelable. Carries an embedded {@link Product} filled from the same flat
 * JSON object as the cart line itself.</p>
 */
public class CartItem2 implements Parcelable {

    public int id;
    public String uuid;
    public int cartId;
    public int productId;
    public int quantity;
    public int stockQuantity;
    public Product product;

    public CartItem2() {}

    /**
     * Parses a JSON cart line. The embedded {@link Product} is read from the same
     * object's flat fields. Returns null for null input.
     */
    public static CartItem2 fromJson(JSONObject jResult) {
        if (jResult == null) {
            return null;
        }
        CartItem2 item = new CartItem2();

        item.id = jResult.optInt("id");
        item.uuid = jResult.optString("uuid");
        // "cart" and "product" hold the ids of the cart and product this line belongs to.
        item.cartId = jResult.optInt("cart");
        item.productId = jResult.optInt("product");
        item.quantity = jResult.optInt("quantity");
        item.stockQuantity = jResult.optInt("stock_quantity");

        item.product = new Product();
        // The product reads the same "uuid" and "id" keys as the line, so product.id equals this
        // line's id, not productId.
        item.product.uuid = jResult.optString("uuid");
        item.product.id = jResult.optInt("id");
        item.product.code = jResult.optString("code");
        item.product.name = jResult.optString("name");
        item.product.detail = jResult.optString("detail");
        item.product.price = jResult.optString("price");
        item.product.pricePromotion = jResult.optString("price_promotion");
        item.product.category = jResult.optInt("category");
        item.product.stockQuantity = jResult.optInt("stock_quantity");
        item.product.stock = jResult.optInt("stock");

        // isNull is true for missing and JSON-null keys, so image and gallery stay unset in either
        // case.
        if (!jResult.isNull("image")) {
            item.product.image = ImageInfo.fromJson(jResult.optJSONObject("image"));
        }
        if (!jResult.isNull("gallery")) {
            item.product.gallery = Gallery.listFromJson(jResult.optJSONArray("gallery"));
        }
        item.product.fitImage = jResult.optInt("fit_image");
        item.product.weight = jResult.optInt("weight");

        return item;
    }

    /**
     * Parses a JSON cart item array into a list, skipping null entries from
     * {@link #fromJson}. Null input returns an empty list.
     */
    public static List<CartItem2> listFromJson(JSONArray jArray) {
        // Never returns null; null input gives an empty list.
        if (null == jArray) {
            return new ArrayList<>();
        }
        List<CartItem2> result = new ArrayList<>();
        int size = jArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jResult = jArray.optJSONObject(i);
            CartItem2 item = CartItem2.fromJson(jResult);
            if (item != null) result.add(item);
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // --- Parcelable ---

    public static final Creator<CartItem2> CREATOR = new Creator<CartItem2>() {
        @Override
        public CartItem2 createFromParcel(Parcel in) {
            return new CartItem2(in);
        }

        @Override
        public CartItem2[] newArray(int size) {
            return new CartItem2[size];
        }
    };

    public CartItem2(Parcel in) {
        // Must mirror writeToParcel's order.
        product = in.readParcelable(Product.class.getClassLoader());
        id = in.readInt();
        uuid = in.readString();
        cartId = in.readInt();
        productId = in.readInt();
        quantity = in.readInt();
        stockQuantity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeInt(cartId);
        dest.writeInt(productId);
        dest.writeInt(quantity);
        dest.writeInt(stockQuantity);
    }

}
