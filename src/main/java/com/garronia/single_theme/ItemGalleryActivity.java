package com.garronia.single_theme;

import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.garronia.pager.SimpleListPagerAdapter;
import com.garronia.app.R;
import com.garronia.model.Gallery;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

/**
 * Pages through the Gallery list passed in the extras, one page per item, through
 * SimpleListPagerAdapter with a circle indicator. It opens on the page whose id matches the
 * "gallery" extra. onCreate reads the extras before initViews, because the adapter and the start
 * page both need them.
 */
public class ItemGalleryActivity extends AbstractFragmentActivity {

	ViewPager pager;
	PageIndicator indicator;
	private List<Gallery> galleries;
	private Gallery gallery;

	private SimpleListPagerAdapter adapter;

	Point touchDownPoint = new Point();
	Point touchUpPoint = new Point();


	@Override
	protected void initViews() {
		super.initViews();

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		// Asks the parent not to intercept touches, so swipes stay with the pager; returning false
		// lets the pager still handle each event.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					touchDownPoint = new Point((int) event.getX(), (int) event.getY());
				} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
					touchUpPoint = new Point((int) event.getX(), (int) event.getY());
				}

				return false;
			}
		});

		adapter = new SimpleListPagerAdapter(getSupportFragmentManager(), this, galleries);
		pager.setAdapter(adapter);
		if (gallery != null) {
			// Linear search by id where the first match wins; with ids [4, 7, 9] and a gallery id
			// of 7 the pager opens on page 1, and with no match it stays on page 0.
			int size = galleries.size();
			for (int i = 0; i < size; i++) {
				if (galleries.get(i).id == gallery.id) {
					pager.setCurrentItem(i);
					break;
				}
			}
		}

		// The indicator is bound after the adapter and start page are set, so it reflects the
		// current page.
		indicator.setViewPager(pager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_item_gallery);

		tag = ItemGalleryActivity.class.getSimpleName();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			galleries = extras.getParcelableArrayList("galleries");
			gallery = extras.getParcelable("gallery");
		}

		initViews();
	}

}
