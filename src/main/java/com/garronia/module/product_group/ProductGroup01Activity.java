/*
 * Lists the product groups of one category, fetching one page at a time and adding it to the
 * adapter as the user scrolls to the end. The category comes from a parcelable extra or, failing
 * that, from a uuid in the JSON layout_param. The API version decides whether its numeric id or
 * its uuid is sent. loadNextPage and onScroll share currentPage, loading and allLoaded to keep one
 * request in flight and to stop after a short page. A tap passes the loaded groups and this paging
 * state to the detail pager.
 */
package com.garronia.module.product_group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garronia.adapter.PriceRangeAdapter;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.Category;
import com.garronia.model.ProductGroup;
import com.garronia.module.product_group.fragment.DetailPagingActivity;
import com.garronia.single_theme.AbstractActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The product groups of a category (extra "category", or layout_param {"category": uuid} from a
 * menu tile), page by page; a tap opens the detail pager at that group.
 */
public class ProductGroup01Activity extends AbstractActivity implements AbsListView.OnScrollListener {

    private PriceRangeAdapter adapter;
    private Category category;
    private int currentPage = 0;
    /**
     * Starts true so onScroll cannot start a request before the first page requested by onCreate
     * has arrived.
     */
    private boolean loading = true;
    private boolean allLoaded = false;

    @Override
    protected void initViews() {
        super.initViews();
        networkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new PriceRangeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProductGroup01Activity.this, DetailPagingActivity.class);
                // The pager gets a new ArrayList of the current groups, the category, the next
                // page number and allLoaded, so it can load further pages of the same category.
                intent.putParcelableArrayListExtra("product_groups", new ArrayList<>(adapter.getItems()));
                intent.putExtra("current_index", position);
                intent.putExtra("category", category);
                intent.putExtra("current_page", currentPage);
                intent.putExtra("loaded_all_data", allLoaded);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);

        // The category is resolved before the restored check because onResume reads category.name
        // on every resume. Malformed JSON, or JSON without the key, leaves an empty uuid.
        category = getIntent().getParcelableExtra("category");
        if (category == null) {
            category = new Category();
            try {
                category.uuid = new JSONObject(getIntent().getStringExtra("layout_param")).getString("category");
            } catch (JSONException e) {
                category.uuid = "";
            }
        }
        if (isRestored) return;
        initViews();
        setTitleText(layoutName != null ? layoutName : category.name);
        loadNextPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Product Group Category - " + category.name);
    }

    private void loadNextPage() {
        loading = true;
        // E.g. with apiVersion 5 the numeric id is sent as text; from version 6 on, the uuid is
        // sent.
        String categoryParam = config.apiVersion < 6 ? String.valueOf(category.id) : category.uuid;
        ProductGroup.fetchProductGroups(this, categoryParam, currentPage, tag, new ProductGroup.ProductGroupListCallback() {
            @Override
            public void onResult(List<ProductGroup> productGroups, ApiError error) {
                // On error loading stays true, so scrolling will not retry. refresh calls
                // loadNextPage again for the same page.
                if (error != null) {
                    if (error.code.equals(config.sessionErrorCode)) {
                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                    return;
                }
                hideLoading();
                // A short page ends paging. E.g. with a page size of 20, 20 groups move on to the
                // next page, while 7 mark all loaded and leave currentPage unchanged.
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
        // Loads when the last row is visible, e.g. first 10 + 5 visible of 15 rows. The zero check
        // skips an empty list, and the flags skip pending requests, a finished category and a load
        // while refreshing is set.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (lastInScreen != 0 && lastInScreen == totalItemCount && !allLoaded && !loading && !refreshing) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
