/*
 * Builds a screen's theme from server JSON: flags, colors and the image file names for the top,
 * tab and content sections, plus menu background settings. fromJson strips file extensions so the
 * names match cached files, and chooses tab and content image URLs based on the device (tablet or
 * not, and the screen's aspect ratio). hasCachedFiles then checks those stripped names against the
 * app's image directory to decide whether the theme's images are already on disk. The fields are
 * public and are set only by fromJson, so an instance is meaningful only after that parse.
 */
package com.garronia.model;

import android.content.Context;
import android.util.Log;

import com.garronia.application.MyApplication;

import java.io.File;

import org.json.JSONObject;

import co.app.util.common.DisplayUtils;

public class ScreenTheme {
	public String uuid;            // uuid
	public int showTitle;       // is_show_title
	public int type;            // type
	public int showIcon;        //is_icon
	public String alias;
	public int showTab;         // is_tab
	public int menuCount;       //num_menus
	public int showMenuText;    // is_show_menu_text
	public int shop;

	//top section
	public String topBackground;
	public String topBackgroundImage;  // bg_image for android
	public String topFontColor;        // font_color
	public String topModify;           // modify


	//tab section
	public String tabBackground;
	public String tabActiveBackground;
	public String tabBackgroundImage;         // tab's background inactive
	public String tabActiveBackgroundImage;   // tab's background active
	public String tabFontColor;               // text color tab
	public String tabActiveFontColor;         // text color active tab
	public String tabModify;                  // modify

	//content section
	public String contentBackground;
	public String contentBackgroundImage;     // content image's background
	public String contentImage;               // image file name
	public String contentImageResolved;       // image picked for the screen ratio
	public String contentTopicColor;          //topic color
	public String contentDetailColor;         //detail color
	public String contentModify;              // modify

	public String menuTitle;

	public String contentTitle;

	public String tabTitle;

	public String topImage;

	public String tabImage;

	public String menuImage;

	public int menuBackgroundActive = 0;
	/**
	 * These defaults stay in place when the JSON lacks the matching key or sets it to null.
	 */
	public String menuBackgroundColor = "000000";
	public double menuBackgroundAlpha = 1;

