package com.garronia.module.event;

import android.os.Bundle;

import com.garronia.app.R;
import com.garronia.model.EventItem;
import com.garronia.module.event.fragment.EventDetailFragment;
import com.garronia.single_theme.AbstractFragmentActivity;

/**
 * One event, shown by EventDetailFragment (which loads it in full). Started with "event" (an
 * EventItem) or with "ref_id" (the event's key, from a notification).
 */
public class Detail01Activity extends AbstractFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is skipped when isRestored is set, so the fragment below is added only on a fresh
        // start.
        if (isRestored) {
            return;
        }
        EventItem event = getIntent().getParcelableExtra("event");
        // Without "event", a bare EventItem with only the id from "ref_id" is passed on, and the
        // fragment loads the rest.
        if (event == null) {
            event = new EventItem();
            event.id = getIntent().getStringExtra("ref_id");
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", event);
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        setTitleText(getString(R.string.event_detail));
    }
}
