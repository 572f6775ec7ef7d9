/*
 * Shows a scrolling list of feed items, each row with a bold name, a shortened plain-text
 * description and one image in a box sized from the screen width. Callers append batches with
 * addItems, which asks the list view to redraw; the list view then calls getCount and getView for
 * each visible position. getView inflates a row only when no recycled row is offered and caches
 * its child views in a CatalogViewHolder kept as the row's tag. On every call it rebinds the text,
 * colours, scale mode and image from the item at that position.
 */
package com.garronia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.app.util.common.DisplayUtils;
import co.app.util.common.HtmlUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class CatalogAdapter extends BaseAdapter {
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    private List<FeedItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Taken from the application instance, so every row loads its image through the same loader.
     */
    private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
    private MyApplication app;

    public CatalogAdapter(Context context) {
        this.context = context;
        app = (MyApplication)this.context.getApplicationContext();
        this.items = new ArrayList<FeedItem>();
        inflater = LayoutInflater.from(this.context);
        // Both faces are built once here from assets named after the application's font, so rows
        // never reload fonts; a missing asset file makes construction fail.
        boldTypeface = Typeface.createFromAsset(this.context.getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(this.context.getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
    }

    public void clear() {
    }

    public FeedItem getEntry(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return items.get(position);
    }
    public List<FeedItem> getItems(){
        return items;
    }
    /**
     * Appends the batch and notifies observers so the list view asks for counts and rows again; a
     * null batch makes addAll throw NullPointerException.
     */
    public void addItems(List<FeedItem> newItems) {
        if(items == null){
            items = newItems;
        }else{
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogViewHolder holder = null;
        if (null == convertView) {
            // The setup in this branch runs once per inflated row; recycled rows keep their fonts,
            // their hidden progress bar and their hidden price block, so only per-item values are
            // set after the branch.
            convertView = inflater.inflate(R.layout.cell_feed1, parent, false);

            final CatalogViewHolder vh = new CatalogViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.lblName);
            vh.imageView = (NetworkImageView) convertView.findViewById(R.id.imgView);
            vh.detailView = (TextView) convertView.findViewById(R.id.lblDetail);
            vh.priceView = (TextView) convertView.findViewById(R.id.lblPrice);
            vh.normalPriceView = (TextView) convertView.findViewById(R.id.lblNormalPrice);
            vh.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

            vh.progressBar.setVisibility(View.GONE);

            vh.nameView.setTypeface(boldTypeface);
            vh.detailView.setTypeface(regularTypeface);
            vh.priceView.setTypeface(regularTypeface);
            vh.normalPriceView.setTypeface(regularTypeface);

            View imageLayout = convertView.findViewById(R.id.viewImageLayout);
            float padding = context.getResources().getDimension(R.dimen.feed1_padding);
            int screenWidth = DisplayUtils.getScreenWidth(context);
            ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
            // Keeps the image box at a 3:2 width-to-height ratio across the padded width; e.g.
            // width 1080 and padding 16 give (1080 - 32) / 1.5 = 698.67, truncated to 698.
            params.height = (int) ((screenWidth - padding * 2) / (1.5));
            imageLayout.setLayoutParams(params);

            convertView.findViewById(R.id.priceLayout).setVisibility(View.GONE);

            holder = vh;
        } else {
            // A recycled row carries the holder that an earlier call stored as its tag.
            holder = (CatalogViewHolder) convertView.getTag();
        }
        FeedItem item = items.get(position);
        // Scale mode 1 fits the whole image inside the box; any other value crops the image to
        // fill it.
        holder.imageView.setScaleType(item.scaleMode == 1 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        holder.nameView.setText(item.name);
        String detailDescription = HtmlUtils.stripHtml(item.detail);
        // Text of 150 characters or more is cut to its first 150 and gets "..." appended, so a
        // 200-character description shows as 153 characters; exactly 150 characters also gains the
        // dots.
        if (detailDescription.length() >= 150) {
            detailDescription = String.format("%s...", detailDescription.substring(0, 150));
        }
        holder.detailView.setText(detailDescription);
        holder.nameView.setTextColor(MyApplication.getConfig().titleColor);
        holder.detailView.setTextColor(MyApplication.getConfig().secondaryTextColor);

        if (item.image != null) {
            holder.imageView.setImageUrl(item.image.largeUrl, imageLoader);
        } else {
            holder.imageView.setImageResource(R.drawable.noimage_3column);
        }

        // Set on every bind; for a newly inflated row this is the first point where the holder is
        // attached for later recycling.
        convertView.setTag(holder);

        return convertView;
    }

    public static class CatalogViewHolder {
        public TextView nameView;
        public TextView detailView;
        public TextView priceView;
        public TextView normalPriceView;
        public NetworkImageView imageView;
        public ProgressBar progressBar;
    }
}
