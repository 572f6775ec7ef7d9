/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player):
 * only the members the app calls. A player here renders no video; it shows the id it was given.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Cues the video: the stand-in shows its id. */
    void cueVideo(String videoId);

    /** A view that can make a player (YouTubePlayerView). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Told when a Provider's initialization ends. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
