package com.garronia.base;

import java.util.List;

/** The three-item menu page: three tiles, one a row. */
public class ThreeItemPageFragment extends SixItemPageFragment {

    public static ThreeItemPageFragment newInstance(List items, int position) {
        ThreeItemPageFragment fragment = new ThreeItemPageFragment();
        fragment.setArguments(pageArguments(items));
        return fragment;
    }

    /**
     * The parent's three rows stay, so a page holds three cells with one tile per row.
     */
    @Override
    protected int getColumnCount() {
        return 1;
    }
}
