/*
 * Lists the feed items of one category, each row showing the item image, the item name, a
 * shortened description and a category icon that is the same on all rows. Items arrive in batches
 * through addItems, which calls notifyDataSetChanged; the list view then pulls rows from getView.
 * A new row is inflated from the second cell layout, and its children are cached in a
 * Feed2ViewHolder that is set as the tag right away. Every call, for new and recycled rows alike,
 * then reads the holder back from the tag and rebinds it.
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
import com.garronia.model.Category2;
import com.garronia.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class Feed2Adapter extends BaseAdapter {
    private Context context;
    private MyApplication app;
    private List<FeedItem> items;
    private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
    private Category2 category;
    private LayoutInflater inflater;
    private Typeface regularTypeface;

    /**
     * The category supplies the icon, so it must not be null when rows are drawn.
     */
    public Feed2Adapter(Context context, Category2 category) {
        this.context = context;
        this.app = (MyApplication)this.context.getApplicationContext();
        this.items = new ArrayList<FeedItem>();
        this.category = category;
        this.inflater = LayoutInflater.from(this.context);
        // Only the regular face is loaded, so the name, detail and price text all share one font.
        this.regularTypeface = Typeface.createFromAsset(this.context.getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
    }

    public void clear() {
    }
    public FeedItem getFeed(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return items.get(position);
    }
    public List<FeedItem> getItems(){
        return items;
    }
    /**
     * Appends the batch and redraws; a null batch makes addAll throw NullPointerException.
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
        return getFeed(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView( final int position, View convertView, final ViewGroup parent) {
        if( null == convertView)
        {
            // Inflation, view lookup, fonts and image-box sizing happen only for rows that are not
            // recycled.
            convertView = inflater.inflate(R.layout.cell_feed2, parent, false);

            final Feed2ViewHolder vh = new Feed2ViewHolder();
            vh.nameView = (TextView)convertView.findViewById(R.id.lblName);
            vh.imageView = (NetworkImageView)convertView.findViewById(R.id.imgView);
            vh.detailView = (TextView)convertView.findViewById(R.id.lblDetail);
            vh.priceView = (TextView)convertView.findViewById(R.id.lblPrice);
            vh.normalPriceView = (TextView)convertView.findViewById(R.id.lblNormalPrice);
            vh.categoryImageView = (NetworkImageView)convertView.findViewById(R.id.imgCategory);
            vh.priceLayout = convertView.findViewById(R.id.priceLayout);
            vh.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);


            vh.progressBar.setVisibility(View.GONE);
            vh.nameView.setTypeface(regularTypeface);
            vh.detailView.setTypeface(regularTypeface);
            vh.priceView.setTypeface(regularTypeface);
            vh.normalPriceView.setTypeface(regularTypeface);

            View imageLayout = convertView.findViewById(R.id.viewImageLayout);
            float padding = context.getResources().getDimension(R.dimen.feed1_padding);
            int screenWidth = DisplayUtils.getScreenWidth(context);
            ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
            // The image box is the padded screen width divided by 1.5; e.g. width 720 and padding
            // 20 give 680 / 1.5 = 453.33, stored as 453.
            params.height = (int)((screenWidth - padding * 2) / (1.5));
            imageLayout.setLayoutParams(params);

            // The tag is set here, before the shared read below, so fresh and recycled rows both
            // reach their holder through getTag.
            convertView.setTag(vh);
        }

        final Feed2ViewHolder holder2 = (Feed2ViewHolder)convertView.getTag();
        FeedItem item = items.get(position);
        holder2.imageView.setScaleType(item.scaleMode == 1 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);

        // The icon is the same for every row because it comes from the category, not the item.
        if(category.icon!=null){
            holder2.categoryImageView.setImageUrl(category.icon.thumbnailUrl, imageLoader);
        }else{
            holder2.categoryImageView.setImageResource(R.drawable.noimage_3column);
            holder2.categoryImageView.setVisibility(View.GONE);
        }

        // Hidden on every bind, so no row shows the price block.
        holder2.priceLayout.setVisibility(View.GONE);

        holder2.nameView.setText(item.name);
        String detailDescription = HtmlUtils.stripHtml(item.detail);
        // Descriptions of 150 characters or more keep their first 150 and end with "...", for
        // example 180 characters become 153.
        if (detailDescription.length() >= 150) {
            detailDescription = String.format("%s...", detailDescription.substring(0, 150));
        }
        holder2.detailView.setText(detailDescription);
        holder2.nameView.setTextColor(MyApplication.getConfig().titleColor);
        holder2.detailView.setTextColor(MyApplication.getConfig().secondaryTextColor);
        // The price text gets the secondary colour even though its block is hidden above.
        holder2.priceView.setTextColor(MyApplication.getConfig().secondaryTextColor);


        if(item.image!=null){
            // Wider screens get the larger image
            if(DisplayUtils.getScreenWidth(context) > 350){
                holder2.imageView.setImageUrl(item.image.largeUrl, imageLoader);
            }else{
                holder2.imageView.setImageUrl(item.image.mediumUrl, imageLoader);
            }
        }else{
            holder2.imageView.setImageResource(R.drawable.noimage_3column);
        }

        return convertView;
    }

    public static class Feed2ViewHolder {
        public TextView nameView;
        public TextView detailView;
        public NetworkImageView imageView;
        public NetworkImageView categoryImageView;
        public TextView priceView;
        public TextView normalPriceView;
        public View priceLayout;
        public ProgressBar progressBar;
    }
}
