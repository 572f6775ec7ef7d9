/*
 * Splits the application's configured menu items into pages of six and builds a
 * SixItemAltPageFragment for each page. Both the page count and each page's items are read live
 * from MyApplication.getConfig().menuItems, and getItemPosition marks every page stale, so
 * notifyDataSetChanged rebuilds all pages from the current list.
 */
package com.garronia.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garronia.application.MyApplication;
import com.garronia.base.SixItemAltPageFragment;

import java.util.ArrayList;
import java.util.List;

public class SixItemAltPagerAdapter extends FragmentStatePagerAdapter {
    protected Context context;
    private MyApplication application;

    public SixItemAltPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.application = (MyApplication) context.getApplicationContext();
    }

    /**
     * Every existing page is treated as stale, so all are recreated from the current menu list.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return POSITION_NONE;
    }


    /**
     * Takes the slice [6*position, min(6*position+6, size)). Example: 14 items, position 2: start
     * 12, 12+6 > 14 so last = 2, then last = 14, giving items 12 and 13.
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
        return SixItemAltPageFragment.newInstance(pageItems, position);
    }

    @Override
    public int getCount() {
        // Ceiling division by six: 14 items give (14+5)/6 = 3 pages, 6 items give 1, and 0 items
        // give 0.
        return (MyApplication.getConfig().menuItems.size() +6 - 1)/6;
    }
}
