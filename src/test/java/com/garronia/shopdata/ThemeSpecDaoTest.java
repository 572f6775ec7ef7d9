/*
 * Saves a full screen theme for shop 3 and checks the reload field by field. It then saves again
 * with a changed menu count and alias and checks that a reload gives the new values.
 */
package com.garronia.shopdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garronia.model.ScreenTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeSpecDaoTest {

    @Test
    public void savesAndReloadsTheThemeOfAShop() {
        Context context = RuntimeEnvironment.getApplication();
        // A shop without a stored theme loads as null.
        assertNull(ThemeSpecDao.loadThemeSpec(context, 3));

        ScreenTheme theme = new ScreenTheme();
        theme.topBackground = "header";
        theme.topFontColor = "FFFFFF";
        theme.tabActiveFontColor = "FF0000";
        theme.contentTopicColor = "222222";
        theme.contentDetailColor = "666666";
        theme.topImage = "bar";
        theme.menuImage = "bar-modify";
        theme.menuTitle = "back-modify";
        theme.type = 2;
        theme.contentImage = "content";
        theme.menuBackgroundAlpha = 0.5;
        theme.alias = "six";
        theme.menuCount = 6;
        theme.showMenuText = 1;
        ThemeSpecDao.saveThemeSpec(context, 3, theme);

        ScreenTheme loaded = ThemeSpecDao.loadThemeSpec(context, 3);
        // The shop id comes from the save call's argument, since the test never sets it on the
        // theme.
        assertEquals(3, loaded.shop);
        assertEquals("header", loaded.topBackground);
        assertEquals("FF0000", loaded.tabActiveFontColor);
        assertEquals("666666", loaded.contentDetailColor);
        assertEquals("bar", loaded.topImage);
        assertEquals("bar-modify", loaded.menuImage);
        assertEquals("back-modify", loaded.menuTitle);
        assertEquals(2, loaded.type);
        assertEquals("content", loaded.contentImage);
        // The zero delta requires the alpha to come back exactly as 0.5 after storage.
        assertEquals(0.5, loaded.menuBackgroundAlpha, 0);
        assertEquals("six", loaded.alias);
        assertEquals(6, loaded.menuCount);
        assertEquals(1, loaded.showMenuText);

        theme.menuCount = 3;
        theme.alias = "three";
        ThemeSpecDao.saveThemeSpec(context, 3, theme);
        loaded = ThemeSpecDao.loadThemeSpec(context, 3);
        assertEquals(3, loaded.menuCount);
        assertEquals("three", loaded.alias);
    }
}
