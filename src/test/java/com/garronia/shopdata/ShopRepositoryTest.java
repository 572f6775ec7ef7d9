/*
 * Saves a shop, loads it back, saves it again with changed fields and checks both the loaded
 * values and the application-wide feature flags, which are asserted after each load.
 */
package com.garronia.shopdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garronia.application.MyApplication;
import com.garronia.model.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopRepositoryTest {

    @Test
    public void saveInsertsThenUpdatesAndLoadSetsTheFlags() {
        Context context = RuntimeEnvironment.getApplication();
        // The cast only holds because Robolectric's application is the app's own MyApplication,
        // whose boolean flags mirror the shop's 0/1 settings.
        MyApplication app = (MyApplication) context;
        assertNull(ShopRepository.loadShop(context, 7));

        Shop shop = new Shop();
        shop.id = 7;
        shop.name = "Garronia";
        shop.currency = "$";
        shop.enableHtmlDetail = 1;
        shop.enablePoint = 1;
        shop.paypalFeeRate = 3.5;
        shop.uuid = "shop-7";
        shop.fontFamily = "DejaVuSans";
        ShopRepository.saveShop(context, shop);

        Shop loaded = ShopRepository.loadShop(context, 7);
        assertEquals("Garronia", loaded.name);
        assertEquals("$", loaded.currency);
        assertEquals(3.5, loaded.paypalFeeRate, 0);
        assertEquals("shop-7", loaded.uuid);
        assertEquals("DejaVuSans", loaded.fontFamily);
        assertTrue(app.enableHtmlDetail);
        // enableCoupon was never set, so its default of 0 loads as false.
        assertFalse(app.enableCoupon);
        assertTrue(app.enablePoint);

        shop.name = "Garronia 2";
        shop.enableCoupon = 1;
        shop.enablePoint = 0;
        // A second save with the same id updates the stored row: the name and the coupon setting
        // change on reload, and enablePoint 0 turns the point flag off.
        ShopRepository.saveShop(context, shop);

        loaded = ShopRepository.loadShop(context, 7);
        assertEquals("Garronia 2", loaded.name);
        assertEquals(1, loaded.enableCoupon);
        assertTrue(app.enableCoupon);
        assertFalse(app.enablePoint);
    }
}
