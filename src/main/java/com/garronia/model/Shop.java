/*
 * Holds the shop's settings row and loads the shop's whole configuration in one call.
 * fetchShopConfig posts the shop id through ShopRequest without the member token, then parses the
 * reply's "data" into the shop row, a ScreenTheme and two TabItem lists, and hands all of them to
 * one callback. fromJson only copies columns into fields, so the defaults for missing keys come
 * from the org.json opt getters.
 */
package com.garronia.model;

import android.content.Context;


import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The shop row (table shop): its settings, contact data and payment options. */
public class Shop {
    public int id;
    public String name;
    public String detail;
    public String logo;
    public String themeModify;
    public String logoApp;
    public String email;
    public String telephone;
    public String currency;
    public int couponUsing;
    public String couponPasscode;
    public int contactShow;
    public String contactLabel;
    public String infoScannerLabel;
    public int isWhiteLabel;
    public int enableHtmlDetail;
    public int enableCart;
    public int canSaveImage;
    public int isRadioLockscreenSupported;
    public int enableCoupon;
    public int version;
    public int webNavigatorShow;
    public int enableMemberRegister;
    public int analyticConfigurationFile;
    public int stockType;
    public int showProductCode;
    public String currencyCode;
    public int paypalEnable;
    public int moneyTransferEnable;
    public double paypalFeeRate;
    public double paypalFeeConstant;
    public String paypalClientId;
    public double paypalMinimumAmountAccepted;
    public int howtoPaymentEnable;
    public int shoppingOrderOnly;
    public int enableGpsLocation;
    public int useDetailPaging;
    public String memberFields;
    public int enableCode;
    public int allowUserFillinCode;
    public int enableBirthday;
    public int enableGender;
    public int enablePoint;
    public int paypalEnableCredit;
    public String appLang;
    public int enableTelephone;
    public int telephoneRequired;
    public int enableFacebookLogin;
    public int enableFacebookRegisterField;
    public int enableLoginPageAsFirstPage;
    public int enableLoginPageSkip;
    public int omiseEnable;
    public double omiseFeeRate;
    public double omiseFeeConstant;
    public String omisePkey;
    public double omiseMinimumAmountAccepted;
    public String paypalEmail;
    public int enableQuotation;
    public String uuid;
    public int enableOpenLinkExternal;
    public String letzqApiKey;
    public String letzqThemeColor;
    public String letzqThemeTextColor;
    public String letzqTitleColor;
    public String fontFamily;

