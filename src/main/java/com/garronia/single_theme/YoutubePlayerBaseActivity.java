/*
 * Base for the YouTube player screens that handles initialization failure. A user-recoverable
 * error shows the library's dialog with request code 1, and returning with code 1 re-initializes
 * through the subclass's getPlayerView with the application's key. Any other error is shown as a
 * toast with the error's text.
 */
package com.garronia.single_theme;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.garronia.application.MyApplication;

public abstract class YoutubePlayerBaseActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
	protected abstract YouTubePlayer.Provider getPlayerView();

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
	                                    YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {

			// Just display error from the API
			errorReason.getErrorDialog(this, 1).show();
		} else {

			// Unknown error. Just display it as String
			String errorMessage = String.format(
					"There was an error initializing the YouTubePlayer (%1$s)",
					errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Retries for request code 1 whatever the resultCode, so cancelling the recovery dialog
		// also triggers a new initialization.
		if (requestCode == 1) {
			MyApplication application = (MyApplication) getApplicationContext();

			// Retry initialization if user performed a recovery action
			getPlayerView().initialize(application.youtubeApiKey, this);
		}
	}
}
