/*
 * Shows a paged notification history in a list and opens the matching detail screen when a row is
 * tapped. onCreate wires up the list, adapter and click handler, then requests page 0. onScroll
 * asks for the next page once the last row is visible, and each successful response appends its
 * items to the adapter. The fields page, loading and endReached are shared between the response
 * callback and the scroll handler: loading blocks overlapping requests and endReached stops paging
 * after a short page. Rows show HTML-stripped, length-capped message text with a network image or
 * a placeholder.
 */
package com.garronia.module.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.app.util.common.HtmlUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.NotificationItem;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

public class Notification01Activity extends AbstractActivity implements AbsListView.OnScrollListener {
    private ListView listView;
    private NotificationAdapter adapter;

    /**
     * Zero-based page index sent with the next request; it advances only after a full page
     * arrives.
     */
    private int page = 0;
    /**
     * Starts true so scroll events fired while the first page is still in flight cannot start a
     * second request; only a successful response sets it back to false.
     */
    private boolean loading = true;
    private boolean endReached = false;

    /**
     * Requests the current page and, on success, updates the paging state before appending the
     * results. On error, loading is left as it was, and session errors go to handleSessionError
     * while others go to showError.
     */
    private void loadNotifications() {
        loading = true;
        NotificationItem.requestNotificationHistory(this, page, tag, new NotificationItem.NotificationCallback() {
            @Override
            public void onResult(List<NotificationItem> notifications, ApiError err) {
                if (err == null) {
                    hideLoading();

                    // A short page marks the end of the history. For example, with pageSize 20, a
                    // page of 20 items moves on to the next page, while a page of 7 stops further
                    // loading.
                    if (notifications.size() < MyApplication.pageSize) {
                        endReached = true;
                    } else {
                        endReached = false;
                        page++;
                    }

                    // Items are appended, so earlier pages stay in the list in the order they were
                    // requested.
                    adapter.addItems(notifications);
                    loading = false;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);

        tag = Notification01Activity.class.getSimpleName();

        // The launching intent must carry extras, since getExtras() is used here without a null
        // check; layout_name later becomes the title and the tracked screen label.
        layoutCode = getIntent().getExtras().getString("layout_code");
        layoutName = getIntent().getExtras().getString("layout_name");

        // A restored instance skips view setup and the first load in this method.
        if (isRestored) return;

        listView = (ListView) findViewById(R.id.listView);
        networkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

        adapter = new NotificationAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotificationItem item = adapter.getItemAt(position);
                Intent intent;

                // Each type from 1 to 8 opens a different module's detail screen; any other type
                // makes the tap do nothing.
                if (item.type == 1) {
                    intent = new Intent(view.getContext(), com.garronia.module.product_feed.Detail01Activity.class);
                } else if (item.type == 2) {
                    intent = new Intent(view.getContext(), com.garronia.module.news_feed.Detail01Activity.class);
                } else if (item.type == 3) {
                    intent = new Intent(view.getContext(), com.garronia.module.coupon.CouponDetailActivity.class);
                } else if (item.type == 4) {
                    intent = new Intent(view.getContext(), com.garronia.module.information_feed.InformationDetail01Activity.class);
                } else if (item.type == 5) {
                    intent = new Intent(view.getContext(), com.garronia.module.ebook.Detail01Activity.class);
                } else if (item.type == 6) {
                    intent = new Intent(view.getContext(), com.garronia.module.event.Detail01Activity.class);
                } else if (item.type == 7) {
                    intent = new Intent(view.getContext(), com.garronia.module.gallery.GalleryViewer01Activity.class);
                } else if (item.type == 8) {
                    intent = new Intent(view.getContext(), com.garronia.module.point.Detail01Activity.class);
                } else {
                    return;
                }

                // The target screen receives the notification's item UUID under the ref_id key.
                intent.putExtra("ref_id", item.itemUuid);
                startActivity(intent);
            }
        });

        initViews();
        setTitleText(layoutName);

        // Fetches page 0; every later page is requested from onScroll.
        loadNotifications();
    }

    @Override
    public void onDestroy() {
        // adapter is still null when onCreate returned early for a restored instance.
        if (adapter != null) {
            adapter.clear();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Menu - " + layoutName);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the last row becomes visible
        int count         = firstVisibleItem + visibleItemCount;
        // For example, with the first visible row at 15, 5 rows visible and 20 in total, count is
        // 20 and equals the total, so more rows are wanted. The count != 0 check stops an empty
        // list, where 0 equals 0, from counting as scrolled to the end.
        boolean loadMore  = count != 0 && !endReached && count == totalItemCount;

        // loading blocks a second request while one is pending, and the base class's refreshing
        // flag also holds paging back.
        if (loadMore && !loading && !refreshing) {
            loadNotifications();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * Reloads the current page index directly, without the loading and endReached checks that
     * onScroll applies.
     */
    @Override
    public void refresh(View view) {
        loadNotifications();
    }

    /**
     * Adapter over the notifications gathered so far; the click handler also uses getItemAt to
     * resolve a tapped row.
     */
    public class NotificationAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<NotificationItem> items;
        private Typeface boldFont;
        private Typeface regularFont;
        private MyApplication app;
        private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();

        public NotificationAdapter(Context context) {
            this.context = context;
            app = (MyApplication) this.context.getApplicationContext();
            items = new ArrayList<NotificationItem>();
            inflater = LayoutInflater.from(this.context);

            // Both faces are loaded from asset files named after the app's font name plus a
            // suffix; only the regular face is applied to rows.
            boldFont = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
            regularFont = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        }

        public NotificationItem getItemAt(int position) {
            return this.items.get(position);
        }

        public void clear() {

        }

        public void addItems(List<NotificationItem> items) {
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NotificationViewHolder holder;
            View v = convertView;

            if (v == null) {
                v = inflater.inflate(R.layout.cell_list_notification, parent, false);
                holder = new NotificationViewHolder();
                holder.image = (NetworkImageView) v.findViewById(R.id.imgItem);
                holder.title = (TextView) v.findViewById(R.id.lblMessage);
                holder.progress = (ProgressBar) v.findViewById(R.id.progressBar);
                // The progress bar is hidden once, when the row is created, and is never shown
                // again here.
                holder.progress.setVisibility(View.GONE);

                holder.title.setTypeface(regularFont);

                // Keep the image box at a 3:2 ratio
                View imageContainer = v.findViewById(R.id.viewImage);
                ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
                // For example, a width of 300 gives a height of 200.
                layoutParams.height = (int) (layoutParams.width / 1.5F);
                imageContainer.setLayoutParams(layoutParams);

            } else {
                holder = (NotificationViewHolder) v.getTag();
            }

            NotificationItem item = items.get(position);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String msg = HtmlUtils.stripHtml(item.message);
            // Messages of 150 or more characters are cut to their first 150 characters plus an
            // ellipsis. A 200-character message becomes 153 characters, and one of exactly 150
            // also gains the ellipsis.
            String finalMsg = (msg.length() >= 150) ? String.format("%s...", msg.substring(0, 150)) : msg;

            holder.title.setText(finalMsg);
            holder.title.setTextColor(config.titleColor);

            // Rows without an image show a placeholder drawable instead of a network image.
            if (item.image != null) {
                holder.image.setImageUrl(item.image.url, imageLoader);
            } else {
                holder.image.setImageResource(R.drawable.noimage_3column);
            }

            // The holder is stored on every call so a recycled view passed back as convertView can
            // reuse it.
            v.setTag(holder);
            return v;
        }

        public class NotificationViewHolder {
            public TextView title;
            public NetworkImageView image;
            public ProgressBar progress;
        }
    }
}
