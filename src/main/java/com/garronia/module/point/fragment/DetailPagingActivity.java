/*
 * Pages horizontally through a list of point items passed in the launching intent, with one
 * PointItemDetailFragment per item. onCreate reads the list, the starting index and a category
 * from the extras, and then initViews builds the pager. The adapter reads the items field each
 * time it counts or builds pages.
 */
package com.garronia.module.point.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.garronia.app.R;
import com.garronia.transformer.PageTransformer;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiData;
import com.garronia.model.PointCategory;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class DetailPagingActivity extends AbstractFragmentActivity {
    protected String tag = DetailPagingActivity.class.getSimpleName();
    private ViewPager pager;
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;
    /**
     * Static, so it is shared by every instance; when the intent has no extras it keeps the last
     * value read, starting at 0.
     */
    private static int startPosition;
    /**
     * Stays this empty list when there are no extras, giving a pager with no pages.
     */
    private List<ApiData> items = new ArrayList<ApiData>();
    private boolean ready = false;
    private boolean active = false;

    private PointCategory category;

    @Override
    protected void initViews() {
        super.initViews();
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ItemPagerAdapter(getSupportFragmentManager());
        pager.setPageTransformer(true, new PageTransformer());
        pager.setAdapter(pagerAdapter);
        // Must follow setAdapter, because a ViewPager with no adapter ignores the requested page.
        pager.setCurrentItem(startPosition);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paging);
        tag = DetailPagingActivity.class.getSimpleName();
        Bundle args = getIntent().getExtras();
        if (args != null) {
            items = args.getParcelableArrayList("point_items");
            startPosition = args.getInt("position");
            category = args.getParcelable("category");
        }

        // Runs after setContentView and after the extras are read, since the pager view must exist
        // and the adapter needs the items.
        initViews();
        setTitleText(getString(R.string.point_item_detail));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().releaseResources();
    }

    private class ItemPagerAdapter extends FragmentStatePagerAdapter {
        public ItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a new fragment whenever the pager needs one for a page, passing that page's item
         * under point_item, the key the fragment reads in onCreateView.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle data = new Bundle();
            data.putParcelable("point_item", items.get(position));
            PointItemDetailFragment fragment = new PointItemDetailFragment();
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
