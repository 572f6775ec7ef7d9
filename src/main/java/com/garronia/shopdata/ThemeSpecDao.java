/*
 * Loads and upserts the theme_spec row of a shop as a ScreenTheme. loadThemeSpec maps a SELECT *
 * row by column position. saveThemeSpec calls it first, only to decide between update and insert,
 * and then writes the fields under column names that do not always match the field names. Each
 * method prepares and opens its own AssetDatabaseHelper and closes the database and the helper in
 * finally, so the connection used for the existence check is closed before the write opens
 * another.
 */
package com.garronia.shopdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garronia.helper.AssetDatabaseHelper;
import com.garronia.model.ScreenTheme;

import java.io.IOException;

public class ThemeSpecDao {

    /**
     * Returns null when prepareDatabase throws IOException, when no row has this shop, or when a
     * SQLException comes before the object is built. screenTheme.shop is filled from the shop
     * argument, not from the cursor.
     */
    public static ScreenTheme loadThemeSpec(Context context, int shop){
        ScreenTheme screenTheme = null;
        AssetDatabaseHelper helper = new AssetDatabaseHelper(context);
        try {
            helper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return  null;
        }

        SQLiteDatabase db  = helper.getReadableDatabase();
        try {
            // SELECT * binds every index below to the column order of the theme_spec table, so a
            // new or reordered column shifts every later index. For shop 4 the filter reads shop =
            // '4'.
            String query = "SELECT * FROM theme_spec WHERE shop = '" + String.valueOf(shop) + "'";
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                // Only the first matching row is mapped.
                cursor.moveToFirst();

                screenTheme = new ScreenTheme();
                screenTheme.shop = shop;
                screenTheme.topBackground = cursor.getString(1);
                screenTheme.topFontColor = cursor.getString(2);
                screenTheme.topModify = cursor.getString(3);
                screenTheme.tabBackground = cursor.getString(4);
                screenTheme.tabActiveBackground = cursor.getString(5);
                screenTheme.tabFontColor = cursor.getString(6);
                screenTheme.tabActiveFontColor = cursor.getString(7);
                screenTheme.tabModify = cursor.getString(8);
                screenTheme.contentBackground = cursor.getString(9);
                screenTheme.contentTopicColor = cursor.getString(10);
                screenTheme.contentDetailColor = cursor.getString(11);
                screenTheme.contentModify = cursor.getString(12);
                screenTheme.topImage = cursor.getString(13);
                screenTheme.tabImage = cursor.getString(14);
                screenTheme.menuImage = cursor.getString(15);
                screenTheme.tabTitle = cursor.getString(16);
                screenTheme.contentTitle = cursor.getString(17);
                screenTheme.menuTitle = cursor.getString(18);
                screenTheme.type = cursor.getInt(19);
                screenTheme.contentImage = cursor.getString(20);
                screenTheme.menuBackgroundActive = cursor.getInt(21);
                screenTheme.menuBackgroundColor = cursor.getString(22);
                // menuBackgroundAlpha is the only double read here; saveThemeSpec writes it back
                // as a string, so 0.5 is passed as "0.5".
                screenTheme.menuBackgroundAlpha = cursor.getDouble(23);
                screenTheme.showTitle = cursor.getInt(24);
                screenTheme.showIcon = cursor.getInt(25);
                screenTheme.alias = cursor.getString(26);
                screenTheme.showTab = cursor.getInt(27);
                screenTheme.menuCount = cursor.getInt(28);
                screenTheme.showMenuText = cursor.getInt(29);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }

        return screenTheme;
    }


