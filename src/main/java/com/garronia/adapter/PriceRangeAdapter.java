/*
 * Feeds a list widget with one row per ProductGroup: a bold name, a plain-text excerpt of its HTML
 * detail, a price line built from the group's minimum and maximum price strings, and an image
 * loaded by URL. Callers append groups with addItems, which tells the widget to redraw. getView
 * then binds each row, inflating and setting up a new cell only when no recycled one is offered,
 * and otherwise reusing the ViewHolder tagged to it.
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
import com.garronia.model.ProductGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PriceRangeAdapter extends BaseAdapter {

	private Context context;
	private MyApplication app;
	private List<ProductGroup> items;
	private LayoutInflater inflater;
	private Typeface regularTypeface;
	private Typeface boldTypeface; 
	/**
	 * Taken from the application singleton when the adapter is built, so every row fetches images
	 * through the same loader and its cache.
	 */
	private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
	
	public PriceRangeAdapter(Context context) {
		this.context = context;
		app = (MyApplication)context.getApplicationContext();
		this.items = new ArrayList<ProductGroup>();
		inflater = LayoutInflater.from(this.context);
		// File names are the app's configured font name plus "-Bold.ttf" or "-Regular.ttf", so
		// both assets must exist for the adapter to be built.
		boldTypeface = Typeface.createFromAsset(context.getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
		}
	
	public ProductGroup getItemAt(int position) {
		return items.get(position);
	}
	
	/**
	 * Returns the adapter's own list rather than a copy, so changing it directly does not call
	 * notifyDataSetChanged and the widget does not redraw.
	 */
	public List<ProductGroup> getItems() {
		return items;
	}
	
	public void addItems(List<ProductGroup> items) {
		if (this.items == null) {
			this.items = items;
		} else {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}
	
	public void clear() {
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
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_feed1, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.lblName);
			holder.imageView = (NetworkImageView) convertView.findViewById(R.id.imgView);
			holder.detailView = (TextView) convertView.findViewById(R.id.lblDetail);
			holder.priceView = (TextView) convertView.findViewById(R.id.lblPrice);
			holder.normalPriceView = (TextView) convertView.findViewById(R.id.lblNormalPrice);
			holder.priceLayout = convertView.findViewById(R.id.priceLayout);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			// This branch runs once per inflated cell. Fonts, the hidden progress bar and the
			// image height stay with the view when it is recycled, so they are not repeated on
			// each bind.
			holder.progressBar.setVisibility(View.GONE);
			
			holder.nameView.setTypeface(boldTypeface);
			holder.detailView.setTypeface(regularTypeface);
			holder.priceView.setTypeface(regularTypeface);
			holder.normalPriceView.setTypeface(regularTypeface);
			
			// change to aspect ratio layout
			View imageViewWrapper = convertView.findViewById(R.id.viewImageLayout);
			float padding = context.getResources().getDimension(R.dimen.feed1_padding);
			int screenWidth = DisplayUtils.getScreenWidth(context);
			float actualWidth = screenWidth - (padding * 2);
			ViewGroup.LayoutParams params = imageViewWrapper.getLayoutParams();
			// Height is two thirds of the width left after padding on both sides, which gives a
			// 3:2 box. With a screen width of 1080 and padding of 16, (1080 - 32) / 1.5 = 698.67,
			// truncated to 698.
			params.height = (int) (actualWidth / 1.5f);
			imageViewWrapper.setLayoutParams(params);
			
			convertView.setTag(holder);
				
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		
		ProductGroup productGroup = items.get(position);
		// Set on every bind because a recycled view may come from another row.
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		holder.nameView.setText(productGroup.name);
		String detailString = HtmlUtils.stripHtml(productGroup.detail);
		// Text of 150 characters or more keeps its first 150 and gains "...". A 150-character
		// detail becomes 153 characters, while a 149-character one is left whole.
		if (detailString.length() >= 150) detailString = String.format("%s...", detailString.substring(0, 150));
		holder.detailView.setText(detailString);
		
		DecimalFormat formatter = new DecimalFormat("#,##0.00");
		holder.nameView.setTextColor(MyApplication.getConfig().titleColor);
		holder.detailView.setTextColor(MyApplication.getConfig().secondaryTextColor);
		
			// A group has no separate normal price, so that field is removed and takes no space.
			holder.normalPriceView.setVisibility(View.GONE);
			
			String priceString = "";
			// Both bounds are strings parsed as doubles, so a null or non-numeric value throws
			// here while the row is being bound. Min "10" with max "10.0" compare equal and give a
			// single price. Min "10" with max "25.5" give the price label, the currency once, then
			// "10.00 - 25.50".
			if (Double.parseDouble(productGroup.minPriceRange) == Double.parseDouble(productGroup.maxPriceRange) ) {
				priceString = String.format("%s: %s%s", context.getString(R.string.price), MyApplication.getConfig().currency, formatter.format(Double.parseDouble(productGroup.minPriceRange)));
			} else {
				priceString = String.format("%s: %s%s - %s", context.getString(R.string.price), MyApplication.getConfig().currency, formatter.format(Double.parseDouble(productGroup.minPriceRange)), formatter.format(Double.parseDouble(productGroup.maxPriceRange)));
			}
			
		holder.priceView.setText(priceString);
		
		if (productGroup.image != null) {
			holder.imageView.setImageUrl(productGroup.image.largeUrl, imageLoader);
		} else {
			// Setting the default and then a null URL drops any image or request left over from
			// the row this view showed before, and displays the placeholder instead.
			holder.imageView.setDefaultImageResId(R.drawable.noimage_3column);
			holder.imageView.setImageUrl(null, imageLoader);
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		public TextView nameView;
		public TextView detailView;
		public NetworkImageView imageView;
		public TextView priceView;
		public TextView normalPriceView;
		public View priceLayout;
		public ProgressBar progressBar;
	}
}