	/**
	 * Returns null for null input. Sections whose key is missing or null leave their fields null.
	 */
	public static ScreenTheme fromJson(Context context, JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		ScreenTheme screenTheme = new ScreenTheme();
		screenTheme.uuid = jsonObject.optString("uuid");
		screenTheme.showTitle = jsonObject.optInt("is_show_title");
		screenTheme.type = jsonObject.optInt("type");
		screenTheme.showIcon = jsonObject.optInt("is_icon");
		screenTheme.alias = jsonObject.optString("alias");
		screenTheme.showTab = jsonObject.optInt("is_tab");
		screenTheme.menuCount = jsonObject.optInt("num_menus");
		screenTheme.showMenuText = jsonObject.optInt("is_show_menu_text");
		screenTheme.shop = jsonObject.optInt("shop");

		//Top
		if (!jsonObject.isNull("top")) {
			// Everything up to the last dot is kept, so "bar.top.png" becomes "bar.top" and can be
			// compared with the cached file name.
			screenTheme.topBackground = jsonObject.optJSONObject("top").optString("bg");
			if(screenTheme.topBackground!=null && !screenTheme.topBackground.equals("")){
				screenTheme.topBackground = screenTheme.topBackground.substring(0, screenTheme.topBackground.lastIndexOf("."));
			}

			screenTheme.topFontColor = jsonObject.optJSONObject("top").optString("font_color");
			screenTheme.topModify = jsonObject.optJSONObject("top").optString("modify");
			// The Android variant of the top background URL is taken without any screen-size
			// check, unlike the tab and content images.
			screenTheme.topBackgroundImage = jsonObject.optJSONObject("top").optJSONObject("bg_image").optString("android");
		}


		//Tab
		if (!jsonObject.isNull("tab")) {
			// The tab section reads two backgrounds, inactive and active, and strips each one's
			// extension in the same way as the top background.
			screenTheme.tabBackground = jsonObject.optJSONObject("tab").optString("bg");
			if(screenTheme.tabBackground!=null && !screenTheme.tabBackground.equals("")){
				screenTheme.tabBackground = screenTheme.tabBackground.substring(0, screenTheme.tabBackground.lastIndexOf("."));
			}

			screenTheme.tabActiveBackground = jsonObject.optJSONObject("tab").optString("bg_active");
			if(screenTheme.tabActiveBackground!=null && !screenTheme.tabActiveBackground.equals("")){
				screenTheme.tabActiveBackground = screenTheme.tabActiveBackground.substring(0, screenTheme.tabActiveBackground.lastIndexOf("."));
			}
			screenTheme.tabFontColor = jsonObject.optJSONObject("tab").optString("font_color");
			screenTheme.tabActiveFontColor = jsonObject.optJSONObject("tab").optString("font_color_active");
			screenTheme.tabModify = jsonObject.optJSONObject("tab").optString("modify");

			// Tablets get the "retinaTablet" URL and phones get "retina". A URL is read only when
			// the matching background name is non-empty, so an empty name leaves the image field
			// null.
			if(DisplayUtils.isTablet(context)){
				if(!screenTheme.tabBackground.equals("")) {
					screenTheme.tabBackgroundImage = jsonObject.optJSONObject("tab").optJSONObject("bg_image").optString("retinaTablet");
				}

				if(!screenTheme.tabActiveBackground.equals("")) {
					screenTheme.tabActiveBackgroundImage = jsonObject.optJSONObject("tab").optJSONObject("bg_active_image").optString("retinaTablet");
				}
			}else {
				if(!screenTheme.tabBackground.equals("")) {
					screenTheme.tabBackgroundImage = jsonObject.optJSONObject("tab").optJSONObject("bg_image").optString("retina");
				}

				if(!screenTheme.tabActiveBackground.equals("")) {
					screenTheme.tabActiveBackgroundImage = jsonObject.optJSONObject("tab").optJSONObject("bg_active_image").optString("retina");
				}
			}
		}


		//Content
		if (!jsonObject.isNull("content")) {
			// The content background and the content image each keep both forms: the stripped name
			// for the cache check and a separate resolved URL for download.
			screenTheme.contentBackground = jsonObject.optJSONObject("content").optString("bg");
			screenTheme.contentImage = jsonObject.optJSONObject("content").optString("image");
			if(screenTheme.contentBackground!=null && !screenTheme.contentBackground.equals("")){
				screenTheme.contentBackground = screenTheme.contentBackground.substring(0, screenTheme.contentBackground.lastIndexOf("."));
			}

			if(screenTheme.contentImage!=null && !screenTheme.contentImage.equals("")){
				screenTheme.contentImage = screenTheme.contentImage.substring(0, screenTheme.contentImage.lastIndexOf("."));
			}
			screenTheme.contentTopicColor = jsonObject.optJSONObject("content").optString("topic_color");
			screenTheme.contentDetailColor = jsonObject.optJSONObject("content").optString("detail_color");
			screenTheme.contentModify = jsonObject.optJSONObject("content").optString("modify");

			// The content background always uses the "normal" variant, whatever the screen size.
			if(!screenTheme.contentBackground.equals("")) {
				screenTheme.contentBackgroundImage = jsonObject.optJSONObject("content").optJSONObject("bg_image").optString("normal");
			}

			if(!screenTheme.contentImage.equals("")) {
				int screenWidth = DisplayUtils.getScreenWidth(context);
				int screenHeight = DisplayUtils.getScreenHeight(context);
				// Height over width, so portrait screens give values above 1. For example,
				// 1080×1920 gives 1.78 and 800×1280 gives 1.6.
				float screenRatio = (screenHeight * 1.0f) / (screenWidth * 1.0f);

				// pick the image variant that fits the screen's height/width ratio
				if (screenRatio < 1.33333f || screenRatio < 1.5f && screenRatio <= 1.41665f) {
					Log.i("TAG_DEBUG", "RETINA_TABLET");
					screenTheme.contentImageResolved = jsonObject.optJSONObject("content").optJSONObject("image_image").optString("retinaTablet");
				} else if (screenRatio < 1.5f || screenRatio < 1.6f && screenRatio <= 1.55f) {
					Log.i("TAG_DEBUG", "RETINA");
					screenTheme.contentImageResolved = jsonObject.optJSONObject("content").optJSONObject("image_image").optString("retina");
				} else if (screenRatio < 1.6f || screenRatio < 1.775f && screenRatio <= 1.6875f) {
					Log.i("TAG_DEBUG", "ANDROID");
					screenTheme.contentImageResolved = jsonObject.optJSONObject("content").optJSONObject("image_image").optString("android");
				} else if (screenRatio < 1.775f) {
					Log.i("TAG_DEBUG", "IPHONE5");
					screenTheme.contentImageResolved = jsonObject.optJSONObject("content").optJSONObject("image_image").optString("iphone5");
				} else if (screenRatio < 2.3f && jsonObject.optJSONObject("content").optJSONObject("image_image").has("iphoneX")) {
					screenTheme.contentImageResolved = jsonObject.optJSONObject("content").optJSONObject("image_image").optString("iphoneX");
				} else {
					Log.i("TAG_DEBUG", "IPHONE5");
					screenTheme.contentImageResolved = jsonObject.optJSONObject("content").optJSONObject("image_image").optString("iphone5");
				}
			}

		}


		// isNull is also true for missing keys, so the field defaults survive both cases.
		if (!jsonObject.isNull("menu_background_active")) {
			screenTheme.menuBackgroundActive = jsonObject.optInt("menu_background_active");
		}

		if (!jsonObject.isNull("menu_background_color")) {
			screenTheme.menuBackgroundColor = jsonObject.optString("menu_background_color");
		}

		if (!jsonObject.isNull("menu_background_alpha")) {
			screenTheme.menuBackgroundAlpha = jsonObject.optDouble("menu_background_alpha");
		}


		return screenTheme;
	}


	/**
	 * Every check runs even after an earlier one fails, and the result is true only if every
	 * checked file exists. The stripped names from fromJson are looked up directly under the app's
	 * image directory.
	 */
	public static boolean hasCachedFiles(Context context, ScreenTheme screenTheme) {
		MyApplication app = (MyApplication) context.getApplicationContext();
		boolean result = true;
		if(!new File(app.imageDirectory + File.separator + screenTheme.topBackground).exists()) {
			result = false;
		}
		if(!new File(app.imageDirectory + File.separator + screenTheme.tabBackground).exists()) {
			result = false;
		}
		if(!new File(app.imageDirectory + File.separator + screenTheme.tabActiveBackground).exists()) {
			result = false;
		}
		if(!new File(app.imageDirectory + File.separator + screenTheme.contentBackground).exists()) {
			result = false;
		}
		// The content image is required only for theme types above 1, so types 0 and 1 pass
		// without it.
		if (screenTheme.type>1){
			if(!new File(app.imageDirectory + File.separator + screenTheme.contentImage).exists()){
				result = false;
			}
		}

		return result;
	}

}
