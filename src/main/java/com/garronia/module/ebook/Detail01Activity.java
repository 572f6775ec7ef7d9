package com.garronia.module.ebook;

import android.os.Bundle;

import com.garronia.app.R;
import com.garronia.model.EbookData;
import com.garronia.module.ebook.fragment.EbookDetailFragment;
import com.garronia.single_theme.AbstractFragmentActivity;

/**
 * One ebook, shown by EbookDetailFragment (which loads it in full). Started with "ebook" (an
 * EbookData) or with "ref_id" (the ebook's code, from a notification).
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
        EbookData ebook = getIntent().getParcelableExtra("ebook");
        // Without "ebook", a bare EbookData with only the code from "ref_id" is passed on, and the
        // fragment loads the rest.
        if (ebook == null) {
            ebook = new EbookData();
            ebook.code = getIntent().getStringExtra("ref_id");
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("ebook", ebook);
        EbookDetailFragment fragment = new EbookDetailFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        setTitleText(getString(R.string.ebook_detail));
    }
}
