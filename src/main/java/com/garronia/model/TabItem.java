/*
 * Parses one tab or sub-menu entry from server JSON and chooses its icon image URL from the
 * display density and the tab settings. fromJsonArray gives items 1-based positions, and
 * allIconsExist checks the stripped icon names against the app's image directory. TabGroup sets
 * groupName after parsing. All fields are parcelled, groupName included.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garronia.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabItem implements Parcelable {

	public String uuid;
	public String tabName;
	public String layoutCode;
	public String tabParameter;
	public int tabFeature;

	public int shop;
	public String iconImage;
	public String inactiveIcon;
	public String activeIcon;
	public String extraImage;
	public String tabModify;


	/**
	 * Left null by fromJson and filled in by TabGroup.parseGroups.
	 */
	public String groupName;

	/**
	 * 1-based index within the source array, assigned by fromJsonArray.
	 */
	public int position;


	/**
	 * Returns null only for null input. When the inactive icon name is empty, the method returns
	 * early with iconImage left null.
	 */
	public static TabItem fromJson(Context context, JSONObject jsonObject, int user, int position, int showText, int tabType, boolean isHasSub) {
		if (jsonObject == null) {
			return null;
		}
		TabItem tabItem = new TabItem();
		tabItem.uuid = jsonObject.optString("uuid");
		tabItem.shop = jsonObject.optInt("shop");
		tabItem.position = position;
		tabItem.tabFeature = jsonObject.optInt("tab_feature");
		tabItem.tabName = jsonObject.optString("tab_name");
		tabItem.tabModify = jsonObject.optString("tab_modify");
		tabItem.inactiveIcon = jsonObject.optString("tab_inactive_icon_image");
		tabItem.activeIcon = jsonObject.optString("tab_active_icon_image");
		if(tabItem.inactiveIcon!=null && !tabItem.inactiveIcon.equals("")) {
			// Cuts at one character before the last dot, so "tab1.png" becomes "tab". Only the
			// inactive icon is trimmed; the active icon keeps its full name.
			tabItem.inactiveIcon = tabItem.inactiveIcon.substring(0, tabItem.inactiveIcon.lastIndexOf(".") - 1);
		}
		tabItem.tabParameter = jsonObject.optString("tab_parameter");
		// Keeps the text before the first colon, so "grid:2" becomes "grid", and a value with no
		// colon is kept whole.
		tabItem.layoutCode = jsonObject.optString("layout_code").split(":")[0];
		//Device Density
		float density       = context.getResources().getDisplayMetrics().density;

		// The outcome in short: tabType 2 always gives "square120". Otherwise, text with sub-menus
		// gives "retina" on densities above 1 and "normal" below, and all other cases give
		// "square120" above 1 and "square90" otherwise.
		if (showText == 1 && isHasSub) {
			if (density > 1.0) {
				if (tabType == 2) {
					if(!tabItem.inactiveIcon.equals("")) {
						tabItem.iconImage = jsonObject.optJSONObject("inactive_image").optString("square120");
					}else{
						return tabItem;
					}
				} else {
					if(!tabItem.inactiveIcon.equals("")) {
						tabItem.iconImage = jsonObject.optJSONObject("inactive_image").optString("retina");
					}else{
						return tabItem;
					}
				}
			} else {
				if (tabType == 2) {
					if(!tabItem.inactiveIcon.equals("")) {
						tabItem.iconImage = jsonObject.optJSONObject("inactive_image").optString("square120");
					}else{
						return tabItem;
					}
				} else {

					if(!tabItem.inactiveIcon.equals("")) {
						tabItem.iconImage = jsonObject.optJSONObject("inactive_image").optString("normal");
					}else{
						return tabItem;
					}
				}
			}
		} else {
			if (density > 1.0) {
				if(!tabItem.inactiveIcon.equals("")) {
					tabItem.iconImage = jsonObject.optJSONObject("inactive_image").optString("square120");
				}else{
					return tabItem;
				}
			} else {
				if (tabType == 2) {
					if(!tabItem.inactiveIcon.equals("")) {
						tabItem.iconImage = jsonObject.optJSONObject("inactive_image").optString("square120");
					}else{
						return tabItem;
					}
				} else {
					if(!tabItem.inactiveIcon.equals("")) {
						tabItem.iconImage = jsonObject.optJSONObject("inactive_image").optString("square90");
					}else{
						return tabItem;
					}
				}
			}
		}
		return tabItem;
	}

	public static List<TabItem> fromJsonArray(Context context, JSONArray jsonArray, int user, int showText, int tabType, boolean isHasSub) {
		List<TabItem> subMenus = new ArrayList<>();
		if(jsonArray==null){
			return subMenus;
		}
		for (int i = 0, size = jsonArray.length(); i < size; i++) {
			// Entries that are not JSON objects are skipped, but positions still follow the array
			// index, so the positions can have gaps.
			TabItem item = fromJson(context, jsonArray.optJSONObject(i), user, i + 1, showText, tabType, isHasSub);
			if (item != null) {
				subMenus.add(item);
			}
		}

		return subMenus;
	}

	/**
	 * An empty list returns true. Once any icon file is missing the result stays false, even
	 * though later items are still checked.
	 */
	public static boolean allIconsExist(Context context, List<TabItem> subMenus){
		MyApplication app = (MyApplication) context.getApplicationContext();
		boolean result = true;
		int total = subMenus.size();
		for(int i = 0; i < total; i++ ) {
			TabItem item = subMenus.get(i);

			if(result && new File( app.imageDirectory + File.separator + item.inactiveIcon).exists() ) {
				result = true;

			}else {
				result = false;

			}

			if(new File( app.imageDirectory + File.separator + item.inactiveIcon).exists() ){
			}

		}
		return result;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// This order must match the Parcel constructor exactly, since fields are read back by
		// position, not by name.
		parcel.writeString(uuid);
		parcel.writeInt(shop);
		parcel.writeInt(position);
		parcel.writeString(tabName);
		parcel.writeString(inactiveIcon);
		parcel.writeString(activeIcon);
		parcel.writeString(iconImage);
		parcel.writeString(extraImage);
		parcel.writeString(layoutCode);
		parcel.writeString(tabModify);
		parcel.writeString(tabParameter);
		parcel.writeInt(tabFeature);
		parcel.writeString(groupName);
	}

	public static final Parcelable.Creator<TabItem> CREATOR = new Parcelable.Creator<TabItem>()
	{
		@Override
		public TabItem createFromParcel(Parcel parcel)
		{
			return new TabItem(parcel);

		}

		@Override
		public TabItem[] newArray(int size)
		{
			return new TabItem[size];
		}
	};

	public TabItem(Parcel parcel) {
		uuid = parcel.readString();
		shop = parcel.readInt();
		position = parcel.readInt();
		tabName = parcel.readString();
		inactiveIcon = parcel.readString();
		activeIcon = parcel.readString();
		iconImage = parcel.readString();
		extraImage = parcel.readString();
		layoutCode = parcel.readString();
		tabModify = parcel.readString();
		tabParameter = parcel.readString();
		tabFeature = parcel.readInt();
		groupName = parcel.readString();
	}

	public TabItem() {

	}
}
