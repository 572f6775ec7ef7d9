/*
 * Plays one video whose id comes from the "videoID" extra. onCreate initializes the player view
 * with the application's API key; on success the video is cued, which loads it without playing,
 * unless the player restored its own state. getPlayerView returns the same view, so the base class
 * can retry initialization.
 */
package com.garronia.single_theme;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;

public class YoutubePlayerActivity extends YoutubePlayerBaseActivity {
	private String videoId;

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
										 boolean wasRestored) {
		if (!wasRestored) {
			player.cueVideo(videoId);
		}

	}

	@Override
	protected YouTubePlayer.Provider getPlayerView() {
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_youtube_player);

		videoId = getIntent().getExtras().getString("videoID");

		MyApplication application = (MyApplication) getApplicationContext();

		YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);

		playerView.initialize(application.youtubeApiKey, this);
	}
}
