/*
 * Checks that a shop's theme bundle exists only once a theme is stored for it. The bundle then
 * carries the theme, the stored shop, the shop's member menus and, once the shop_menu table has
 * rows for the shop, its menu layout in seq order.
 */
package com.garronia.shopdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garronia.helper.AssetDatabaseHelper;
import com.garronia.model.ScreenTheme;
import com.garronia.model.SessionValidator;
import com.garronia.model.Shop;
import com.garronia.model.TabItem;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeBundleLoaderTest {

    @Test
    public void bundlesTheThemeMenusAndShopOnlyWhenThereIsATheme() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shop shop = new Shop();
        shop.id = 5;
        shop.name = "Garronia";
        ShopRepository.saveShop(context, shop);
        TabItem memberMenu = new TabItem();
        memberMenu.position = 1;
        memberMenu.tabName = "Profile";
        MemberMenuDao.saveMemberMenus(context, 5, Collections.singletonList(memberMenu));
        // The shop and a member menu are stored, yet without a theme the loader answers null.
        assertNull(ThemeBundleLoader.loadThemeBundle(context, 5));

        ScreenTheme theme = new ScreenTheme();
        theme.alias = "six";
        ThemeSpecDao.saveThemeSpec(context, 5, theme);
        SessionValidator bundle = ThemeBundleLoader.loadThemeBundle(context, 5);
        assertEquals("six", bundle.theme.alias);
        assertEquals("Garronia", bundle.feature.name);
        assertEquals("Profile", bundle.memberMenus.get(0).tabName);
        // No shop_menu rows exist yet, so the layout is null rather than an empty list.
        assertNull(bundle.layout);

        AssetDatabaseHelper helper = new AssetDatabaseHelper(context);
        helper.prepareDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows are inserted with seq 2 first, so the loaded order Menu 1 then Menu 2 shows that
        // the loader sorts by seq and not by insertion; layout_code becomes each item's
        // layoutCode.
        for (int seq = 2; seq >= 1; seq--) {
            ContentValues values = new ContentValues();
            values.put("shop", 5);
            values.put("seq", seq);
            values.put("name", "Menu " + seq);
            values.put("layout_code", "Information01");
            db.insert("shop_menu", null, values);
        }
        db.close();
        helper.close();
        bundle = ThemeBundleLoader.loadThemeBundle(context, 5);
        assertEquals(2, bundle.layout.size());
        assertEquals("Menu 1", bundle.layout.get(0).tabName);
        assertEquals("Information01", bundle.layout.get(1).layoutCode);
    }
}
