package com.garronia.module.video;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.single_theme.YoutubePlayerActivity;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private static YoutubePlayerActivity play(String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubePlayerActivity.class).putExtra("videoID", videoId);
        return Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playerShowsTheVideoId() {
        YouTubePlayerView view = play("stubvid0002").findViewById(R.id.youtube_view);
        assertEquals("YouTube video stubvid0002", ((TextView) view.getChildAt(0)).getText().toString());
    }

    @Test
    public void playerWithoutKeyShowsTheFailureToast() {
        MyApplication.getInstance().youtubeApiKey = "";
        play("stubvid0002");
        assertEquals("There was an error initializing the YouTubePlayer (DEVELOPER_KEY_INVALID)", ShadowToast.getTextOfLatestToast());
    }
}
