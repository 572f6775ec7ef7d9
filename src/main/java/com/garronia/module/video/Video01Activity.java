/*
 * Shows the videos of one category as a list and opens a detail screen when a row is tapped.
 * onCreate works out the category from the intent extras, either a parcelable or a JSON
 * layout_param. When that category has no name, loadCategory fetches the full record first and
 * then calls refresh. refresh runs loadVideos, whose callback replaces the shared videos field and
 * notifies the adapter, which reads that same field for every count and row. A tap opens
 * VideoDetailActivity for one video, or DetailPagingActivity with the whole list.
 */
package com.garronia.module.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.app.util.common.HtmlUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.VideoCategory;
import com.garronia.model.VideoInfo;
import com.garronia.module.video.fragment.DetailPagingActivity;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Video01Activity extends AbstractActivity {

	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * Starts empty, so the adapter reports zero rows until the first fetch succeeds.
	 */
	private List<VideoInfo> videos = new ArrayList<>();
	private VideoAdapter adapter;
	private Typeface boldTypeface,regularTypeface;
	/**
	 * Stays null when apiVersion is below 10, and loadVideos then sends "0" as the category.
	 */
	private VideoCategory category;
	
	@Override
	protected void initViews() {
		super.initViews();
			
		// Both typefaces come from asset files named by getFontName plus a weight suffix, and they
		// are applied to each new row in getView.
		boldTypeface = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName()+"-Bold.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName()+"-Regular.ttf");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = (ListView) findViewById(R.id.listView);
		
		// styling listview
		ColorDrawable divider = new ColorDrawable(Color.parseColor("#dddddd"));
		listView.setDivider(divider);
		listView.setDividerHeight(1);		

		adapter = new VideoAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A list of one video always opens the plain detail screen, as does
				// detailPagingMode 0; any other mode with two or more videos opens the pager.
				if (videos.size()==1 || config.detailPagingMode ==0)
				{
					VideoInfo video = videos.get(position);
					
					Intent intent = new Intent(Video01Activity.this, VideoDetailActivity.class);
					intent.putExtra("video", video);
					startActivity(intent);		
				}else
				{
					Intent intent = new Intent(Video01Activity.this, DetailPagingActivity.class);
					// The pager gets the full list and the tapped index, so it can start on that
					// item and swipe to the others.
					intent.putParcelableArrayListExtra("videos", (ArrayList<? extends Parcelable>) videos);
					intent.putExtra("current_index", position);
					intent.putExtra("category", category);
					startActivity(intent);	
				}
				
			
			}
		});
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		tag = Video01Activity.class.getSimpleName();

		// When the base class reports a restored instance, view setup and loading are skipped.
		if (isRestored) return;
		
		layoutName = getIntent().getExtras().getString("layout_name");
		initViews();
		
		Bundle bundle = getIntent().getExtras();
		
		if (config.apiVersion >= 10)
		{
			// A parcelable category extra wins; the JSON layout_param is read only when it is
			// absent.
			category = bundle.getParcelable("category");
			
			if (category == null)
			{
				setTitleText(bundle.getString("layout_name"));
				String layoutParam = bundle.getString("layout_param");
				category = new VideoCategory();
 			 	// On a parse failure the stack trace is printed and the empty category still
 			 	// continues to the name check below.
 			 	try {
 			 		JSONObject jObj = new JSONObject(layoutParam);
 			 		if (config.apiVersion < 6)
 			 			category.id = jObj.getInt("category");
 			 		else
 			 			category.uuid = jObj.getString("category");
 			 	} catch (JSONException e) {
 			 		e.printStackTrace();
 			 	}
			}else
			{
				setTitleText(category.name);
			}
			
			// A category without a name, which is always the case on the JSON path, is fetched
			// first; loadCategory calls refresh itself, so the return keeps the videos from
			// loading twice.
			if (category!=null && ((category.name==null || category.name.equals("")) && config.apiVersion >= 8) )
			{
				loadCategory();
				return;
			}
			
			if (category == null)
			{
				finish();
				return;
			}

		
		}else
			setTitleText(layoutName);
		
		// refresh ignores its View argument, so null is enough here.
		refresh(null);
		
	}
	

	protected void onResume() {
		super.onResume();
		if (config.apiVersion >= 10)
		{
			// Tracking waits until the category has a name; on the loadCategory path the callback
			// tracks the screen instead.
			if (category ==null)	return;
			if (category.name==null ||category.name.equals(""))	return;
			trackScreen("Video Category - "+ category.name);
		}else
			trackScreen("Menu - "+layoutName);
		
	}
	private void loadCategory()
	{
		// On success the fetched category replaces the current one, the screen is tracked if a
		// name came back, and the videos load; on error only a message is shown and no videos are
		// fetched.
		VideoCategory.fetchByCategory(this, category.uuid,tag, new VideoCategory.VideoCategoryCallback() {
			
			@Override
			public void onResult(VideoCategory c, ApiError error) {

				if (error ==null)
				{
					category = c;
					
					if (category!=null && category.name !=null && !category.name.equals(""))
						trackScreen("Video Category - "+category.name);
					
					refresh(null);
				}else
					showMessage(error.message);
	
			}
		});
	}
	private void loadVideos()
	{
		// Sends the category uuid on apiVersion 10 or later when a category exists, otherwise "0".
		VideoInfo.fetchVideo(this,(config.apiVersion >= 10 && category!=null) ? category.uuid: "0", tag, new VideoInfo.VideoCallback() {
			
			@Override
			public void onResult(List<VideoInfo> videos, ApiError error) {
				
				if (error==null)
				{
					// The loading indicator is hidden only on success; an error whose code equals
					// config.noDataCode gets the no-data message, and any other error gets the
					// error display.
					hideLoading();
					// Assigns the outer field, not the callback parameter of the same name, so the
					// adapter reads the new list.
					Video01Activity.this.videos = videos;
					adapter.notifyDataSetChanged();
				}else
				{
					if (error.code.equals(config.noDataCode))
						showNoDataMessage(error.message);
					else
						showError(error.message);
				}
			}
		});
	}
	public void refresh(View view) {
		loadVideos();
		
	}
	
	private class VideoAdapter extends BaseAdapter {

		private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();

		public VideoInfo getVideo(int position) {
			return videos.get(position);
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return getVideo(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Styling, fonts and sizing run only when a row is inflated, because recycled rows
			// keep them in their ViewHolder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_list_layout,
						parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.lblName);
				holder.detailView = (TextView) convertView.findViewById(R.id.lblDetail);
				holder.thumbnailView = (NetworkImageView) convertView
						.findViewById(R.id.imgItem);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				holder.progressBar.setVisibility(View.GONE);
				
				holder.titleView.setTypeface(boldTypeface);
				holder.detailView.setTypeface(regularTypeface);
				holder.titleView.setTextColor(config.titleColor);
				holder.detailView.setTextColor(config.secondaryTextColor);
				
				ViewGroup.LayoutParams params = holder.thumbnailView.getLayoutParams();
				// Thumbnail height is two thirds of its width (3:2), e.g. a width of 150 px gives
				// 100 px.
				params.height = (int) (params.width / 1.5f);
				holder.thumbnailView.setLayoutParams(params);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			VideoInfo video = videos.get(position);
			
			holder.titleView.setText(video.name);
			// HTML tags are stripped so the row shows plain text.
			holder.detailView.setText(HtmlUtils.stripHtml(video.detail));
			
			// The list row uses the image's largeUrl, the same URL the detail screen shows.
			if (video.image != null)
				{
					holder.thumbnailView.setImageUrl(video.image.largeUrl,
							imageLoader);
				}else
				{
					// drops a recycled row's URL, so its old thumbnail is not loaded again
					holder.thumbnailView.setDefaultImageResId(R.drawable.noimage_3column);
					holder.thumbnailView.setImageUrl(null, imageLoader);
				}

			return convertView;
		}

		private class ViewHolder {
			public TextView titleView,detailView;
			public NetworkImageView thumbnailView;
			public ProgressBar progressBar;
		}
	};
}
