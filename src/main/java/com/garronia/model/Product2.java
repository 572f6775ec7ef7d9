/*
 * Models one product variant read from JSON and carried across Android components as a Parcelable.
 * fromJson fills the fields and builds a gallery whose first entry is the main image when there is
 * one; listFromJson applies fromJson to each array entry. The Parcel constructor and writeToParcel
 * keep the same field order.
 */
package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product2 implements Parcelable {

    public int id = 0;
    public String uuid;
    public String name;
    public int productId = 0;
    public String productUuid;
    public String productName;
    public String code;
    public String detail;
    public ImageInfo image = null;
    public String price;
    public String pricePromotion;
    public int category = 0;
    public int fitImage = 0;
    /**
     * Null until set. fromJson fills it with the parsed gallery, or with an empty list when the
     * key is absent or JSON null.
     */
    public List<Gallery> gallery = null;
    public int weight = 0;
    public int quantity = 0;
    public int stock = 0;

    public Product2() {}

    /**
     * Field order must mirror writeToParcel exactly. The gallery is rebuilt as a typed list
     * through Gallery.CREATOR, so its entries keep the order they were written in.
     */
    protected Product2(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        name = in.readString();
        productId = in.readInt();
        productUuid = in.readString();
        productName = in.readString();
        code = in.readString();
        detail = in.readString();
        image = in.readParcelable(ImageInfo.class.getClassLoader());
        price = in.readString();
        pricePromotion = in.readString();
        category = in.readInt();
        fitImage = in.readInt();
        gallery = in.createTypedArrayList(Gallery.CREATOR);
        weight = in.readInt();
        quantity = in.readInt();
        stock = in.readInt();
    }

    public static Product2 fromJson(JSONObject json) {
        if (json == null) return null;
        Product2 result = new Product2();
        result.id = json.optInt("id");
        result.uuid = json.optString("uuid");
        result.name = json.optString("name");
        result.productId = json.optInt("product_id");
        result.productUuid = json.optString("product_uuid");
        result.code = json.optString("code");
        result.productName = json.optString("product_name");
        result.detail = json.optString("detail");
        JSONObject obj_image = json.optJSONObject("image");
        if (obj_image != null) {
            result.image = ImageInfo.fromJson(obj_image);
        }
        result.price = json.optString("price");
        result.pricePromotion = json.optString("price_promotion");
        result.category = json.optInt("category");
        result.fitImage = json.optInt("fit_image", 0);
        // isNull is true both for a missing key and for an explicit JSON null. Either case starts
        // from an empty list that the cover can still be added to.
        if (!json.isNull("gallery")) {
            result.gallery = Gallery.listFromJson(json.optJSONArray("gallery"), result.name);
        } else {
            result.gallery = new ArrayList<Gallery>();
        }
        // The main image is shown first in the gallery
        if (result.image != null) {
            // The cover reuses the product's image and name. With three gallery entries and an
            // image, the list ends up with four, and the cover sits at index 0.
            Gallery cover = new Gallery();
            cover.image = result.image;
            cover.name = result.name;
            result.gallery.add(0, cover);
        }
        result.weight = json.optInt("weight");
        result.quantity = json.optInt("quantity");
        result.stock = json.optInt("stock");
        return result;
    }

    /**
     * Never returns null. Entries that are not objects are skipped, because fromJson returns null
     * for them.
     */
    public static List<Product2> listFromJson(JSONArray json) {
        List<Product2> result = new ArrayList<Product2>();
        if (json == null) return result;
        int items = json.length();
        for (int i = 0; i < items; i++) {
            Product2 product = Product2.fromJson(json.optJSONObject(i));
            if (product != null) result.add(product);
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeInt(productId);
        dest.writeString(productUuid);
        dest.writeString(productName);
        dest.writeString(code);
        dest.writeString(detail);
        dest.writeParcelable(image, flags);
        dest.writeString(price);
        dest.writeString(pricePromotion);
        dest.writeInt(category);
        dest.writeInt(fitImage);
        // The list written here already holds the cover, and the Parcel constructor does not add
        // it again. A round trip therefore keeps one cover in the same position.
        dest.writeTypedList(gallery);
        dest.writeInt(weight);
        dest.writeInt(quantity);
        dest.writeInt(stock);
    }

    public static final Creator<Product2> CREATOR = new Creator<Product2>() {
        @Override
        public Product2 createFromParcel(Parcel in) {
            return new Product2(in);
        }

        @Override
        public Product2[] newArray(int size) {
            return new Product2[size];
        }
    };
}
