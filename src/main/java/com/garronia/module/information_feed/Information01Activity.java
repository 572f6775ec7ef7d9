package com.garronia.module.information_feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garronia.adapter.FeedAdapter;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.Category2;
import com.garronia.model.FeedItem;
import com.garronia.module.information_feed.fragment.DetailPagingActivity;
import com.garronia.single_theme.AbstractActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The information items of one category (a menu tile; "layout_param" is {"category": uuid, or the
 * numeric id on API versions below 6}), a page at a time as the list scrolls, in FeedAdapter rows
 * (Information02Activity: Feed2Adapter). A tap opens the detail pager on the category, or the
 * single detail when there is one item or the shop's paging mode is off.
 */
public class Information01Activity extends AbstractActivity implements AbsListView.OnScrollListener {
    protected Category2 category = new Category2();
    private ListView listView;
    protected BaseAdapter adapter;
    private List<FeedItem> items = new ArrayList<>();
    /**
     * Index of the next page to request. It moves on only after a full page.
     */
    private int currentPage = 0;
    /**
     * It starts true so no scroll callback loads a page before the first load in onCreate.
     */
    private boolean loading = true;
    private boolean allLoaded = false;

    /** Same paging rule as the search list: a full page moves currentPage on, a short one ends. */
    protected void loadNextPage() {
        loading = true;
        FeedItem.loadInformations(this, category.uuid, currentPage, tag, new FeedItem.InformationListCallback() {
            @Override
            public void onComplete(List<FeedItem> results, ApiError error) {
                if (error != null) {
                    if (error.code.equals(config.sessionErrorCode)) {
                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                    // loading stays true after an error, so scrolling no longer loads. Only
                    // refresh retries, and because currentPage is unchanged it asks for the same
                    // page.
                    return;
                }
                hideLoading();
                // With pageSize 20, 20 results move currentPage on. 7 results, or none, end the
                // list and keep currentPage where it is.
                allLoaded = results.size() < MyApplication.pageSize;
                if (!allLoaded) {
                    currentPage++;
                }
                // items and the adapter get the same pages in the same order, so a row's position
                // i is its index in items.
                items.addAll(results);
                addItems(results);
                loading = false;
            }
        });
    }

    /** The rows' adapter. */
    protected BaseAdapter createAdapter() {
        return new FeedAdapter(this, category);
    }

    /** Hands a page to the rows' adapter. */
    protected void addItems(List<FeedItem> results) {
        ((FeedAdapter) adapter).addItems(results);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.listView);
        networkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent;
                // One item, or paging mode 0, opens the single detail with the full item. Anything
                // else opens the pager.
                if (items.size() == 1 || config.detailPagingMode == 0) {
                    intent = new Intent(Information01Activity.this, InformationDetail01Activity.class);
                    intent.putExtra("information", items.get(i));
                } else {
                    // Only the identifiers, as the search list does: each page loads its item
                    ArrayList<FeedItem> simpleItems = new ArrayList<>();
                    for (FeedItem item : items) {
                        FeedItem simpleItem = new FeedItem();
                        simpleItem.uuid = item.uuid;
                        simpleItem.id = item.id;
                        simpleItems.add(simpleItem);
                    }
                    intent = new Intent(Information01Activity.this, DetailPagingActivity.class);
                    intent.putParcelableArrayListExtra("informations", simpleItems);
                    intent.putExtra("current_index", i);
                    intent.putExtra("category", category);
                    // The pager carries on from the same next page and knows whether more pages
                    // remain.
                    intent.putExtra("current_page", currentPage);
                    intent.putExtra("loaded_all_data", allLoaded);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_list);
        if (isRestored) {
            return;
        }
        try {
            // The same value serves as uuid and, on API versions below 6, as the numeric id
            JSONObject param = new JSONObject(getIntent().getStringExtra("layout_param"));
            // getString accepts a number as well as a string, and optInt parses a numeric string.
            // {"category": "42"} gives uuid "42" and id 42, while a non-numeric uuid gives id 0.
            category.uuid = param.getString("category");
            category.id = param.optInt("category");
        } catch (JSONException e) {
            // On bad JSON the category keeps its defaults and the list still loads.
            e.printStackTrace();
        }
        initViews();
        setTitleText(layoutName);
        loadNextPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Menu - " + layoutName);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // lastInScreen != 0 skips the callback for an empty list. Otherwise a load starts only
        // when the last row is on screen, more pages remain, and no load or refresh is running.
        if (lastInScreen != 0 && !allLoaded && lastInScreen == totalItemCount && !loading && !refreshing) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /** Retry after an error: the same page again. */
    @Override
    public void refresh(View view) {
        loadNextPage();
    }
}
