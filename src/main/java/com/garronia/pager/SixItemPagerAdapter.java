/*
 * Splits the application's configured menu items into pages of six, each shown by a
 * SixItemPageFragment. The count and page contents are read from
 * MyApplication.getConfig().menuItems on every call, and getItemPosition returning POSITION_NONE
 * forces all pages to rebuild on notifyDataSetChanged.
 */
package com.garronia.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garronia.application.MyApplication;
import com.garronia.base.SixItemPageFragment;

import java.util.ArrayList;
import java.util.List;

public class SixItemPagerAdapter extends FragmentStatePagerAdapter {
    protected Context context;
    private MyApplication application;
    public SixItemPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.application = (MyApplication) context.getApplicationContext();
    }

    /**
     * Marks all pages stale so that they are rebuilt against the current menu list.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return POSITION_NONE;
    }


    /**
     * The page covers indices from 6*position up to the list end or six items later. Example: 8
     * items, position 1: start 6, 12 > 8 so last = 2, then last = 8, giving items 6 and 7.
     */
    @Override
    public Fragment getItem(int position) {
        List pageItems = new ArrayList<>();
        int size = 6;
        int start = size*position;
        int last = 6;
        if(start + size > MyApplication.getConfig().menuItems.size()){
            last = MyApplication.getConfig().menuItems.size() - start;
        }
        last += start;
        for(int i=start; i < last; i++){
            pageItems.add(MyApplication.getConfig().menuItems.get(i));
        }
        return SixItemPageFragment.newInstance(pageItems, position);
    }

    @Override
    public int getCount() {
        // Rounds up: 8 items give (8+5)/6 = 2 pages, and an empty list gives 0.
        return (MyApplication.getConfig().menuItems.size() + 6 - 1)/6;
    }
}
