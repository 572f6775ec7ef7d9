/*
 * Shows a list of videos as swipeable pages, each built from the parent's detail layout by reusing
 * its view setup and display methods. While a page is built, the lookup override below points at
 * that page, and the page's video is swapped in only for the fill. The page-change listener keeps
 * the current video in step with the visible page.
 */
package com.garronia.module.video.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garronia.app.R;
import com.garronia.model.VideoInfo;
import com.garronia.module.video.VideoDetailActivity;

import java.util.List;

/**
 * Swipe pager of video details (extras "videos", "current_index"; Video01Activity also passes
 * "category"). Each page is VideoDetailActivity's layout, filled by its initViews and showVideo;
 * play opens the selected page's video.
 */
public class DetailPagingActivity extends VideoDetailActivity {

	private List<VideoInfo> videos;
	/** The page being filled: VideoDetailActivity's view lookups resolve in it. */
	private View page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRestored) return;
		setContentView(R.layout.activity_paging);
		videos = getIntent().getParcelableArrayListExtra("videos");

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return videos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Kept and restored below, because the pager also builds neighbouring pages off
				// screen, and those builds must not change the selected video.
				VideoInfo selected = video;
				page = getLayoutInflater().inflate(R.layout.activity_video_detail, container, false);
				container.addView(page);
				initViews();
				video = videos.get(position);
				showVideo();
				video = selected;
				View filled = page;
				// Cleared so that later lookups resolve in the activity's own content again.
				page = null;
				return filled;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				video = videos.get(position);
				trackScreen("Video Detail - " + video.name);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("current_index", 0));
		// Set directly because onPageSelected does not fire when the start index is 0.
		// getCurrentItem gives the index as the pager clamped it.
		video = videos.get(pager.getCurrentItem());
	}

	@Override
	public <T extends View> T findViewById(int id) {
		return page != null ? page.<T>findViewById(id) : super.<T>findViewById(id);
	}
}
