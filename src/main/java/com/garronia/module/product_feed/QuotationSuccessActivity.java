/*
 * Shows the quotation passed in the "quotation" extra and lets the user open it in the quotation
 * detail pager. The quotation is kept in a field between onCreate and the button action.
 */
package com.garronia.module.product_feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.model.QuotationItem;
import com.garronia.module.quotation.fragment.QuotationDetailPagingActivity;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;

/**
 * The quotation request went through (extra "quotation"): its code and name; the button shows it
 * in the quotation pager (QuotationDetailPagingActivity, "quotations" and "current_index").
 */
public class QuotationSuccessActivity extends AbstractActivity {
    private QuotationItem quotation;

    public void viewQuotationAction(View view) {
        // The pager takes a list and an index, so the single quotation is wrapped in a one-element
        // list at index 0.
        ArrayList<QuotationItem> quotations = new ArrayList<>();
        quotations.add(quotation);
        Intent intent = new Intent(this, QuotationDetailPagingActivity.class);
        intent.putParcelableArrayListExtra("quotations", quotations);
        intent.putExtra("current_index", 0);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotation_success);
        // A restored instance returns before the extra is read, so neither the field nor the
        // detail text is set then.
        if (isRestored) return;

        quotation = getIntent().getParcelableExtra("quotation");
        ((TextView) findViewById(R.id.lblDetail)).setText(String.format(getString(R.string.quotation_success_detail),
                quotation.code, quotation.name));
        setTitleText(getString(R.string.quotation_success));
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Quotation success");
    }
}
