/*
 * Pages through a list of Gallery entries, one full-screen image fragment per entry, with the page
 * count fixed when the adapter is built.
 */
package com.garronia.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garronia.base.GalleryImageFullscreenItemFragment;
import com.garronia.model.Gallery;

import java.util.ArrayList;
import java.util.List;

public class SimpleListPagerAdapter extends FragmentStatePagerAdapter {

    protected final List<Gallery> items;
    private int count;
    protected Context context;

    public SimpleListPagerAdapter(FragmentManager fm, Context context, List<Gallery> items) {
        super(fm);
        // Null becomes an empty list, so the pager shows no pages.
        this.items = (items == null ? new ArrayList<Gallery>() : items);
        // Snapshot of the size; later changes to the list are not reflected in getCount.
        this.count = this.items.size();
        this.context = context;
    }


    @Override
    public Fragment getItem(int position) {
        // Each page gets only its own entry, unlike the product-list adapter.
        return GalleryImageFullscreenItemFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return count;
    }
}
