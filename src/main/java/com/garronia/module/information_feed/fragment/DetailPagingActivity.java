/*
 * Shows feed items as swipeable full-screen detail pages, starting at the index passed in the
 * intent, and fetches more items as the user nears the end. The intent supplies the item list, the
 * start index, the next page number, whether all data is loaded, and whether more items come from
 * a search text or from a category. onPageScrolled calls loadSearchPage or loadCategoryPage; both
 * append to items and notify the adapter, which builds an InformationDetailFragment for each
 * position. The menu's search action opens the search screen.
 */
package com.garronia.module.information_feed.fragment;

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
import com.garronia.transformer.PageTransformer;
import com.garronia.model.ApiError;
import com.garronia.model.Category2;
import com.garronia.model.FeedItem;
import com.garronia.module.information_feed.InformationSearchActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class DetailPagingActivity extends AbstractFragmentActivity {
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;
    private ViewPager pager;
    /**
     * A static field, so one value is shared by every instance; onCreate writes it before
     * initViews moves the pager to it.
     */
    private static int startIndex = 0;
    /**
     * Next page to request from the server, taken from the "current_page" extra.
     */
    private int currentPage;
    private boolean allLoaded = false;
    private boolean loading = false;
    /**
     * Passed with every request; onCreate assigns the same value again.
     */
    protected String requestTag = DetailPagingActivity.class.getSimpleName();
    /**
     * Replaced in onCreate by the list from the intent, when extras are present.
     */
    private List<FeedItem> items = new ArrayList<>();
    private boolean isSearch = false;
    private String searchMessage = "";

    private Category2 category;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Continues the search for searchMessage from currentPage; on error, loading stays true, so
     * scrolling starts no further load until refresh runs.
     */
    private void loadSearchPage() {
        loading = true;
        FeedItem.searchInformations(this, searchMessage, currentPage, requestTag, new FeedItem.InformationListCallback() {
            @Override
            public void onComplete(List<FeedItem> results, ApiError error) {
                if (error != null) {
                    if (error.code.equals(config.sessionErrorCode)) {

                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                } else {
                    hideLoading();
                    // With a pageSize of 20, a full page of 20 moves currentPage forward, and a
                    // shorter page marks the data as all loaded.
                    if (results.size() < MyApplication.pageSize) {
                        allLoaded = true;
                    } else {
                        allLoaded = false;
                        currentPage++;
                    }
                    items.addAll(results);
                    // The notify makes getCount grow, so the new items can be swiped to.
                    pagerAdapter.notifyDataSetChanged();
                    loading = false;
                }
            }
        });
    }

    /**
     * Continues the category listing from currentPage, using the category passed in the "category"
     * extra.
     */
    private void loadCategoryPage() {
        loading = true;
        String categoryString = category.uuid;
        // Older API versions identify categories by numeric id
        if (config.apiVersion < 6) {
            categoryString = String.valueOf(category.id);
        }
        // The same paging rules as loadSearchPage apply, only with the category key in place of
        // the search text.
        FeedItem.loadInformations(this, categoryString, currentPage, requestTag, new FeedItem.InformationListCallback() {
            @Override
            public void onComplete(List<FeedItem> results, ApiError error) {
                if (error == null) {
                    hideLoading();
                    if (results.size() < MyApplication.pageSize) {
                        allLoaded = true;
                    } else {
                        allLoaded = false;
                        currentPage++;
                    }
                    items.addAll(results);
                    pagerAdapter.notifyDataSetChanged();
                    loading = false;
                } else {
                    if (error.code.equals(config.sessionErrorCode)) {
                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        pager = (ViewPager) findViewById(R.id.pager);
        // A FragmentStatePagerAdapter destroys fragments of pages far from the current one and
        // keeps only their saved state, so a long list does not keep every detail fragment alive.
        pagerAdapter = new DetailPagingAdapter(getSupportFragmentManager());
        pager.setPageTransformer(true, new PageTransformer());
        pager.setAdapter(pagerAdapter);
        // Called after setAdapter so the start position exists in the pager.
        pager.setCurrentItem(startIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

                // This runs from the page scroll callback. It starts a load when the
                // second-to-last page or a later one is reached, so the next page is usually ready
                // before the user gets to the end.
                if (i >= items.size() - 2 && !allLoaded && !loading) {
                    // With 20 items, a load starts once position 18 is reached; isSearch picks
                    // which source continues the list.
                    if (isSearch) {
                        loadSearchPage();
                    } else {
                        loadCategoryPage();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paging);

        requestTag = DetailPagingActivity.class.getSimpleName();
        Bundle bundle = getIntent().getExtras();
        // Without extras, items stays empty, the search text stays empty and no more pages are
        // loaded.
        if (bundle != null) {
            items = bundle.getParcelableArrayList("informations");
            startIndex = bundle.getInt("current_index");
            category = bundle.getParcelable("category");

            currentPage = bundle.getInt("current_page", 0);
            // Defaults to true when the extra is missing, so no load is attempted unless the
            // caller says more data exists.
            allLoaded = bundle.getBoolean("loaded_all_data", true);
            isSearch = bundle.getBoolean("is_search", false);
            searchMessage = bundle.getString("search_message", "");

        }

        initViews();
        setTitleText(getString(R.string.info_detail));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Drawable searchDrawableIcon = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.action_search);
        searchDrawableIcon.setColorFilter(config.iconTintColor, PorterDuff.Mode.SRC_ATOP);
        // Id 1000 is matched in onOptionsItemSelected; the icon is tinted with the configured
        // color.
        menu.add(0, 1000, 0, "Search").setIcon(searchDrawableIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Application-wide resources are released each time this screen is destroyed.
        MyApplication.getInstance().releaseResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Opens a new search screen; the result of the base method is still returned.
        if (id == 1000) {
            Intent intent = new Intent(this, InformationSearchActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refresh(View view) {
        if (isSearch) {
            loadSearchPage();
        } else {
            loadCategoryPage();
        }
    }

    private class DetailPagingAdapter extends FragmentStatePagerAdapter {
        public DetailPagingAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A new fragment is built for each requested position, with only the item at that position
         * as its argument; the fragment loads the full details itself.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("information", items.get(position));
            InformationDetailFragment detailFragment = new InformationDetailFragment();
            detailFragment.setArguments(bundle);
            return detailFragment;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
