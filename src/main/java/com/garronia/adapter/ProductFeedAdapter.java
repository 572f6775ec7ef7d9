/*
 * Feeds a list widget with Product rows that all belong to one Category, using the cell_feed2
 * layout. Each row shows the name, a plain-text excerpt, a price with a struck-through normal
 * price when the two differ, the category's image, and a product image whose size depends on
 * screen width. addItems appends products and notifies the widget. getView inflates and sets up a
 * cell only when none is offered for reuse, takes the tagged ViewHolder otherwise, and then binds
 * every field for the product at that position.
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
import com.garronia.model.Category;
import com.garronia.model.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductFeedAdapter extends BaseAdapter {

	private Context context;
	private MyApplication app;
	private List<Product> items;
	private LayoutInflater inflater;
	private Typeface regularTypeface;
	private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
	/**
	 * Fixed at construction and the same for every row, so each row shows the same category image.
	 */
	private Category category;

	public ProductFeedAdapter(Context context, Category category) {
		this.context = context;
		app = (MyApplication)context.getApplicationContext();
		this.items = new ArrayList<Product>();
		this.category = category;
		inflater = LayoutInflater.from(this.context);
		// Only the regular face is loaded; the name, detail and both price fields all use it.
		regularTypeface = Typeface.createFromAsset(context.getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
		}
	
	public Product getItemAt(int position) {
		return items.get(position);
	}
	
	/**
	 * Returns the adapter's own list, so direct changes do not notify the widget to redraw.
	 */
	public List<Product> getItems() {
		return items;
	}
	
	public void addItems(List<Product> items) {
		if (this.items == null) {
			this.items = items;
		} else {
			// Appends after existing rows, then notifies so getCount and getView are consulted
			// again.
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
			convertView = inflater.inflate(R.layout.cell_feed2, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.lblName);
			holder.imageView = (NetworkImageView) convertView.findViewById(R.id.imgView);
			holder.detailView = (TextView) convertView.findViewById(R.id.lblDetail);
			holder.priceView = (TextView) convertView.findViewById(R.id.lblPrice);
			holder.normalPriceView = (TextView) convertView.findViewById(R.id.lblNormalPrice);
			holder.categoryView = (NetworkImageView) convertView.findViewById(R.id.imgCategory);
			holder.priceLayout = convertView.findViewById(R.id.priceLayout);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			// Everything in this branch runs once per inflated cell and stays with the view when
			// it is recycled, so binding below does not repeat it.
			holder.progressBar.setVisibility(View.GONE);
			
			holder.nameView.setTypeface(regularTypeface);
			holder.detailView.setTypeface(regularTypeface);
			holder.priceView.setTypeface(regularTypeface);
			holder.normalPriceView.setTypeface(regularTypeface);
			
			// change to aspect ratio layout
			View imageViewWrapper = convertView.findViewById(R.id.viewImageLayout);
			float padding = context.getResources().getDimension(R.dimen.feed1_padding);
			int screenWidth = DisplayUtils.getScreenWidth(context);
			float actualWidth = screenWidth - (padding * 2);
			ViewGroup.LayoutParams params = imageViewWrapper.getLayoutParams();
			// The box is two thirds as tall as the width left after padding both sides. For
			// example, a 720 screen width with padding 12 gives (720 - 24) / 1.5 = 464.
			params.height = (int) (actualWidth / 1.5f);
			imageViewWrapper.setLayoutParams(params);
			
			convertView.setTag(holder);
				
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		
		Product product = items.get(position);
		

		// A fitImage of 1 shows the whole image inside the box, and any other value fills the box
		// and crops the overflow. It is set on every bind because the view may have shown another
		// product.
		if (product.fitImage == 1) {
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		/* category view ***/
		if (category.image != null) {
			holder.categoryView.setImageUrl(category.image.url, imageLoader);
		} else {
			// Without a category image, the placeholder is set and the view is hidden.
			holder.categoryView.setImageResource(R.drawable.noimage_3column);
			holder.categoryView.setVisibility(View.GONE);
		}
		
		
		
		// The price shows only when it parses to a number above zero. A null price keeps the
		// default true, "abc" is caught and hides it, "0" and "-5" hide it, and "12.5" shows it.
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
		if (detailString.length() >= 150) detailString = String.format("%s...", detailString.substring(0, 150));
		holder.detailView.setText(detailString);
		
		DecimalFormat formatter = new DecimalFormat("#,##0.00");
		holder.nameView.setTextColor(MyApplication.getConfig().titleColor);
		holder.detailView.setTextColor(MyApplication.getConfig().secondaryTextColor);
		holder.priceView.setTextColor(MyApplication.getConfig().secondaryTextColor);
		
		if (hidePrice) {
			// A hidden price shows the label followed by "-". The normal price is made INVISIBLE,
			// which keeps its space in the row.
			String priceString = String.format("%s: -", context.getString(R.string.price));
			holder.priceView.setText(priceString);
			holder.normalPriceView.setVisibility(View.INVISIBLE);
		} else {
			String priceString = String.format("%s: %s%s", context.getString(R.string.price), MyApplication.getConfig().currency, formatter.format(Double.parseDouble(product.price)));
			// normalPrice is parsed only on this branch, so a null or non-numeric value throws
			// here once the price itself is valid.
			String normalPriceString = String.format("(%s%s)", MyApplication.getConfig().currency, formatter.format(Double.parseDouble(product.normalPrice)));
			holder.priceView.setText(priceString);
			
			// The comparison is on the raw strings, so "10" and "10.00" count as different and the
			// struck-through price appears.
			holder.normalPriceView.setVisibility(product.price.equals(product.normalPrice) ? View.INVISIBLE : View.VISIBLE);
			holder.normalPriceView.setText(normalPriceString);
			// OR-ing keeps the view's existing paint flags and only adds the strike-through.
			holder.normalPriceView.setPaintFlags(holder.normalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		if (product.image != null) {
			int screenWidth = DisplayUtils.getScreenWidth(context);
			// Screens wider than 350 load the large URL, and narrower ones load the medium URL.
			if (screenWidth > 350) {
				holder.imageView.setImageUrl(product.image.largeUrl, imageLoader);
			} else {
				holder.imageView.setImageUrl(product.image.mediumUrl, imageLoader);
			}
		} else {
			// The default plus a null URL replaces any image left from the view's previous row
			// with the placeholder.
			holder.imageView.setDefaultImageResId(R.drawable.noimage_3column);
			holder.imageView.setImageUrl(null, imageLoader);
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		public TextView nameView;
		public TextView detailView;
		public NetworkImageView imageView;
		public NetworkImageView categoryView;
		public TextView priceView;
		public TextView normalPriceView;
		public View priceLayout;
		public ProgressBar progressBar;
	}
}
