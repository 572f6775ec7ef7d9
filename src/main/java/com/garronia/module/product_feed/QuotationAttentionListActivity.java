/*
 * Fetches the member's quotation attentions and lists them; choosing one passes it to
 * ConfirmRequestQuotationActivity and ends this screen. The screen shares activity_checkout_list
 * with the shipping address list, so initViews relabels the add button. The cart finishes itself
 * on checkout, so back starts a new ProductCartActivity instead of returning to one.
 */
package com.garronia.module.product_feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.model.AddressApi;
import com.garronia.model.ApiError;
import com.garronia.model.QuotationAttention;
import com.garronia.single_theme.AbstractActivity;

import java.util.List;

/**
 * The member's quotation attentions: a tap confirms the quotation to that attention
 * (ConfirmRequestQuotationActivity with "attention"); the button adds a new one
 * (AddNewAttentionActivity, which comes back here). Back returns to the cart.
 */
public class QuotationAttentionListActivity extends AbstractActivity {
    private ListView listView;

    /**
     * A session error code goes to handleSessionError, and any other error is shown. On success a
     * new adapter replaces any earlier one, so refresh rebuilds the list rather than adding to it.
     */
    private void loadAttentions() {
        QuotationAttention.requestAttentionList(this, tag, new AddressApi.AttentionCallback() {
            @Override
            public void onResult(final List<QuotationAttention> attentions, ApiError error) {
                if (error != null) {
                    if (error.code.equals(config.sessionErrorCode)) {
                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                    return;
                }
                hideLoading();
                listView.setAdapter(new ArrayAdapter<QuotationAttention>(QuotationAttentionListActivity.this,
                        android.R.layout.simple_list_item_2, android.R.id.text1, attentions) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The base call supplies or reuses the two-line row; both texts are then
                        // replaced with the name, and the address and telephone on two lines.
                        View row = super.getView(position, convertView, parent);
                        QuotationAttention attention = attentions.get(position);
                        ((TextView) row.findViewById(android.R.id.text1)).setText(attention.name);
                        ((TextView) row.findViewById(android.R.id.text2)).setText(attention.address + "\n" + attention.telephone);
                        return row;
                    }
                });
            }
        });
    }

    /**
     * Finished so this list does not stay behind the add screen; the next list is a new instance
     * that loads the attentions afresh.
     */
    public void addAction(View view) {
        startActivity(new Intent(this, AddNewAttentionActivity.class));
        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.listView);
        ((Button) findViewById(R.id.btnAdd)).setText(R.string.add_new_attention);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QuotationAttentionListActivity.this, ConfirmRequestQuotationActivity.class);
                // The tapped item is the attention itself, passed as a parcelable extra, and the
                // list then finishes.
                intent.putExtra("attention", (QuotationAttention) parent.getItemAtPosition(position));
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back rebuilds the cart, because the cart finished itself when checking out.
        startActivity(new Intent(this, ProductCartActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_list);
        // A restored instance skips view setup and the request.
        if (isRestored) return;

        initViews();
        setTitleText(getString(R.string.quotation_attention_list));
        loadAttentions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Quotation attention list");
    }

    @Override
    public void refresh(View view) {
        // Refresh sends the list request again and replaces the adapter.
        loadAttentions();
    }
}
