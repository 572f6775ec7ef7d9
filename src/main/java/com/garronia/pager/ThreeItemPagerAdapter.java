/*
 * Splits the application's configured menu items into pages of three, each shown by a
 * ThreeItemPageFragment. Page count and contents come from MyApplication.getConfig().menuItems at
 * call time, and getItemPosition returning POSITION_NONE makes notifyDataSetChanged rebuild all
 * pages.
 */
package com.garronia.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garronia.application.MyApplication;
import com.garronia.base.ThreeItemPageFragment;

import java.util.ArrayList;
import java.util.List;

public class ThreeItemPagerAdapter extends FragmentStatePagerAdapter {
    protected Context context;
    private MyApplication application;
    public ThreeItemPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.application = (MyApplication) context.getApplicationContext();
    }

    /**
     * Every page is reported as gone, so the pager recreates all fragments after a data change.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return POSITION_NONE;
    }


    /**
     * The slice starts at 3*position and is cut short on the last page. Example: 7 items, position
     * 2: start 6, 9 > 7 so last = 1, then last = 7, giving item 6 alone.
     */
    @Override
    public Fragment getItem(int position) {
        List pageItems = new ArrayList<>();
        int size = 3;
        int start = size*position;
        int last = 3;
        if(start + size > MyApplication.getConfig().menuItems.size()){
            last = MyApplication.getConfig().menuItems.size() - start;
        }
        last += start;
        for(int i=start; i < last; i++){
            pageItems.add(MyApplication.getConfig().menuItems.get(i));
        }
        return ThreeItemPageFragment.newInstance(pageItems, position);
    }

    @Override
    public int getCount() {
        // Ceiling division by three: 7 items give (7+2)/3 = 3 pages, 3 items give 1, and none give
        // 0.
        return (MyApplication.getConfig().menuItems.size() + 3 - 1)/3;
    }
}
