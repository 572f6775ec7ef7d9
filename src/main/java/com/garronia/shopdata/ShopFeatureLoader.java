package com.garronia.shopdata;

import android.content.Context;

import com.garronia.model.Shop;

/** The shop's features: its stored shop row. */
public class ShopFeatureLoader {

    public static Shop loadFeature(Context context, int shopId) {
        // The features are the shop row itself, as ShopRepository loads it.
        return ShopRepository.loadShop(context, shopId);
    }
}
