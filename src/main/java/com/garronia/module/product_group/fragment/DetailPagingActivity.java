/*
 * Shows one product group per page in a swipeable pager and fetches more groups as the user nears
 * the end. onCreate reads the group list, start index, category, page counter, end flag and search
 * mode from the intent extras, then initViews wires the adapter and a scroll listener. The scroll
 * listener and refresh both choose between a search request and a category request. Both callbacks
 * append results to the shared productGroups list and notify the adapter, so the page count grows
 * in place. The loading and loadedAllData flags stop a new request while one is in flight or after
 * the last page has arrived.
 */
package com.garronia.module.product_group.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.Category;
import com.garronia.model.ProductGroup;
import com.garronia.module.product_feed.ProductSearchActivity;
import com.garronia.single_theme.AbstractFragmentActivity;
import com.garronia.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class DetailPagingActivity extends AbstractFragmentActivity {

    /**
     * Besides naming the screen, this value is passed as the request tag to both fetch calls.
     */
    protected String tag = DetailPagingActivity.class.getSimpleName();

    /**
     * Static, so one value is shared by every instance of this activity; onCreate sets it from
     * "current_index" before initViews selects the page.
     */
    private static int startIndex;
    private ViewPager pager;
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;
    /**
     * Starts false, but when extras exist onCreate replaces it with "loaded_all_data", which
     * defaults to true; a caller that omits that key gets no further loading.
     */
    private boolean loadedAllData = false;
    private boolean loading = false;
    /**
     * Page number sent with the next request; it moves forward only when a full page comes back.
     */
    private int currentPage;

    private boolean isSearch = false;
    private boolean p2_order = false;
    private boolean p2_sort = false;
    private boolean p2_filter = false;

    /**
     * Query text sent by loadSearchResults; used only when isSearch is true.
     */
    private String searchMessage = "";


    private Category category;
    /**
     * Backing list for the pager adapter; onCreate replaces it with the list from the extras, and
     * both loaders append to it.
     */
    private List<ProductGroup> productGroups = new ArrayList<>();

    @Override
    protected void initViews() {
        super.initViews();

        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is created and set before setCurrentItem, so the pager has a page count to
        // select startIndex within.
        pagerAdapter = new DetailPagingActivity.DetailPagerAdapter(getSupportFragmentManager());

        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(startIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // load more when the second to last page is reached
                if (position == productGroups.size() - 2 && !loadedAllData && !loading) {
                    // With 10 groups loaded, the test holds at position 8. onPageScrolled fires
                    // many times during one drag, so the loading flag set by the loaders is what
                    // keeps this from sending duplicate requests.
                    if(isSearch) {
                        loadSearchResults();
                    } else {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_paging);
        tag = DetailPagingActivity.class.getSimpleName();

        // When there are no extras the field defaults stay: an empty list, non-search mode,
        // loadedAllData false and a null category.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            productGroups = extras.getParcelableArrayList("product_groups");
            startIndex = extras.getInt("current_index");

            category = extras.getParcelable("category");

            currentPage = extras.getInt("current_page", 0);
            // The default of true means a caller must send false explicitly to enable loading more
            // pages.
            loadedAllData = extras.getBoolean("loaded_all_data", true);

            isSearch = extras.getBoolean("is_search", false);
            searchMessage = extras.getString("search_message", "");
        }

        initViews();
        setTitleText(getString(R.string.product_detail));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Drawable icon = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.action_search);
        // Tints the search icon with the configured color; SRC_ATOP keeps the icon's shape and
        // replaces its color.
        icon.setColorFilter(config.iconTintColor, PorterDuff.Mode.SRC_ATOP);

        // Menu.NONE is 0, so this item's id is 1000, the value onOptionsItemSelected matches.
        menu.add(Menu.NONE, Menu.NONE + 1000, Menu.NONE, "Search")
                .setIcon(icon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the application object to release its resources when this screen goes away.
        MyApplication.getInstance().releaseResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item opens ProductSearchActivity; super is still called for every item,
        // so the base class handles the rest.
        if(item.getItemId() == Menu.NONE + 1000) {
            Intent intent = new Intent(this, ProductSearchActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refresh(View view) {

        // Sends the same request as the scroll listener, in whichever mode the screen was opened
        // with.
        if(isSearch) {
            loadSearchResults();
        }else {
            loadNextPage();
        }
    }

    private void loadSearchResults() {
        // Set before the request goes out, so the scroll listener does not start a second one.
        loading = true;
        ProductGroup.searchProductGroups(this, searchMessage, currentPage, tag, new ProductGroup.ProductGroupListCallback() {
            @Override
            public void onResult(List<ProductGroup> productGroups, ApiError error) {
                if(error == null) {
                    hideLoading();
                    // A short page marks the end. With pageSize 20, a reply of 7 groups sets
                    // loadedAllData, while a reply of 20 advances currentPage to request the next
                    // page.
                    if(productGroups.size() < MyApplication.pageSize){
                        loadedAllData = true;
                    } else {
                        loadedAllData = false;
                        currentPage++;
                    }
                    // The qualified name is needed because the callback parameter has the same
                    // name as the field.
                    DetailPagingActivity.this.productGroups.addAll(productGroups);
                    pagerAdapter.notifyDataSetChanged();
                    loading = false;
                } else {
                    showError(error.message);
                }
            }
        });
    }

    private void loadNextPage() {
        loading = true;

        // Category mode needs the category from the extras; uuid is sent unless the API version is
        // older.
        String categoryParam = category.uuid;

        // below version 6 the category is sent by its numeric id
        if(config.apiVersion < 6) {
            categoryParam = String.valueOf(category.id);
        }
        ProductGroup.fetchProductGroups(this, categoryParam, currentPage, tag, new ProductGroup.ProductGroupListCallback() {
            @Override
            public void onResult(List<ProductGroup> productGroups, ApiError error) {
                if(error == null) {
                    hideLoading();

                    if(productGroups.size() < MyApplication.pageSize){
                        loadedAllData = true;
                    } else {
                        loadedAllData = false;
                        currentPage++;
                    }

                    DetailPagingActivity.this.productGroups.addAll(productGroups);
                    pagerAdapter.notifyDataSetChanged();

                    loading = false;
                } else {

                    // Errors whose code equals config.alertErrorCode are shown through
                    // showMessage; all others go to showError.
                    if(error.code.equals(config.alertErrorCode)) {
                        showMessage(error.message);
                    } else {
                        showError(error.message);
                    }
                }
            }
        });
    }

    /**
     * FragmentStatePagerAdapter keeps only the saved state of pages that are off screen, so
     * getItem builds a new fragment whenever a position is needed again.
     */
    private class DetailPagerAdapter extends FragmentStatePagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Each page's fragment receives its group under the "product_group" argument key.
            bundle.putParcelable("product_group", productGroups.get(position));
            ProductGroupDetailFragment fragment = new ProductGroupDetailFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return productGroups.size();
        }
    }
}
