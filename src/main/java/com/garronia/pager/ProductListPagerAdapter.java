/*
 * Pages through a list of Gallery entries, creating one GalleryImageItemFragment per entry. The
 * page count is taken from the list once, in the constructor, and each page receives the whole
 * list, its own entry and a display mode.
 */
package com.garronia.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garronia.base.GalleryImageItemFragment;
import com.garronia.model.Gallery;

import java.util.ArrayList;
import java.util.List;

public class ProductListPagerAdapter extends FragmentStatePagerAdapter {

    protected final List<Gallery> items;
    private int count;
    protected Context context;
    /**
     * Default mode passed to each page fragment; the three-argument constructor also uses 1.
     */
    private int mode = 1;

    public ProductListPagerAdapter(FragmentManager fm, Context context, List<Gallery> items) {
        this(fm, context, items, 1);
    }

    public ProductListPagerAdapter(FragmentManager fm, Context context, List<Gallery> items, int mode) {
        super(fm);
        // A null list becomes an empty one, giving zero pages instead of a crash.
        this.items = (items == null ? new ArrayList<Gallery>() : items);
        // The count is captured once, so adding or removing list entries later does not change the
        // page count.
        this.count = this.items.size();
        this.context = context;
        this.mode = mode;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment gets the full list as well as the current entry, together with the
        // adapter's mode.
        return GalleryImageItemFragment.newInstance(items, items.get(position), mode);
    }

    @Override
    public int getCount() {
        return count;
    }

    public void refresh() {
    }
}
