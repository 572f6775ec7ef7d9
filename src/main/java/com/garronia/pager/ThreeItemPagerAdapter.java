package com.garronia.pager;

import android.content.Context;

import androidx.e.a.d_2;
import androidx.e.a.i;
import androidx.e.a.n;

import com.garronia.application.MyApplication;
import com.garronia.base.ThreeItemPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the menu list three entries per page, each page holding its own slice.
 */
public class ThreeItemPagerAdapter extends n {
    protected Context context;
    private MyApplication application;
    public ThreeItemPagerAdapter(i fm, Context context) {
        super(fm);
        this.context = context;
        this.application = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int a(Object object) {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return -2;
    }


    @Override
    public d_2 a(int position) {
        List ll = new ArrayList<>();
        int size = 3;
        // Start index of this page, e.g. position 3 starts at 9; a short final page takes only
        // what remains.
        int s = size*position;
        int last = 3;
        if(s + size > application.appConfig.menuItems.size()){
            last = application.appConfig.menuItems.size() - s;
        }
        last += s;
        for(int i=s; i < last; i++){
            ll.add(application.appConfig.menuItems.get(i));
        }
        return ThreeItemPageFragment.newInstance(ll, position);
    }

    @Override
    public int b() {
        // Ceiling division, e.g. 7 items give 3 pages.
        return (application.appConfig.menuItems.size() + 3 - 1)/3;
    }
}
