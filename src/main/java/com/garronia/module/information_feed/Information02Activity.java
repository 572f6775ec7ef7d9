/*
 * Uses Feed2Adapter for the list rows and, before the first page, fetches the category so that its
 * image becomes category.icon for those rows.
 */
package com.garronia.module.information_feed;

import android.widget.BaseAdapter;

import com.garronia.adapter.Feed2Adapter;
import com.garronia.model.ApiError;
import com.garronia.model.Category;
import com.garronia.model.FeedItem;

import java.util.List;

/**
 * Information01Activity in Feed2Adapter rows, which show the category's icon: the icon is the
 * category's image (categoryByUUID), fetched before the first page.
 */
public class Information02Activity extends Information01Activity {
    @Override
    protected BaseAdapter createAdapter() {
        return new Feed2Adapter(this, category);
    }

    @Override
    protected void addItems(List<FeedItem> results) {
        ((Feed2Adapter) adapter).addItems(results);
    }

    @Override
    protected void loadNextPage() {
        // An adapter that already has rows means the category fetch has run, so later pages go
        // straight to the parent's paging.
        if (adapter.getCount() > 0) {
            super.loadNextPage();
            return;
        }
        Category.fetchCategory(this, category.uuid, tag, new Category.CategoryCallback() {
            @Override
            public void onResult(Category response, ApiError error) {
                // A failed fetch leaves response null and the icon unset, but the first page loads
                // either way because the error is not checked.
                if (response != null) {
                    category.icon = response.image;
                }
                Information02Activity.super.loadNextPage();
            }
        });
    }
}
