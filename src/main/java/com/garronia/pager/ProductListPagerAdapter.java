package com.garronia.pager;

import android.content.Context;

import androidx.e.a.d_2;
import androidx.e.a.i;
import androidx.e.a.n;

import com.garronia.base.GalleryImageItemFragment;
import com.garronia.model.Gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per gallery entry; every page also receives the whole list plus the display mode.
 */
public class ProductListPagerAdapter extends n {

    protected final List<Gallery> items;
    private int count;
    protected Context context;
    private int mode = 1;

    public ProductListPagerAdapter(i fm, Context context, List<Gallery> items) {
        this(fm, context, items, 1);
    }

    public ProductListPagerAdapter(i fm, Context context, List<Gallery> items, int mode) {
        super(fm);
        this.items = (items == null ? new ArrayList<Gallery>() : items);
        // The count is taken once here, so later changes to the list are not reflected in the page
        // count.
        this.count = this.items.size();
        this.context = context;
        this.mode = mode;
    }

    @Override
    public d_2 a(int position) {
        return GalleryImageItemFragment.newInstance(items, items.get(position), mode);
    }

    @Override
    public int b() {
        return count;
    }

    /**
     * Does nothing; callers get no reload from it.
     */
    public void refresh() {
    }
}
