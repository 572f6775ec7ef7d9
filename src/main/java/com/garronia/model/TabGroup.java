/*
 * Groups tab items under named sections taken from a JSON object whose keys are group names and
 * whose values are arrays of tab entries. parseGroups builds one group per key using
 * TabItem.fromJsonArray and stamps the key onto each item. Groups are parcelled along with their
 * typed list of TabItem.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabGroup implements Parcelable {

	public String name;
	/**
	 * Initialized here so the Parcel constructor can read directly into it.
	 */
	public List<TabItem> tabs = new ArrayList<>();


	/**
	 * The display settings are passed through unchanged to TabItem parsing. A key whose value is
	 * not an array produces a group with no tabs, not a skipped group.
	 */
	public static List<TabGroup> parseGroups(Context context, JSONObject json, int user, int showText, int tabType, boolean isHasSub) {
		List<TabGroup> tabGroups = new ArrayList<>();
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			JSONArray jsonArray = json.optJSONArray(key);
			TabGroup group = new TabGroup();
			group.name = key;
			group.tabs = TabItem.fromJsonArray(context, jsonArray, user, showText, tabType, isHasSub);

			for(int i = 0; i < group.tabs.size(); i++) {
				// Each item records its group so it keeps that grouping after it is parcelled or
				// used on its own.
				group.tabs.get(i).groupName = key;
			}

			tabGroups.add(group);
		}
		return tabGroups;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(name);
		parcel.writeTypedList(tabs);
	}

	public static final Parcelable.Creator<TabGroup> CREATOR = new Parcelable.Creator<TabGroup>()
	{
		@Override
		public TabGroup createFromParcel(Parcel parcel)
		{
			return new TabGroup(parcel);

		}

		@Override
		public TabGroup[] newArray(int size)
		{
			return new TabGroup[size];
		}
	};

	public TabGroup(Parcel parcel) {
		name = parcel.readString();
		// Relies on the field initializer having already created the list, and uses TabItem's
		// creator to rebuild each item.
		parcel.readTypedList(tabs, TabItem.CREATOR);
	}

	public TabGroup() {

	}
}
