/*
 * Shows a swipeable series of location detail pages, opened at a chosen position. onCreate reads
 * the location list, a start index and a category from the launching intent's extras, then calls
 * initViews. initViews wires a ViewPager to an inner adapter that builds one
 * LocationDetailFragment per list entry.
 */
package com.garronia.module.location.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garronia.app.R;
import com.garronia.model.Category3;
import com.garronia.model.LocationItem;
import com.garronia.single_theme.AbstractFragmentActivity;
import com.garronia.transformer.PageTransformer;

import java.util.ArrayList;
import java.util.List;

public class DetailPagingActivity extends AbstractFragmentActivity {

    protected String tag = DetailPagingActivity.class.getSimpleName();

    private PagerAdapter adapter;
    private ViewPager pager;
    private List<LocationItem> locations = new ArrayList<>();
    /**
     * Static, so one value is shared by all instances of this activity; onCreate overwrites it
     * each time it reads extras.
     */
    private static int currentIndex;
    private Category3 category;


    @Override
    protected void initViews() {

        super.initViews();

        pager = (ViewPager) findViewById(R.id.pager);

        adapter = new DetailPagerAdapter(getSupportFragmentManager());

        pager.setPageTransformer(true, new PageTransformer());
        pager.setAdapter(adapter);

        // This must come after setAdapter, because the pager can only move to a page the adapter
        // counts. For example, with index 3 and five locations, the fourth page shows first.
        pager.setCurrentItem(currentIndex);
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

        // With no extras, the list stays empty, so getCount returns 0 and the pager shows no
        // pages.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            locations = bundle.getParcelableArrayList("locations");
            currentIndex = bundle.getInt("current_index");
            category = bundle.getParcelable("category");
        }

        // Runs after setContentView so findViewById can find the pager, and after the extras so
        // the adapter and start index see the loaded data.
        initViews();

        setTitleText("Location Detail");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private class DetailPagerAdapter extends FragmentStatePagerAdapter {


        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The "location" key must match the one LocationDetailFragment.onCreateView reads from
            // its arguments.
            Bundle bundle = new Bundle();
            bundle.putParcelable("location", locations.get(position));

            LocationDetailFragment fragment = new LocationDetailFragment();
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public int getCount() {
            return locations.size();
        }


    }

}
