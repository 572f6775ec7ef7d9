/*
 * Same menu page as SixItemPageFragment with the grid turned to two rows of three; only the row
 * and column counts differ.
 */
package com.garronia.base;

import java.util.List;

/** The alternate six-item menu page: two rows of three tiles. */
public class SixItemAltPageFragment extends SixItemPageFragment {

    public static SixItemAltPageFragment newInstance(List items, int position) {
        SixItemAltPageFragment fragment = new SixItemAltPageFragment();
        fragment.setArguments(pageArguments(items));
        return fragment;
    }

    @Override
    protected int getRowCount() {
        return 2;
    }

    @Override
    protected int getColumnCount() {
        return 3;
    }
}
