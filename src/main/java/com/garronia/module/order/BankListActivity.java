/*
 * Lists bank accounts and, when opened in selection mode, returns the tapped account to the
 * calling screen. onCreate reads the selectable flag, builds the views in initViews and then
 * requests the list. The response replaces the activity's banks list, which the adapter reads
 * directly for its count and rows. The selectable flag is shared by the click handler and the row
 * background, so it must be set before initViews runs.
 */
package com.garronia.module.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.BankAccount;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

public class BankListActivity extends AbstractActivity {
    private ListView listView;
    private BankAdapter adapter;

    private boolean selectable = false;
    /**
     * Starts empty so the adapter reports zero rows before the response arrives; loadBanks
     * replaces the whole list rather than appending to it.
     */
    private List<BankAccount> banks = new ArrayList<BankAccount>();

    private void loadBanks() {
        BankAccount.requestBankList(this, tag, new BankAccount.BankListCallback() {
            @Override
            public void onResult(List<BankAccount> banks, ApiError err) {
                if (err == null) {
                    // Swapping the reference is enough, because the adapter always reads this
                    // field, so the notify call redraws the rows from the new list.
                    BankListActivity.this.banks = banks;
                    adapter.notifyDataSetChanged();

                } else {
                    if (err.code.equals(config.sessionErrorCode)) {
                        handleSessionError(err.message);
                    } else {
                        showError(err.message);
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        View root = findViewById(R.id.rootLayout);
        if (root != null) {
            root.setBackgroundColor(Color.WHITE);
        }

        setTitleText(getString(R.string.bank_account));
        listView = (ListView) findViewById(R.id.listView);
        networkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

        adapter = new BankAdapter(this);
        listView.setAdapter(adapter);

        // In selection mode a tapped account is returned to the caller
        if (selectable) {
            // The chosen account is sent back as the bank extra with RESULT_OK, and the screen
            // then closes.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BankAccount bank = adapter.getBank(position);

                    Intent intent = new Intent();
                    intent.putExtra("bank", bank);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);

        tag = BankListActivity.class.getSimpleName();
        // A restored instance skips reading the flag, building the views and loading in this
        // method.
        if (isRestored) return;

        if (getIntent().getExtras() != null) {
            // Defaults to false when the extra is absent, which gives a read-only list with no
            // click handler.
            selectable = getIntent().getExtras().getBoolean("selectable", false);
        }

        // Must follow the flag read, since initViews attaches the click handler only when
        // selectable is true.
        initViews();

        loadBanks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Uses the menu name when one is set and not empty, otherwise a fixed label.
        String screenLabel = (layoutName != null && !layoutName.equals("")) ? ("Menu - " + layoutName) : "Bank account list";
        trackScreen(screenLabel);
    }

    @Override
    public void refresh(View view) {
        loadBanks();
    }

    private class BankAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private Typeface typeface;
        private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();

        public BankAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            typeface = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        }

        public BankAccount getBank(int position) {
            return banks.get(position);
        }

        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return getBank(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankViewHolder holder;
            View v = convertView;

            if (v == null) {
                v = inflater.inflate(R.layout.cell_list_layout_bank, parent, false);
                holder = new BankViewHolder();

                holder.root = v.findViewById(R.id.rootCell);
                holder.image = (NetworkImageView) v.findViewById(R.id.imgItem);
                holder.name = (TextView) v.findViewById(R.id.lblName);
                holder.branch = (TextView) v.findViewById(R.id.lblBranch);
                holder.accountNo = (TextView) v.findViewById(R.id.lblAccNo);
                holder.progress = (ProgressBar) v.findViewById(R.id.progressBar);
                holder.progress.setVisibility(View.GONE);

                holder.name.setTypeface(typeface);
                holder.branch.setTypeface(typeface);
                holder.accountNo.setTypeface(typeface);

            } else {
                holder = (BankViewHolder) v.getTag();
            }

            BankAccount bank = getBank(position);

            // Selectable rows get the bg_list_gray drawable, while read-only rows stay plain
            // white.
            if (selectable) {
                holder.root.setBackgroundResource(R.drawable.bg_list_gray);
            } else {
                holder.root.setBackgroundColor(Color.WHITE);
            }

            holder.name.setText(bank.name);
            holder.branch.setText(bank.branch);
            // The account number is shown after a localized abbreviation and a colon.
            holder.accountNo.setText(String.format("%s: %s", getString(R.string.acc_no_abbr), bank.accountNo));
            holder.image.setImageUrl(bank.imageUrl, imageLoader);

            // The holder is stored on every call so a recycled row can reuse its looked-up views.
            v.setTag(holder);
            return v;
        }

        private class BankViewHolder {
            public View root;
            public NetworkImageView image;
            public TextView name;
            public TextView branch;
            public TextView accountNo;
            public ProgressBar progress;
        }
    }
}
