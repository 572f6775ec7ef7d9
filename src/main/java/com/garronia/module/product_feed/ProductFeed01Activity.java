/*
 * Lists the products of one category, fetching one page at a time and appending it to the
 * adapter's items as the user scrolls to the end. The category comes from a parcelable extra or,
 * failing that, from a uuid in the JSON layout_param. The API version decides whether its numeric
 * id or its uuid is sent. loadNextPage and onScroll share currentPage, loading and allLoaded,
 * which keep one request in flight and stop paging after a short page. A subclass turns on
 * gridMode to use the grid adapter instead of the feed adapter.
 */
package com.garronia.module.product_feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garronia.adapter.ProductFeedAdapter;
import com.garronia.adapter.ProductGridAdapter;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.Category;
import com.garronia.model.Product;
import com.garronia.single_theme.AbstractActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The products of a category (extra "category", or layout_param {"category": uuid} from a menu
 * tile), page by page, in ProductFeedAdapter's rows (ProductFeed02Activity: ProductGridAdapter's);
 * a tap opens the product's detail (Detail01Activity, "ref_id").
 */
public class ProductFeed01Activity extends AbstractActivity implements AbsListView.OnScrollListener {

    /**
     * ProductFeed02Activity sets this to true in its instance initializer. That initializer runs
     * after this field's initializer and before onCreate, so initViews sees the subclass value.
     */
    protected boolean gridMode = false;
    private BaseAdapter adapter;
    private List<Product> products;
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
        if (gridMode) {
            ProductGridAdapter gridAdapter = new ProductGridAdapter(this);
            // products is the list the adapter's getItems returned. loadNextPage appends to it and
            // then notifies the adapter, and the click handler reads it by position.
            products = gridAdapter.getItems();
            adapter = gridAdapter;
        } else {
            ProductFeedAdapter feedAdapter = new ProductFeedAdapter(this, category);
            products = feedAdapter.getItems();
            adapter = feedAdapter;
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProductFeed01Activity.this, Detail01Activity.class);
                intent.putExtra("ref_id", products.get(position).uuid);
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
        trackScreen("Product Category - " + category.name);
    }

    private void loadNextPage() {
        loading = true;
        // E.g. with apiVersion 5 the numeric id is sent as text; from version 6 on, the uuid is
        // sent.
        String categoryParam = config.apiVersion < 6 ? String.valueOf(category.id) : category.uuid;
        Product.fetchProducts(this, categoryParam, currentPage, tag, new Product.ProductListCallback() {
            @Override
            public void onResult(List<Product> result, ApiError error) {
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
                // A short page ends paging. E.g. with a page size of 20, 20 results move on to the
                // next page, while 7 results mark all loaded and leave currentPage as it is.
                allLoaded = result.size() < MyApplication.pageSize;
                if (!allLoaded) currentPage++;
                products.addAll(result);
                adapter.notifyDataSetChanged();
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
        // Loads when the last row is on screen, e.g. first 10 + 5 visible of 15 rows. The zero
        // check stops an empty list (0 visible of 0 rows) from loading. The flags block a second
        // request, a finished list and a load while refreshing is set.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (lastInScreen != 0 && lastInScreen == totalItemCount && !allLoaded && !loading && !refreshing) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