    /** The shop row from the backend's JSON, keyed by the table's column names. */
    public static Shop fromJson(JSONObject json) {
        // Null input returns null rather than a shop with default fields.
        if (json == null) {
            return null;
        }
        // Each field is filled from one column, so a column missing from the JSON still leaves its
        // field set, to 0, 0.0 or an empty string.
        Shop shop = new Shop();
        // optInt returns 0 for a missing or non-numeric key and coerces numeric strings, so "1"
        // becomes 1 and "2.7" becomes 2.
        shop.id = json.optInt("id");
        // optString returns an empty string for a missing key, so string fields are never null
        // after parsing.
        shop.name = json.optString("name");
        shop.detail = json.optString("detail");
        shop.logo = json.optString("logo");
        shop.themeModify = json.optString("theme_modify");
        shop.logoApp = json.optString("logo_app");
        shop.email = json.optString("email");
        shop.telephone = json.optString("telephone");
        shop.currency = json.optString("currency");
        shop.couponUsing = json.optInt("coupon_using");
        shop.couponPasscode = json.optString("coupon_passcode");
        shop.contactShow = json.optInt("contact_show");
        shop.contactLabel = json.optString("contact_label");
        shop.infoScannerLabel = json.optString("info_scanner_label");
        shop.isWhiteLabel = json.optInt("is_white_label");
        shop.enableHtmlDetail = json.optInt("enable_html_detail");
        shop.enableCart = json.optInt("enable_cart");
        shop.canSaveImage = json.optInt("can_save_image");
        shop.isRadioLockscreenSupported = json.optInt("is_radio_lockscreen_supported");
        shop.enableCoupon = json.optInt("enable_coupon");
        shop.version = json.optInt("version");
        shop.webNavigatorShow = json.optInt("web_navigator_show");
        shop.enableMemberRegister = json.optInt("enable_member_register");
        shop.analyticConfigurationFile = json.optInt("analytic_configuration_file");
        shop.stockType = json.optInt("stock_type");
        shop.showProductCode = json.optInt("show_product_code");
        shop.currencyCode = json.optString("currency_code");
        shop.paypalEnable = json.optInt("paypal_enable");
        shop.moneyTransferEnable = json.optInt("money_transfer_enable");
        // Fee and minimum amounts pass a fallback of 0, so a missing key reads as 0.0 instead of
        // optDouble's NaN.
        shop.paypalFeeRate = json.optDouble("paypal_fee_rate", 0);
        shop.paypalFeeConstant = json.optDouble("paypal_fee_constant", 0);
        shop.paypalClientId = json.optString("paypal_client_id");
        shop.paypalMinimumAmountAccepted = json.optDouble("paypal_minimum_amount_accepted", 0);
        shop.howtoPaymentEnable = json.optInt("howto_payment_enable");
        shop.shoppingOrderOnly = json.optInt("shopping_order_only");
        shop.enableGpsLocation = json.optInt("enable_gps_location");
        shop.useDetailPaging = json.optInt("use_detail_paging");
        // Kept as the raw string the backend sends; nothing here splits or parses it.
        shop.memberFields = json.optString("member_fields");
        shop.enableCode = json.optInt("enable_code");
        shop.allowUserFillinCode = json.optInt("allow_user_fillin_code");
        shop.enableBirthday = json.optInt("enable_birthday");
        shop.enableGender = json.optInt("enable_gender");
        shop.enablePoint = json.optInt("enable_point");
        shop.paypalEnableCredit = json.optInt("paypal_enable_credit");
        shop.appLang = json.optString("app_lang");
        shop.enableTelephone = json.optInt("enable_telephone");
        shop.telephoneRequired = json.optInt("telephone_required");
        shop.enableFacebookLogin = json.optInt("enable_facebook_login");
        shop.enableFacebookRegisterField = json.optInt("enable_facebook_register_field");
        shop.enableLoginPageAsFirstPage = json.optInt("enable_login_page_as_first_page");
        shop.enableLoginPageSkip = json.optInt("enable_login_page_skip");
        shop.omiseEnable = json.optInt("omise_enable");
        // These amounts use the same 0 fallback as the other amounts above.
        shop.omiseFeeRate = json.optDouble("omise_fee_rate", 0);
        shop.omiseFeeConstant = json.optDouble("omise_fee_constant", 0);
        shop.omisePkey = json.optString("omise_pkey");
        shop.omiseMinimumAmountAccepted = json.optDouble("omise_minimum_amount_accepted", 0);
        shop.paypalEmail = json.optString("paypal_email");
        shop.enableQuotation = json.optInt("enable_quotation");
        shop.uuid = json.optString("uuid");
        shop.enableOpenLinkExternal = json.optInt("enable_open_link_external");
        shop.letzqApiKey = json.optString("letzq_api_key");
        shop.letzqThemeColor = json.optString("letzq_theme_color");
        shop.letzqThemeTextColor = json.optString("letzq_theme_text_color");
        shop.letzqTitleColor = json.optString("letzq_title_color");
        shop.fontFamily = json.optString("font_family");
        // The result keeps no reference to json; every value has been copied into a field.
        return shop;
    }

    /**
     * Receives all four parsed parts at once; on success error is null.
     */
    public interface ShopConfigCallback {
        public void onResult(Shop shop, ScreenTheme theme, List<TabItem> menuItems, List<TabItem> memberMenus, ApiError error);
    }

    /**
     * Posts the shop id to getShopConfig: the shop row, its theme, its menu and its member menu,
     * parsed with their models' parsers. On failure only error is set.
     */
    public static void fetchShopConfig(final Context context, int shopId, String tag, final ShopConfigCallback callback) {
        // A fresh map for each call, because ShopRequest keeps this map as the request's form
        // parameters.
        Map<String, String> params = new HashMap<String, String>();
        // The id travels as text, so shop 7 becomes "7".
        params.put("shop", String.valueOf(shopId));
        // false means this is not a member call, so it uses the application's token and works
        // before anyone signs in.
        ShopRequest.post(context, "getShopConfig", params, false, tag, new ShopRequest.Reply() {
            @Override
            public void onReply(JSONObject json, ApiError error) throws JSONException {
                // On failure all four results are null and only the error is set; the return keeps
                // the parsing below from running on the null json of a failed reply.
                if (error != null) {
                    callback.onResult(null, null, null, null, error);
                    return;
                }
                // getJSONObject throws on a missing "data", "theme" or "shop". ShopRequest catches
                // that JSONException and calls this Reply again with the parse error. Because the
                // throw happens while the arguments are being built, callback.onResult is still
                // called only once.
                JSONObject jData = json.getJSONObject("data");
                // The theme is parsed before the menus because both TabItem lists are built with
                // its showMenuText and type.
                ScreenTheme theme = ScreenTheme.fromJson(context, jData.getJSONObject("theme"));
                // The menus use optJSONArray, so a missing "menu" or "member_menu" passes null to
                // TabItem.fromJsonArray instead of failing the whole call as a missing shop or
                // theme object does.
                callback.onResult(Shop.fromJson(jData.getJSONObject("shop")), theme,
                        TabItem.fromJsonArray(context, jData.optJSONArray("menu"), 0, theme.showMenuText, theme.type, false),
                        TabItem.fromJsonArray(context, jData.optJSONArray("member_menu"), 0, theme.showMenuText, theme.type, false), null);
            }
        });
    }
}
