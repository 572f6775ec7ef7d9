/*
 * Shows a fixed list of quotation items in a swipeable pager, one QuotationFragment per item,
 * opening at the index passed by the caller. onCreate reads "quotations" and "current_index" from
 * the intent extras before initViews builds the adapter, so the list is in place before the pager
 * asks for its count. Nothing is loaded or added after launch.
 */
package com.garronia.module.quotation.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garronia.app.R;
import com.garronia.model.QuotationItem;
import com.garronia.single_theme.AbstractFragmentActivity;
import com.garronia.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class QuotationDetailPagingActivity extends AbstractFragmentActivity {

    /**
     * Static, so one value is shared by every instance of this activity; onCreate sets it from the
     * extras before initViews uses it.
     */
    private static int startIndex;
    private ViewPager pager;
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;


    private List<QuotationItem> quotations = new ArrayList<>();
    @Override
    protected void initViews() {
        super.initViews();

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new QuotationDetailPagingActivity.QuotationPagerAdapter(getSupportFragmentManager());

        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setAdapter(pagerAdapter);
        // This is called after setAdapter, so the pager can map the index to a page.
        pager.setCurrentItem(startIndex);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_paging);

        Bundle extras = getIntent().getExtras();
        tag = QuotationDetailPagingActivity.class.getSimpleName();

        if (extras != null) {
            // Replaces the initial empty list; when there are no extras the pager has zero pages.
            quotations = extras.getParcelableArrayList("quotations");
            startIndex = extras.getInt("current_index");
        }

        initViews();
        setTitleText("Quotation Detail");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the activity's quotations list directly for both the page count and each page's data.
     */
    private class QuotationPagerAdapter extends FragmentStatePagerAdapter {

        public QuotationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Each fragment receives its item under the "quotation" argument key.
            bundle.putParcelable("quotation", quotations.get(position));
            QuotationFragment fragment = new QuotationFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return quotations.size();
        }
    }
}
