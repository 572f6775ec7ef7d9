package com.garronia.pager;

import android.content.Context;

import androidx.e.a.d_2;
import androidx.e.a.i;
import androidx.e.a.n;

import com.garronia.application.MyApplication;
import com.garronia.base.SixItemAltPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Same six-per-page slicing as the other six-item adapter, but each page is built as the alternate
 * page fragment.
 */
public class SixItemAltPagerAdapter extends n {
    protected Context context;
    private MyApplication application;

    public SixItemAltPagerAdapter(i fm, Context context) {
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
        int size = 6;
        int s = size*position;
        int last = 6;
        // When fewer than six items remain, only the remainder is taken, e.g. 14 items on position
        // 2 yields indices 12 and 13.
        if(s + size > application.appConfig.menuItems.size()){
            last = application.appConfig.menuItems.size() - s;
        }
        last += s;
        for(int i=s; i < last; i++){
            ll.add(application.appConfig.menuItems.get(i));
        }
        return SixItemAltPageFragment.newInstance(ll, position);
    }

    @Override
    public int b() {
        // Ceiling division so a partial final page still counts; an empty menu gives 0 pages.
        return (application.appConfig.menuItems.size() +6 - 1)/6;
    }
}