    /**
     * themeSpecRow must be non-null. The key comes from shopId, not from themeSpecRow.shop, so a
     * row loaded for one shop can be saved under another. Any null from loadThemeSpec, including
     * one caused by a failed prepareDatabase, sends the save to the insert branch.
     */
    public static void saveThemeSpec(Context context, int shopId, ScreenTheme themeSpecRow) {
        boolean isExist = (loadThemeSpec(context, shopId) != null);
        AssetDatabaseHelper helper = new AssetDatabaseHelper(context);

        try {
            // loadThemeSpec has already closed its helper, so a fresh one is prepared here. If
            // this fails, nothing is written.
            helper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            if(isExist){
                // The update branch writes every column except shop, which stays the key in the
                // where clause. The insert branch writes the same columns plus shop, so a new
                // field belongs in both branches and in loadThemeSpec at its column position.
                ContentValues values = new ContentValues();
                values.put("top_bg", themeSpecRow.topBackground);
                values.put("top_font_color", themeSpecRow.topFontColor);
                values.put("top_modify", themeSpecRow.topModify);
                values.put("tab_bg", themeSpecRow.tabBackground);
                values.put("tab_bg_active", themeSpecRow.tabActiveBackground);
                values.put("tab_font_color", themeSpecRow.tabFontColor);
                values.put("tab_font_color_active", themeSpecRow.tabActiveFontColor);
                values.put("tab_modify", themeSpecRow.tabModify);
                values.put("content_bg", themeSpecRow.contentBackground);
                values.put("content_topic_color", themeSpecRow.contentTopicColor);
                values.put("content_detail_color", themeSpecRow.contentDetailColor);
                values.put("content_modify", themeSpecRow.contentModify);
                // Six fields are stored under differently named columns: topImage in
                // button_bar_image, tabImage in button_bar_color, menuImage in button_bar_modify,
                // tabTitle in back_button_image, contentTitle in back_button_color and menuTitle
                // in back_button_modify. The insert branch uses the same pairing, which has to
                // stay in step with indices 13 to 18 in loadThemeSpec.
                values.put("button_bar_image", themeSpecRow.topImage);
                values.put("button_bar_color", themeSpecRow.tabImage);
                values.put("button_bar_modify", themeSpecRow.menuImage);
                values.put("back_button_image", themeSpecRow.tabTitle);
                values.put("back_button_color", themeSpecRow.contentTitle);
                values.put("back_button_modify", themeSpecRow.menuTitle);
                // Integer and double fields go through String.valueOf, so a type of 2 is passed as
                // "2" and a menuBackgroundAlpha of 0.75 as "0.75".
                values.put("type", String.valueOf(themeSpecRow.type));
                values.put("content_menu_image", themeSpecRow.contentImage);
                values.put("menu_background_active", String.valueOf(themeSpecRow.menuBackgroundActive));
                values.put("menu_background_color", themeSpecRow.menuBackgroundColor);
                values.put("menu_background_alpha", String.valueOf(themeSpecRow.menuBackgroundAlpha));
                values.put("is_show_title", String.valueOf(themeSpecRow.showTitle));
                values.put("is_icon", String.valueOf(themeSpecRow.showIcon));
                values.put("alias", themeSpecRow.alias);
                values.put("is_tab", String.valueOf(themeSpecRow.showTab));
                values.put("num_menus", String.valueOf(themeSpecRow.menuCount));
                values.put("is_show_menu_text", String.valueOf(themeSpecRow.showMenuText));


                String where = "shop=?";
                String whereArgs[] = {String.valueOf(shopId)};
                // If no row has shop equal to shopId at this point, zero rows match and nothing is
                // written.
                db.update("theme_spec", values, where, whereArgs);

            } else {
                ContentValues values = new ContentValues();
                // shop is written from shopId, which makes it the key that the update branch and
                // loadThemeSpec filter on.
                values.put("shop", shopId);
                values.put("top_bg", themeSpecRow.topBackground);
                values.put("top_font_color", themeSpecRow.topFontColor);
                values.put("top_modify", themeSpecRow.topModify);
                values.put("tab_bg", themeSpecRow.tabBackground);
                values.put("tab_bg_active", themeSpecRow.tabActiveBackground);
                values.put("tab_font_color", themeSpecRow.tabFontColor);
                values.put("tab_font_color_active", themeSpecRow.tabActiveFontColor);
                values.put("tab_modify", themeSpecRow.tabModify);
                values.put("content_bg", themeSpecRow.contentBackground);
                values.put("content_topic_color", themeSpecRow.contentTopicColor);
                values.put("content_detail_color", themeSpecRow.contentDetailColor);
                values.put("content_modify", themeSpecRow.contentModify);
                values.put("button_bar_image", themeSpecRow.topImage);
                values.put("button_bar_color", themeSpecRow.tabImage);
                values.put("button_bar_modify", themeSpecRow.menuImage);
                values.put("back_button_image", themeSpecRow.tabTitle);
                values.put("back_button_color", themeSpecRow.contentTitle);
                values.put("back_button_modify", themeSpecRow.menuTitle);
                values.put("type", String.valueOf(themeSpecRow.type));
                values.put("content_menu_image", themeSpecRow.contentImage);
                values.put("menu_background_active", String.valueOf(themeSpecRow.menuBackgroundActive));
                values.put("menu_background_color", themeSpecRow.menuBackgroundColor);
                values.put("menu_background_alpha", String.valueOf(themeSpecRow.menuBackgroundAlpha));
                values.put("is_show_title", String.valueOf(themeSpecRow.showTitle));
                values.put("is_icon", String.valueOf(themeSpecRow.showIcon));
                values.put("alias", themeSpecRow.alias);
                values.put("is_tab", String.valueOf(themeSpecRow.showTab));
                values.put("num_menus", String.valueOf(themeSpecRow.menuCount));
                values.put("is_show_menu_text", String.valueOf(themeSpecRow.showMenuText));

                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so such a
                // failure does not reach the catch below.
                db.insert("theme_spec", null, values);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();


        }
    }
}
