package com.garronia.module.point;

import android.os.Bundle;

import com.garronia.model.ApiData;
import com.garronia.module.point.fragment.DetailPagingActivity;

import java.util.ArrayList;

/**
 * One point item named by "ref_id" (its key, from a notification), shown in the point pager as
 * its only page.
 */
public class Detail01Activity extends DetailPagingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApiData item = new ApiData();
        // Only the key is set on this item.
        item.key = getIntent().getStringExtra("ref_id");
        ArrayList<ApiData> items = new ArrayList<ApiData>();
        items.add(item);
        // This is put into the intent before super.onCreate, so the pager gets a one-item list
        // under "point_items".
        getIntent().putParcelableArrayListExtra("point_items", items);
        super.onCreate(savedInstanceState);
    }
}
