/*
 * Lists the signed-in member's point history in a two-line SimpleAdapter, each row showing a note
 * and a signed point count with its creation time. refresh requests the history, replaces the
 * backing list and rebuilds the row maps in the same order, so a row's position indexes the
 * matching PointHistory entry. Tapping a row requests that entry's redemption info by uuid and
 * shows its name and HTML-stripped detail in an alert. Both requests send session errors to
 * handleSessionError.
 */
package com.garronia.module.point;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import co.app.util.common.HtmlUtils;

import com.garronia.app.R;
import com.garronia.model.ApiData;
import com.garronia.model.ApiError;
import com.garronia.model.PointHistory;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in member's point history (opened after a redemption); a tapped row shows what was
 * redeemed (PointHistory.requestRedemptionInfo).
 */
public class PointHistoryActivity extends AbstractActivity {
    private List<PointHistory> history = new ArrayList<PointHistory>();
    /**
     * The adapter holds this list object, so refresh clears and refills it in place and then tells
     * the adapter to redraw, rather than assigning a new list.
     */
    private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);
        if (isRestored) {
            return;
        }
        setTitleText(getString(R.string.point_history));
        networkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"note", "point"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showRedemptionInfo(history.get(position));
            }
        });
        // The first load goes through refresh with a null view because no view triggered it.
        refresh(null);
    }

    @Override
    public void refresh(View view) {
        PointHistory.requestPointHistory(this, tag, new PointHistory.HistoryCallback() {
            @Override
            public void onResult(List<PointHistory> result, ApiError error) {
                if (error != null) {
                    if (error.code.equals(config.sessionErrorCode)) {
                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                    return;
                }
                hideLoading();
                // history and rows are rebuilt together, so position i in the list maps to
                // history.get(i).
                history = result;
                rows.clear();
                for (PointHistory entry : result) {
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("note", entry.getNote());
                    // Positive values get a "+", while zero and negatives print as they are: 5
                    // becomes "+5" and -3 becomes "-3", each followed by the points string, " - "
                    // and the creation time.
                    row.put("point", (entry.getPoint() > 0 ? "+" : "") + entry.getPoint() + " " + getString(R.string.points) + " - " + entry.getCreated());
                    rows.add(row);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showRedemptionInfo(PointHistory entry) {
        PointHistory.requestRedemptionInfo(this, entry.getUuid(), tag, new PointHistory.ResultCallback() {
            @Override
            public void onResult(ApiData item, ApiError error) {
                if (error == null) {
                    // Non-session errors are reported with showMessage, unlike the history load,
                    // which uses showError.
                    showAlert(item.name, HtmlUtils.stripHtml(item.detail));
                } else if (error.code.equals(config.sessionErrorCode)) {
                    handleSessionError(error.message);
                } else {
                    showMessage(error.message);
                }
            }
        });
    }
}
