/*
 * Shows one video's title, description and image, and starts the YouTube player from a view
 * action. onCreate calls initViews, reads the "video" parcelable from the extras, and tags the web
 * view with a ContentTag before showVideo fills the views. The application's enableHtmlDetail flag
 * decides both which description view initViews makes visible and which one showVideo fills, so
 * the two stay in step.
 */
package com.garronia.module.video;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ScrollView;
import android.widget.TextView;

import co.app.util.common.DisplayUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ContentTag;
import com.garronia.model.VideoInfo;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.YoutubePlayerActivity;
import com.garronia.view.ContentWebView;

public class VideoDetailActivity extends AbstractActivity {
	
	private View container;
	protected VideoInfo video;
	private TextView titleView,descriptionView;
	private NetworkImageView imageView;
	private ContentWebView webView;
	private ScrollView scrollView;
	
	protected void showVideo()
	{
		
		// With no video, nothing is filled and the scroll view keeps its layout visibility.
		if (video==null)return;
		scrollView.setVisibility(View.VISIBLE);
		titleView.setText(video.name);
		if (MyApplication.getInstance().enableHtmlDetail){
			WebSettings settings = webView.getSettings();
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int displayWidth;
			Display display = getWindowManager().getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				displayWidth = size.x;
			} else
				displayWidth = display.getWidth();

			// Wraps video.detail in a page that declares two @font-face rules under one family
			// name, a normal weight and a bold one, pointing at the same asset fonts used by the
			// TextViews; the detail is inserted as-is.
			String data = "<html> <head> <style ='text/css'> @font-face { font-family: 'CustomFont'; font-weight: normal; font-style: normal; " + "src: url('"
					+  MyApplication.getInstance().getFontName()+"-Regular.ttf"+"' ); } "+ "@font-face { font-family: 'CustomFont'; font-weight: bold; "
					+ "font-style: normal; src: url('"+ MyApplication.getInstance().getFontName()+"-Bold.ttf"+"' ); } " +
					"body {background: white; margin: 0px; font-family: 'CustomFont'; padding-top: 10px; line-height: 1.5em; font-size: 0.9em;} " +
					"a, a:hover, a:active { color: #1E90FF; text-decoration: underline;}"
					+ " </style></head><body>"+video.detail+"</body></html>";
			// The asset base URL lets the relative font URLs in the style block resolve to the
			// app's assets folder.
			webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
		}else
			descriptionView.setText(video.detail);
		
		if (video.image != null)
		{
			ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
			// Without an image the view is left as set up by the layout.
			imageView.setImageUrl(video.image.largeUrl, imageLoader);
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		container = findViewById(R.id.viewContainer);
		
		webView = (ContentWebView) findViewById(R.id.webViewDetail);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		// setLayerType exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 	webView.setLayerType(View.LAYER_TYPE_NONE, null);
		
		// Black background behind the video image area.
		findViewById(R.id.viewContainer).setBackgroundColor(Color.BLACK);
		titleView = (TextView) findViewById(R.id.lblName);
		descriptionView = (TextView) findViewById(R.id.lblDescription);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		imageView = (NetworkImageView) findViewById(R.id.imgVideo);
		Typeface boldTypeface = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName()+"-Bold.ttf");
		Typeface regularTypeface = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName()+"-Regular.ttf");
		titleView.setTypeface(boldTypeface);
		descriptionView.setTypeface(regularTypeface);
		
		int width = DisplayUtils.getScreenWidth(VideoDetailActivity.this);
		ViewGroup.LayoutParams params = container.getLayoutParams();
		// Height is width divided by about 1.78, a 16:9 box; e.g. a 1080 px screen gives 607 px.
		params.height = (int) (width / 1.777778f);
		container.setLayoutParams(params);
	
		titleView.setTextColor(config.titleColor);
		descriptionView.setTextColor(config.secondaryTextColor);
		
	
		if (MyApplication.getInstance().enableHtmlDetail){
			webView.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.GONE);
		}else
		{
			webView.setVisibility(View.GONE);
			descriptionView.setVisibility(View.VISIBLE);
		}
		
		
	}
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detail);
		tag = VideoDetailActivity.class.getSimpleName();

		// A restored instance skips setup, so the views are left unfilled.
		if (isRestored) return;
		

		initViews();
		
		setTitleText(getString(R.string.video_detail));
		
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null)
		{
			// Without a "video" extra the screen keeps its empty views.
			if (bundle.containsKey("video"))
			{
				video = bundle.getParcelable("video");
				if (video!=null)
				{
					// The tag carries the video's image and title on the web view.
					ContentTag contentTag = new ContentTag();
					contentTag.image = video.image;
					contentTag.title = video.name;
					webView.setTag(contentTag);
				}

				showVideo();
			}
		}

	}
	protected void onResume() {
		super.onResume();
		// Tracking happens only when a video was read from the extras.
		if (video !=null)
			trackScreen("Video Detail - "+video.name);
		
	}
	/**
	 * The View parameter is not used; the video's youtubeKey is passed to the player as "videoID".
	 */
	public void viewVideoAction(View view)
	{
		trackEvent("ui_action", "view_youtube_vdo", video.name);	
		Intent intent = new Intent(this, YoutubePlayerActivity.class);

		intent.putExtra("videoID", video.youtubeKey);
		startActivity(intent);
	}
}
