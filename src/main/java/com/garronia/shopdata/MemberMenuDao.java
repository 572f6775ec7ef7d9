/*
 * Reads, deletes and replaces the member menu rows of one shop in the theme_spec_member_menu
 * table, turning each row into a TabItem. Every public method builds its own AssetDatabaseHelper,
 * calls prepareDatabase before opening a database, and closes both the database and the helper
 * before returning, so no connection is shared between calls. saveMemberMenus is built from the
 * others: it calls loadMemberMenus only to learn whether rows exist, calls deleteAllMemberMenus to
 * clear them, and then inserts the new list. Each of these steps opens its own connection and
 * closes it before the next one starts.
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

public class MemberMenuDao {

    /**
     * Returns null instead of an empty list in three cases: the shop has no rows, prepareDatabase
     * throws IOException, or a SQLException is raised before the list is created. saveMemberMenus
     * relies on null meaning that nothing needs deleting.
     */
    public static List<TabItem> loadMemberMenus(Context context, int shopId){
        AssetDatabaseHelper helper = new AssetDatabaseHelper(context);
        try {
            helper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return  null;
        }

        SQLiteDatabase db  = helper.getReadableDatabase();
        List<TabItem> memberMenus = null;
        try {
            // For shopId 7 the filter becomes shop = '7'. The cursor indices read below follow
            // this SELECT list, so reordering or adding columns here means renumbering every
            // getInt and getString call.
            String query = "SELECT shop, seq, feature, name, icon_image, active_icon_image, layout_code, parameter, storyboard, modify FROM " +
                    "theme_spec_member_menu WHERE shop = '" + String.valueOf(shopId) + "' ORDER BY seq ASC";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {

                memberMenus = new ArrayList<TabItem>();

                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                    TabItem item = new TabItem();
                    item.shop = shopId;

                    // position holds seq from index 1, so the ascending ORDER BY seq makes the
                    // list order match ascending position. shop comes from the argument rather
                    // than from the cursor.
                    item.position = cursor.getInt(1);
                    item.tabFeature = cursor.getInt(2);
                    item.tabName = cursor.getString(3);
                    item.inactiveIcon = cursor.getString(4);
                    item.activeIcon = cursor.getString(5);
                    item.layoutCode = cursor.getString(6);
                    item.tabParameter = cursor.getString(7);
                    item.tabModify = cursor.getString(9);
                    memberMenus.add(item);
                    cursor.moveToNext();
                }

            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
        return memberMenus;
    }

    /**
     * Deletes the rows that match both shopId and seq, with both values bound through whereArgs. A
     * pair with no matching row deletes nothing and raises no error.
     */
    public static void deleteMemberMenuItem(Context context, int shopId, int seq){
        AssetDatabaseHelper helper = new AssetDatabaseHelper(context);
        try {
            helper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase();

        String table_name = "theme_spec_member_menu";
        String where = "shop=? AND seq=?";
        String whereArgs[] = {String.valueOf(shopId), String.valueOf(seq)};
        db.delete(table_name, where, whereArgs);

        db.close();
        helper.close();
    }

    /**
     * memberMenus must be non-null, because its size is read without a check. All existing rows of
     * the shop are removed first, and then each non-null item is inserted, so the stored set
     * becomes exactly the given items. For example, a list of three items with one null leaves two
     * rows.
     */
    public static void saveMemberMenus(Context context, int shopId, List<TabItem> memberMenus) {
        boolean isExist = (loadMemberMenus(context, shopId) != null);
        if(isExist){
            deleteAllMemberMenus(context,shopId);
        }

        AssetDatabaseHelper helper = new AssetDatabaseHelper(context);
        try {
            helper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            String table_name = "theme_spec_member_menu";

            for (int i = 0; i <memberMenus.size(); i++) {
                TabItem themeSpecMemberMenu = memberMenus.get(i);
                if(themeSpecMemberMenu !=null){

                    ContentValues values = new ContentValues();
                    // shop is taken from shopId, not from the item, so items loaded for another
                    // shop are stored under this one.
                    values.put("shop", shopId);
                    values.put("seq", themeSpecMemberMenu.position);
                    values.put("feature", themeSpecMemberMenu.tabFeature);
                    values.put("name", themeSpecMemberMenu.tabName);
                    values.put("icon_image", themeSpecMemberMenu.inactiveIcon);
                    values.put("active_icon_image", themeSpecMemberMenu.activeIcon);
                    values.put("layout_code", themeSpecMemberMenu.layoutCode);
                    values.put("modify", themeSpecMemberMenu.tabModify);
                    values.put("parameter", themeSpecMemberMenu.tabParameter);
                    db.insert(table_name, null, values);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }

    }

    public static void deleteAllMemberMenus(Context context, int shopId){
        AssetDatabaseHelper helper = new AssetDatabaseHelper(context);
        try {
            helper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase();

        String table_name = "theme_spec_member_menu";
        String where = "shop=?";
        String whereArgs[] = {String.valueOf(shopId)};
        db.delete(table_name, where, whereArgs);

        db.close();
        helper.close();
    }
}
