/*
 * Feeds a grid or list widget with one cell_feed1 cell per Product, showing a bold name, a
 * plain-text excerpt of its HTML detail, a price with a struck-through normal price when they
 * differ, and the large product image. addItems appends products and notifies the widget. getView
 * builds a cell and its ViewHolder only when no recycled view is offered, reuses the tagged holder
 * otherwise, and then binds the product at that position.
 */
package com.garronia.adapter;

import android.content.Context;
import android.graphics.Paint;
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
import com.garronia.model.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductGridAdapter extends BaseAdapter {

	private Context context;
	private MyApplication app;
	private List<Product> items;
	private LayoutInflater inflater;
	private Typeface regularTypeface;
	private Typeface boldTypeface; 
	/**
	 * Shared from the application singleton, so every cell loads through the same loader and
	 * cache.
	 */
	private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();

	public ProductGridAdapter(Context context) {
		this.context = context;
		app = (MyApplication)context.getApplicationContext();
		this.items = new ArrayList<Product>();
		inflater = LayoutInflater.from(this.context);
		
		// The assets are named by the configured font name plus "-Bold.ttf" and "-Regular.ttf";
		// the bold face is used only for the name.
		boldTypeface = Typeface.createFromAsset(context.getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
		}
	
	public Product getItemAt(int position) {
		return items.get(position);
	}
	
	/**
	 * Returns the live list, so callers that modify it directly must notify the adapter
	 * themselves.
	 */
	public List<Product> getItems() {
		return items;
	}
	
	/**
	 * New products go after existing ones, then the widget is told to refresh.
	 */
	public void addItems(List<Product> items) {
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
			// Setup in this branch happens once per inflated cell and survives recycling, so the
			// bind steps below cover only per-product state.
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
			// The image box is set to a 3:2 shape from the padded width. For example, a screen
			// width of 1080 with padding 16 gives (1080 - 32) / 1.5 = 698 after truncation.
			params.height = (int) (actualWidth / 1.5f);
			imageViewWrapper.setLayoutParams(params);
			
			convertView.setTag(holder);
				
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		
		Product product = items.get(position);
		
		// fitImage 1 fits the whole image inside the box, and other values crop to fill it. It is
		// reset on each bind because cells are reused.
		if (product.fitImage == 1) {
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		// The price is hidden when it is null, unparseable or not above zero. For example, "0"
		// hides it and "19.9" shows it.
		boolean hidePrice = true;
		if (product.price != null) {
			try {
				hidePrice = Double.parseDouble(product.price) <= 0;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				hidePrice = true;
			} 
		}

		if (hidePrice) {
			holder.priceLayout.setVisibility(View.GONE);
		} else {
			holder.priceLayout.setVisibility(View.VISIBLE);
		}
		
		holder.nameView.setText(product.name);
		String detailString = HtmlUtils.stripHtml(product.detail);
		// Details of 150 characters or more are cut to their first 150 and followed by "...".
		if (detailString.length() >= 150) detailString = String.format("%s...", detailString.substring(0, 150));
		holder.detailView.setText(detailString);
		
		// For example, 1234.5 formats as "1,234.50" and 0.5 as "0.50".
		DecimalFormat formatter = new DecimalFormat("#,##0.00");
		holder.nameView.setTextColor(MyApplication.getConfig().titleColor);

		holder.detailView.setTextColor(MyApplication.getConfig().secondaryTextColor);
		
		// With no valid price, the label is followed by "-", and the normal price turns INVISIBLE
		// so the row keeps its layout.
		if (hidePrice) {
			String priceString = String.format("%s: -", context.getString(R.string.price));
			holder.priceView.setText(priceString);
			holder.normalPriceView.setVisibility(View.INVISIBLE);
		} else {
			String priceString = String.format("%s: %s%s", context.getString(R.string.price), MyApplication.getConfig().currency, formatter.format(Double.parseDouble(product.price)));
			// The normal price is parsed only here, so a null or non-numeric normalPrice throws
			// once the price itself is valid.
			String normalPriceString = String.format("(%s%s)", MyApplication.getConfig().currency, formatter.format(Double.parseDouble(product.normalPrice)));
			holder.priceView.setText(priceString);
			
			// The strings are compared as text, so "10" against "10.00" still shows the
			// struck-through price.
			holder.normalPriceView.setVisibility(product.price.equals(product.normalPrice) ? View.INVISIBLE : View.VISIBLE);
			holder.normalPriceView.setText(normalPriceString);
			holder.normalPriceView.setPaintFlags(holder.normalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		if (product.image != null) {
			// The large URL is loaded whatever the screen width.
			holder.imageView.setImageUrl(product.image.largeUrl, imageLoader);
		} else {
			// The default plus a null URL clears the previous row's image from a recycled cell and
			// shows the placeholder.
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
