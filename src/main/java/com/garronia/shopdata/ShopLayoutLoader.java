/*
 * Reads and writes one shop's menu rows in the asset-backed database. Each call prepares the
 * database, opens it, maps rows to TabItem fields one by one, and closes both the database and the
 * helper in a finally block. The SELECT column order in loadLayout and the keys written in
 * saveLayout describe the same mapping, so a new column must be added to both.
 */
package com.garronia.shopdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garronia.helper.AssetDatabaseHelper;
import com.garronia.model.TabItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The shop's menu items (table shop_menu), in the same shape as MemberMenuDao's rows. */
public class ShopLayoutLoader {

    /** Returns the items ordered by seq, or null when there are none or the database fails. */
    public static List<TabItem> loadLayout(Context context, int shopId) {
        AssetDatabaseHelper helper = new AssetDatabaseHelper(context);
        try {
            // The database must be prepared before it is opened; if that fails, null comes back,
            // the same value as an empty menu.
            helper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        List<TabItem> items = null;
        try {
            // The shop id is bound as text, so shop 7 queries with {"7"}. Rows come back in seq
            // order, so the list order follows item.position.
            Cursor cursor = db.rawQuery("SELECT seq, feature, name, icon_image, active_icon_image, layout_code, parameter, modify"
                    + " FROM shop_menu WHERE shop = ? ORDER BY seq ASC", new String[] {String.valueOf(shopId)});
            while (cursor.moveToNext()) {
                // The list is created on the first row only, so a shop with no rows gets null
                // rather than an empty list.
                if (items == null) {
                    items = new ArrayList<TabItem>();
                }
                TabItem item = new TabItem();
                item.shop = shopId;
                // The indexes follow the SELECT column order, from 0 for seq through 7 for modify.
                item.position = cursor.getInt(0);
                item.tabFeature = cursor.getInt(1);
                item.tabName = cursor.getString(2);
                item.inactiveIcon = cursor.getString(3);
                item.activeIcon = cursor.getString(4);
                item.layoutCode = cursor.getString(5);
                item.tabParameter = cursor.getString(6);
                item.tabModify = cursor.getString(7);
                items.add(item);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and also after an SQLException, which is printed and returns
            // whatever rows were read before it.
            db.close();
            helper.close();
        }
        return items;
    }

    /** Replaces the shop's menu items with items. */
    public static void saveLayout(Context context, int shopId, List<TabItem> items) {
        AssetDatabaseHelper helper = new AssetDatabaseHelper(context);
        try {
            helper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Deleting the shop's rows first makes the save a full replace, so items left out of
            // the new list disappear and seq values are not doubled.
            db.delete("shop_menu", "shop=?", new String[] {String.valueOf(shopId)});
            for (TabItem item : items) {
                ContentValues values = new ContentValues();
                values.put("shop", shopId);
                values.put("seq", item.position);
                values.put("feature", item.tabFeature);
                values.put("name", item.tabName);
                values.put("icon_image", item.inactiveIcon);
                values.put("active_icon_image", item.activeIcon);
                values.put("layout_code", item.layoutCode);
                values.put("parameter", item.tabParameter);
                values.put("modify", item.tabModify);
                db.insert("shop_menu", null, values);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }
}
