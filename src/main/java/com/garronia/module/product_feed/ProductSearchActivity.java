/*
 * Runs a keyword search over product groups and pages through the results as the list is scrolled
 * to its end. searchAction checks the text, stores it in searchText, resets the page and clears
 * the adapter before the first request. loadNextPage and onScroll share currentPage, loading and
 * allLoaded to keep one request at a time. A tap hands the loaded results, the position, the
 * paging state and the search text to DetailPagingActivity so it can continue from the same page.
 */
package com.garronia.module.product_feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garronia.adapter.PriceRangeAdapter;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.ProductGroup;
import com.garronia.module.product_group.fragment.DetailPagingActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword search of the product groups (started by the detail pager's search menu), page by page;
 * a tap opens the detail pager in search mode, which goes on loading the same search.
 */
public class ProductSearchActivity extends AbstractFragmentActivity implements AbsListView.OnScrollListener {

    private EditText searchBox;
    private PriceRangeAdapter adapter;
    private String searchText;
    private int currentPage = 0;
    /**
     * Starts true so scrolling cannot load anything before a search has set searchText and its
     * first page has come back.
     */
    private boolean loading = true;
    private boolean allLoaded = false;

    @Override
    protected void initViews() {
        super.initViews();
        searchBox = (EditText) findViewById(R.id.txtSearch);
        networkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new PriceRangeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProductSearchActivity.this, DetailPagingActivity.class);
                // The pager gets a new ArrayList of the current items, the next page number and
                // allLoaded, so it can request further pages of the same search.
                intent.putParcelableArrayListExtra("product_groups", new ArrayList<>(adapter.getItems()));
                intent.putExtra("current_index", position);
                intent.putExtra("current_page", currentPage);
                intent.putExtra("loaded_all_data", allLoaded);
                intent.putExtra("is_search", true);
                intent.putExtra("search_message", searchText);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);
        if (isRestored) return;
        initViews();
        setTitleText(getString(R.string.product_search));
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Product Search");
    }

    public void searchAction(View view) {
        // An empty box shows a message and sends no request; the previous results stay on screen.
        if (TextUtils.isEmpty(searchBox.getText())) {
            showMessage(getString(R.string.product_search_required));
            return;
        }
        searchText = searchBox.getText().toString();
        trackEvent("ui_action", "search_product_keyword", searchText);
        // A new search starts from page 0 with an empty list, so results for the old text are not
        // mixed in.
        currentPage = 0;
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        loadNextPage();
    }

    private void loadNextPage() {
        loading = true;
        ProductGroup.searchProductGroups(this, searchText, currentPage, tag, new ProductGroup.ProductGroupListCallback() {
            @Override
            public void onResult(List<ProductGroup> productGroups, ApiError error) {
                // On error loading stays true and scrolling stops loading. refresh repeats the
                // request for the same text and page.
                if (error != null) {
                    if (error.code.equals(config.sessionErrorCode)) {
                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                    return;
                }
                hideLoading();
                // E.g. with a page size of 20, a full page advances currentPage and anything fewer
                // marks the search complete.
                allLoaded = productGroups.size() < MyApplication.pageSize;
                if (!allLoaded) currentPage++;
                adapter.addItems(productGroups);
                loading = false;
            }
        });
    }

    @Override
    public void refresh(View view) {
        loadNextPage();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads when the last row is visible. The zero check skips an empty list, and the flags
        // skip finished searches, pending requests and refreshes.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (lastInScreen != 0 && lastInScreen == totalItemCount && !allLoaded && !loading && !refreshing) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
