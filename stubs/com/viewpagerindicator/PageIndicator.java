package com.viewpagerindicator;

/*
 * Stand-in for ViewPagerIndicator's PageIndicator (com.viewpagerindicator), which
 * is served only as an apklib for the old support ViewPager: an indicator bound to an androidx
 * ViewPager.
 */

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator {
    void setViewPager(ViewPager view);
}
