/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity (com.google.android.youtube.player),
 * which is not served by any registry reachable here. The real class keeps the players of its views
 * alive across the activity's life; this one is a plain Activity that hosts a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
