package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A product of the shop (a cart line's product; a row of the product lists). */
public class Product implements Parcelable {
    public int id;
    public String uuid;
    public String code;
    public String name;
    public String detail;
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
        image = in.readParcelable(ImageInfo.class.getClassLoader());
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
