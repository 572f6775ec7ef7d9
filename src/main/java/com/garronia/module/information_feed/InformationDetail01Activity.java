package com.garronia.module.information_feed;

import android.os.Bundle;

import com.garronia.app.R;
import com.garronia.model.FeedItem;
import com.garronia.module.information_feed.fragment.InformationDetailFragment;
import com.garronia.single_theme.AbstractFragmentActivity;

/**
 * One information item, shown by InformationDetailFragment (which loads it in full). Started with
 * "information" (a FeedItem, from the search) or with "ref_id" (the item's uuid, from a
 * notification).
 */
public class InformationDetail01Activity extends AbstractFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is skipped when isRestored is set, so the fragment below is added only on a fresh
        // start.
        if (isRestored) {
            return;
        }
        FeedItem information = getIntent().getParcelableExtra("information");
        // Without "information", a bare FeedItem with only the uuid from "ref_id" is passed on.
        // news_feed's Detail01Activity arrives this way too.
        if (information == null) {
            information = new FeedItem();
            information.uuid = getIntent().getStringExtra("ref_id");
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("information", information);
        InformationDetailFragment detailFragment = new InformationDetailFragment();
        detailFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, detailFragment).commit();
        setTitleText(getString(R.string.info_detail));
    }
}
