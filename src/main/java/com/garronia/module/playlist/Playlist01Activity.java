/*
 * Lists the items of one YouTube playlist whose id comes from the "layout_param" JSON, fetching
 * pages from the configured playlist endpoint with the app's API key. loadPage builds the request
 * URL, adding the page token saved from the previous response, and its callback appends each page
 * to the adapter. A scroll listener asks for the next page when the last row is visible, guarded
 * by the loading and hasNextPage flags. Tapping a row opens the player with that item's video id.
 */
package com.garronia.module.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garronia.adapter.PlaylistAdapter;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.PlaylistItem2;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.YoutubePlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A YouTube playlist (menu tile; "layout_param" is {"playlist": id}): its items in PlaylistAdapter,
 * the next page when the list is scrolled to its end, a tap plays the video.
 */
public class Playlist01Activity extends AbstractActivity {

	private List<PlaylistItem2> items = new ArrayList<>();
	private PlaylistAdapter adapter;
	private String playlistId;
	/**
	 * An empty token means the first page, and loadPage then leaves the pageToken parameter out.
	 */
	private String pageToken = "";
	/**
	 * loading keeps one request in flight at a time; hasNextPage is taken from every response,
	 * including failed ones.
	 */
	private boolean loading, hasNextPage = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		if (isRestored) return;

		setTitleText(layoutName);
		try {
			playlistId = new JSONObject(getIntent().getStringExtra("layout_param")).getString("playlist");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new PlaylistAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Playlist01Activity.this, YoutubePlayerActivity.class);
				intent.putExtra("videoID", adapter.getPlaylistItem(position).videoId);
				startActivity(intent);
			}
		});
		// The first page; setOnScrollListener calls onScroll at once, which skips while it loads.
		loadPage();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With three rows all visible from index 0, 0 + 3 >= 3 triggers a load, so a short
				// or empty list keeps asking for more until hasNextPage turns false.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && hasNextPage && !loading)
					loadPage();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreen("Menu - " + layoutName);
	}

	private void loadPage() {
		loading = true;
		String url = String.format("%s?part=snippet&playlistId=%s&key=%s", MyApplication.getInstance().playlistUrl,
				playlistId, MyApplication.getInstance().youtubeApiKey);
		if (!pageToken.equals("")) url += "&pageToken=" + pageToken;
		PlaylistItem2.fetchPlaylistItems(this, url, tag, new PlaylistItem2.PlaylistCallback() {
			@Override
			public void onResult(List<PlaylistItem2> page, boolean hasNext, String nextPageToken, ApiError error) {
				// Both flags are reset before the error check, so after an error a later scroll
				// retries if the callback still reported a next page.
				loading = false;
				hasNextPage = hasNext;
				if (error != null) {
					showError(error.message);
					return;
				}
				hideLoading();
				// The token is saved only on success, so a retry after an error asks for the same
				// page again.
				pageToken = nextPageToken;
				adapter.addItems(page);
			}
		});
	}
}
