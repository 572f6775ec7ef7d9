/*
 * Loads and stores the single shop row keyed by id, and mirrors three of its feature flags onto
 * the MyApplication instance. loadShop maps a SELECT * row into a Shop by column position.
 * saveShop calls loadShop to choose between update and insert, writes every field, and then calls
 * loadShop again so the application flags match what was just written. Each call prepares and
 * opens its own AssetDatabaseHelper and closes the database and the helper in finally, so the
 * nested loadShop calls never overlap with the connection saveShop opens.
 */
package com.garronia.shopdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garronia.application.MyApplication;
import com.garronia.helper.AssetDatabaseHelper;
import com.garronia.model.Shop;

import java.io.IOException;

public class ShopRepository {

    /**
     * Returns null when the database cannot be prepared, when no row matches shopId, or when a
     * SQLException is raised before the object is built. Has a side effect: copies three flags
     * onto the application object.
     */
    public static Shop loadShop(Context context, int shopId){
        // A new helper is created on every call, so nothing opened here outlives the method.
        AssetDatabaseHelper helper = new AssetDatabaseHelper(context);
        Shop shop = null;
        try {
            helper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return  null;
        }
        SQLiteDatabase db  = helper.getReadableDatabase();
        try {
            // SELECT * ties every index below to the physical column order of the shop table, so a
            // new or reordered column shifts every later index. shop.id is filled from the
            // argument, not from the cursor. For shopId 12 the filter reads id = '12'.
            String query = "SELECT * FROM shop WHERE id = '" + String.valueOf(shopId) + "'";
            Cursor cursor = db.rawQuery(query, null);
            // Only the first matching row is mapped. If no row has this id, shop stays null and
            // the application flags keep whatever values they held before the call.
            if (cursor.getCount() > 0) {
                shop = new Shop();
                cursor.moveToFirst();
                shop.id = shopId;
                shop.name = cursor.getString(1);
                shop.detail = cursor.getString(2);
                shop.logo = cursor.getString(3);
                shop.themeModify = cursor.getString(5);
                shop.logoApp = cursor.getString(6);
                shop.email = cursor.getString(7);
                shop.telephone = cursor.getString(8);
                shop.currency = cursor.getString(9);
                // Flag and count columns are read with getInt, and text columns with getString.
                // Each index must agree with the column saveShop writes under the matching name.
                shop.couponUsing = cursor.getInt(10);
                shop.couponPasscode = cursor.getString(11);
                shop.contactShow = cursor.getInt(12);
                shop.contactLabel = cursor.getString(13);
                shop.infoScannerLabel = cursor.getString(14);
                shop.isWhiteLabel = cursor.getInt(15);
                shop.enableHtmlDetail = cursor.getInt(16);
                shop.enableCart = cursor.getInt(17);
                shop.canSaveImage = cursor.getInt(18);
                shop.isRadioLockscreenSupported = cursor.getInt(19);
                shop.enableCoupon = cursor.getInt(20);
                shop.version = cursor.getInt(21);
                shop.webNavigatorShow = cursor.getInt(22);
                shop.enableMemberRegister = cursor.getInt(23);
                shop.analyticConfigurationFile= cursor.getInt(24);
                shop.stockType  = cursor.getInt(25);
                shop.showProductCode = cursor.getInt(26);
                shop.currencyCode = cursor.getString(27);
                shop.paypalEnable = cursor.getInt(28);
                shop.moneyTransferEnable = cursor.getInt(29);
                // Fee rates, fee constants and minimum amounts are read with getDouble. saveShop
                // writes them back as decimal strings, so 0.034 is passed as "0.034".
                shop.paypalFeeRate = cursor.getDouble(30);
                shop.paypalFeeConstant = cursor.getDouble(31);
                shop.paypalClientId = cursor.getString(32);
                shop.paypalMinimumAmountAccepted = cursor.getDouble(33);
                shop.howtoPaymentEnable = cursor.getInt(34);
                shop.shoppingOrderOnly = cursor.getInt(35);
                shop.enableGpsLocation = cursor.getInt(36);
                shop.useDetailPaging = cursor.getInt(37);
                shop.memberFields = cursor.getString(38);
                shop.enableCode = cursor.getInt(39);
                shop.allowUserFillinCode = cursor.getInt(40);
                shop.enableBirthday = cursor.getInt(41);
                shop.enableGender = cursor.getInt(42);
                shop.enablePoint = cursor.getInt(43);
                shop.paypalEnableCredit = cursor.getInt(44);
                shop.appLang = cursor.getString(45);
                shop.enableTelephone = cursor.getInt(46);
                shop.telephoneRequired = cursor.getInt(47);
                shop.enableFacebookLogin = cursor.getInt(48);
                shop.enableFacebookRegisterField = cursor.getInt(49);
                shop.enableLoginPageAsFirstPage = cursor.getInt(50);
                shop.enableLoginPageSkip = cursor.getInt(51);

                // Indices 52 to 65 continue the same positional mapping. A field added to saveShop
                // must also be read here at the table position of its column.
                shop.omiseEnable = cursor.getInt(52);
                shop.omiseFeeRate = cursor.getDouble(53);
                shop.omiseFeeConstant = cursor.getDouble(54);
                shop.omisePkey = cursor.getString(55);
                shop.omiseMinimumAmountAccepted = cursor.getDouble(56);
                shop.paypalEmail = cursor.getString(57);
                shop.enableQuotation = cursor.getInt(58);
                shop.uuid = cursor.getString(59);
                shop.enableOpenLinkExternal = cursor.getInt(60);
                shop.letzqApiKey = cursor.getString(61);
                shop.letzqThemeColor = cursor.getString(62);
                shop.letzqThemeTextColor = cursor.getString(63);
                shop.letzqTitleColor = cursor.getString(64);
                shop.fontFamily = cursor.getString(65);

                // The application context must be a MyApplication, or the cast throws
                // ClassCastException. That exception is not a SQLException, so it leaves the
                // method, although finally still closes the database and the helper.
                MyApplication application = (MyApplication) context.getApplicationContext();
                // Only the stored value 1 turns a flag on, so 0, 2 and -1 all give false. For
                // example, enable_coupon 1 sets enableCoupon to true, while enable_coupon 2 sets
                // it to false.
                application.enableHtmlDetail = (shop.enableHtmlDetail == 1);
                application.enableCoupon = (shop.enableCoupon == 1);
                application.enablePoint = (shop.enablePoint == 1);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and after a caught SQLException alike, so the database and the
            // helper are closed before the shop, which may be null, is returned.
            db.close();
            helper.close();
        }
        return shop;
    }
    /**
     * st must be non-null. Upserts the shop row whose id is st.id: an existing row is updated in
     * place, otherwise a new row is inserted carrying that id.
     */
    public static void saveShop(Context context, Shop st) {
        // Besides testing for a row, this call copies the flags of the row as stored before the
        // save onto the application. The reload at the end replaces them with the saved values.
        // Any null result, including one caused by a failed prepareDatabase inside loadShop, leads
        // to the insert branch.
        boolean isExist = (loadShop(context, st.id) !=null);

        AssetDatabaseHelper helper = new AssetDatabaseHelper(context);
        try {
            // loadShop has already closed its own helper, so a fresh one is prepared here. If this
            // fails, the method returns before writing anything and before the final reload, so
            // the application keeps the flags set by the existence check.
            helper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            if(isExist){
                // The update branch writes every column except id, which stays the key in the
                // where clause. The insert branch writes the same columns plus id. A new field
                // therefore has to be added to both branches and read in loadShop at its column
                // position.
                ContentValues values = new ContentValues();
                values.put("name", st.name);
                values.put("detail", st.detail);
                values.put("logo", st.logo);
                values.put("theme_modify", st.themeModify);
                values.put("logo_app", st.logoApp);
                values.put("email", st.email);
                values.put("telephone", st.telephone);
                values.put("currency", st.currency);
                // coupon_using is put as an int. Most other integer flags pass through
                // String.valueOf, so a contactShow of 1 is passed as the string "1".
                values.put("coupon_using", st.couponUsing);
                values.put("coupon_passcode", st.couponPasscode);
                values.put("contact_show", String.valueOf(st.contactShow));
                values.put("contact_label", st.contactLabel);
                values.put("info_scanner_label", st.infoScannerLabel);
                values.put("is_white_label", String.valueOf(st.isWhiteLabel));
                values.put("enable_html_detail", String.valueOf(st.enableHtmlDetail));
                values.put("enable_cart", String.valueOf(st.enableCart));
                values.put("enable_quotation", String.valueOf(st.enableQuotation));
                values.put("enable_coupon", String.valueOf(st.enableCoupon));
                values.put("can_save_image", String.valueOf(st.canSaveImage));
                values.put("is_radio_lockscreen_supported", String.valueOf(st.isRadioLockscreenSupported));
                values.put("version", String.valueOf(st.version));
                values.put("web_navigator_show", String.valueOf(st.webNavigatorShow));
                values.put("enable_member_register", String.valueOf(st.enableMemberRegister));
                values.put("analytic_configuration_file", String.valueOf(st.analyticConfigurationFile));
                values.put("stock_type", String.valueOf(st.stockType));
                values.put("show_product_code", String.valueOf(st.showProductCode));
                values.put("currency_code", st.currencyCode);
                values.put("paypal_enable", String.valueOf(st.paypalEnable));
                values.put("money_transfer_enable", String.valueOf(st.moneyTransferEnable));
                // Double fields go through String.valueOf, so a fee rate of 0.039 is passed as
                // "0.039" and a whole amount such as 10.0 as "10.0".
                values.put("paypal_fee_rate", String.valueOf(st.paypalFeeRate));
                values.put("paypal_fee_constant", String.valueOf(st.paypalFeeConstant));
                values.put("paypal_client_id", st.paypalClientId);
                values.put("paypal_email", st.paypalEmail);
                values.put("paypal_minimum_amount_accepted", String.valueOf(st.paypalMinimumAmountAccepted));
                values.put("howto_payment_enable", String.valueOf(st.howtoPaymentEnable));
                values.put("shopping_order_only", String.valueOf(st.shoppingOrderOnly));
                values.put("enable_gps_location", String.valueOf(st.enableGpsLocation));
                values.put("use_detail_paging", String.valueOf(st.useDetailPaging));
                values.put("member_fields", st.memberFields);
                values.put("enable_code", String.valueOf(st.enableCode));
                values.put("allow_user_fillin_code", String.valueOf(st.allowUserFillinCode));
                values.put("enable_birthday", String.valueOf(st.enableBirthday));
                values.put("enable_gender", String.valueOf(st.enableGender));
                values.put("enable_point", String.valueOf(st.enablePoint));
                values.put("paypal_enable_credit", String.valueOf(st.paypalEnableCredit));
                values.put("app_lang", st.appLang);
                values.put("enable_telephone", String.valueOf(st.enableTelephone));
                values.put("telephone_required", String.valueOf(st.telephoneRequired));
                values.put("enable_facebook_login", String.valueOf(st.enableFacebookLogin));
                values.put("enable_facebook_register_field", String.valueOf(st.enableFacebookRegisterField));
                values.put("enable_login_page_as_first_page", String.valueOf(st.enableLoginPageAsFirstPage));
                values.put("enable_login_page_skip", String.valueOf(st.enableLoginPageSkip));

                values.put("omise_enable", String.valueOf(st.omiseEnable));
                values.put("omise_fee_rate", String.valueOf(st.omiseFeeRate));
                values.put("omise_fee_constant", String.valueOf(st.omiseFeeConstant));
                values.put("omise_pkey", st.omisePkey);
                values.put("omise_minimum_amount_accepted", String.valueOf(st.omiseMinimumAmountAccepted));
                values.put("enable_open_link_external", String.valueOf(st.enableOpenLinkExternal));

                values.put("letzq_api_key", st.letzqApiKey);
                values.put("letzq_theme_color", st.letzqThemeColor);
                values.put("letzq_theme_text_color", st.letzqThemeTextColor);
                values.put("letzq_title_color", st.letzqTitleColor);

                values.put("font_family", st.fontFamily);
                values.put("uuid", st.uuid);

                String where = "id=?";
                String[] whereArgs = {String.valueOf(st.id)};
                // Only the row whose id equals st.id changes. If that row no longer exists at this
                // point, zero rows match and nothing is written.
                db.update("shop", values, where, whereArgs);
            } else {
                ContentValues values = new ContentValues();
                // id is written explicitly from st.id, so the new row carries the key that
                // loadShop and the update branch filter on.
                values.put("id", st.id);
                values.put("name", st.name);
                values.put("detail", st.detail);
                values.put("logo", st.logo);
                values.put("theme_modify", st.themeModify);
                values.put("logo_app", st.logoApp);
                values.put("email", st.email);
                values.put("telephone", st.telephone);
                values.put("currency", st.currency);
                values.put("coupon_using", st.couponUsing);
                values.put("coupon_passcode", st.couponPasscode);
                values.put("contact_show", String.valueOf(st.contactShow));
                values.put("contact_label", st.contactLabel);
                values.put("info_scanner_label", st.infoScannerLabel);
                values.put("is_white_label", String.valueOf(st.isWhiteLabel));
                values.put("enable_html_detail", String.valueOf(st.enableHtmlDetail));
                values.put("enable_coupon", String.valueOf(st.enableCoupon));
                values.put("enable_cart", String.valueOf(st.enableCart));
                values.put("enable_quotation", String.valueOf(st.enableQuotation));
                values.put("can_save_image", String.valueOf(st.canSaveImage));
                values.put("is_radio_lockscreen_supported", String.valueOf(st.isRadioLockscreenSupported));
                values.put("version", String.valueOf(st.version));
                values.put("web_navigator_show", String.valueOf(st.webNavigatorShow));
                values.put("enable_member_register", String.valueOf(st.enableMemberRegister));
                values.put("analytic_configuration_file", String.valueOf(st.analyticConfigurationFile));
                values.put("stock_type", String.valueOf(st.stockType));
                values.put("show_product_code", String.valueOf(st.showProductCode));
                values.put("currency_code", st.currencyCode);
                values.put("paypal_enable", String.valueOf(st.paypalEnable));
                values.put("money_transfer_enable", String.valueOf(st.moneyTransferEnable));
                values.put("paypal_fee_rate", String.valueOf(st.paypalFeeRate));
                values.put("paypal_fee_constant", String.valueOf(st.paypalFeeConstant));
                values.put("paypal_client_id", st.paypalClientId);
                values.put("paypal_email", st.paypalEmail);
                values.put("paypal_minimum_amount_accepted", String.valueOf(st.paypalMinimumAmountAccepted));
                values.put("howto_payment_enable", String.valueOf(st.howtoPaymentEnable));
                values.put("shopping_order_only", String.valueOf(st.shoppingOrderOnly));
                values.put("enable_gps_location", String.valueOf(st.enableGpsLocation));
                values.put("use_detail_paging", String.valueOf(st.useDetailPaging));
                values.put("member_fields", st.memberFields);
                values.put("enable_code", String.valueOf(st.enableCode));
                values.put("allow_user_fillin_code", String.valueOf(st.allowUserFillinCode));
                values.put("enable_birthday", String.valueOf(st.enableBirthday));
                values.put("enable_gender", String.valueOf(st.enableGender));
                values.put("enable_point", String.valueOf(st.enablePoint));
                values.put("paypal_enable_credit", String.valueOf(st.paypalEnableCredit));
                values.put("app_lang", st.appLang);
                values.put("enable_telephone", String.valueOf(st.enableTelephone));
                values.put("telephone_required", String.valueOf(st.telephoneRequired));
                values.put("enable_facebook_login", String.valueOf(st.enableFacebookLogin));
                values.put("enable_facebook_register_field", String.valueOf(st.enableFacebookRegisterField));
                values.put("enable_login_page_as_first_page", String.valueOf(st.enableLoginPageAsFirstPage));
                values.put("enable_login_page_skip", String.valueOf(st.enableLoginPageSkip));

                values.put("omise_enable", String.valueOf(st.omiseEnable));
                values.put("omise_fee_rate", String.valueOf(st.omiseFeeRate));
                values.put("omise_fee_constant", String.valueOf(st.omiseFeeConstant));
                values.put("omise_pkey", st.omisePkey);
                values.put("omise_minimum_amount_accepted", String.valueOf(st.omiseMinimumAmountAccepted));
                values.put("enable_open_link_external", String.valueOf(st.enableOpenLinkExternal));

                values.put("letzq_api_key", st.letzqApiKey);
                values.put("letzq_theme_color", st.letzqThemeColor);
                values.put("letzq_theme_text_color", st.letzqThemeTextColor);
                values.put("letzq_title_color", st.letzqTitleColor);

                values.put("font_family", st.fontFamily);
                values.put("uuid", st.uuid);

                // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, so
                // such a failure does not reach the catch below.
                db.insert("shop", null, values);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();

        }

        // Reloading refreshes the application-wide feature flags.
        loadShop(context, st.id);
    }
}
