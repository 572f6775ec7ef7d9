/*
 * Robolectric tests for the video list, the video pager, the video detail, the player screen and
 * the playlist, against the same stub backend. setUp points the app's base, playlist and thumbnail
 * URLs at the stub, and tearDown stops it and resets the two config values one test changes.
 * Unlike the catalogue tests, tap clicks the row already on screen, so the row must be laid out
 * and visible before it is tapped.
 */
package com.garronia.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.VideoCategory;
import com.garronia.module.playlist.Playlist01Activity;
import com.garronia.module.video.fragment.DetailPagingActivity;
import com.garronia.single_theme.YoutubePlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** Videos and the playlist, from the menu's extras to the player, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Base URL the stub returned, from which the other URLs in setUp are built.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubBackend.start(0);
        MyApplication app = MyApplication.getInstance();
        app.baseUrl = base;
        // Playlist requests go to the stub too, not to the app's usual playlist URL.
        app.playlistUrl = base + "/playlistItems";
        // A String.format-style pattern whose %s is filled per video, so thumbnails also come from
        // the stub.
        app.youtubeThumbnailUrl = base + "/thumbnails/%s.png";
    }

    @After
    public void tearDown() {
        StubBackend.stop();
        // Both values are put back to 0 after the first test raises them.
        MyApplication.getConfig().apiVersion = 0;
        MyApplication.getConfig().detailPagingMode = 0;
    }

    /** Runs the main looper, where Volley delivers (images after a short delay), until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" once about 10 seconds of wall-clock time have passed; each
            // round advances the looper by 10 ms.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass changes the given intent in place before the activity is built and taken
        // through setup.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static Intent menu(String name, String param) {
        // The same extras a menu entry gives a screen: a title and a JSON parameter string.
        return new Intent().putExtra("layout_name", name).putExtra("layout_param", param);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent tap(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        // Child indices count from the first visible row, so position 4 with row 2 first visible
        // taps child 2; a row off screen yields null.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void categoryGivenByUuidIsFetchedFirstAndATapOpensThePager() throws Exception {
        // API version 10 lets the category be given by uuid, and paging mode 1 makes a tap open
        // the pager instead of a single detail.
        MyApplication.getConfig().apiVersion = 10;
        MyApplication.getConfig().detailPagingMode = 1;
        Video01Activity list = start(Video01Activity.class, menu("Videos", "{\"category\":\"vcat-howto\"}"));
        ListView listView = list.findViewById(R.id.listView);
        // Children are counted, so both rows must be laid out, not just in the adapter.
        await(() -> listView.getChildCount() == 2);
        assertEquals("Washing a mug", text(listView.getChildAt(1), R.id.lblName));
        assertEquals("Keep your mug clean.", text(listView.getChildAt(1), R.id.lblDetail));

        Intent paging = tap(list, 1);
        // The fetched category travels with the tap so the pager can page within it.
        assertEquals("How-to", ((VideoCategory) paging.getParcelableExtra("category")).name);
        DetailPagingActivity pager = start(DetailPagingActivity.class, paging);
        ViewGroup pages = pager.findViewById(R.id.pager);
        View page = null;
        // The page is found by its label because child order in the pager need not match page
        // order; if none matches, page stays null and the click below throws.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (text(pages.getChildAt(i), R.id.lblName).equals("Washing a mug")) page = pages.getChildAt(i);
        }
        page.findViewById(R.id.viewContainer).performClick();
        // The started intent carries the video's id for the player.
        assertEquals("stubvid0002", shadowOf(pager).getNextStartedActivity().getStringExtra("videoID"));
    }

    @Test
    public void allVideosThenDetailThenPlayer() throws Exception {
        // An empty parameter lists every video instead of one category.
        Video01Activity list = start(Video01Activity.class, menu("Videos", "{}"));
        ListView listView = list.findViewById(R.id.listView);
        await(() -> listView.getChildCount() == 3);
        ImageView thumbnail = listView.getChildAt(2).findViewById(R.id.imgItem);
        // The thumbnail comes from the stub through the thumbnail pattern.
        await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertEquals("Shop opening", text(listView.getChildAt(2), R.id.lblName));

        // Paging mode is back at its default here, so a tap opens the detail screen directly.
        VideoDetailActivity detail = start(VideoDetailActivity.class, tap(list, 2));
        ImageView image = detail.findViewById(R.id.imgVideo);
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals("Our second shop.", text(detail.findViewById(R.id.scrollView), R.id.lblDescription));

        detail.findViewById(R.id.viewContainer).performClick();
        // The player is started with exactly the intent the detail screen issued.
        YoutubePlayerActivity player = start(YoutubePlayerActivity.class, shadowOf(detail).getNextStartedActivity());
        ViewGroup view = player.findViewById(R.id.youtube_view);
        // The player view's first child is a TextView naming the video it was asked to play.
        assertEquals("YouTube video stubvid0003", ((TextView) view.getChildAt(0)).getText().toString());
    }

    @Test
    public void playerWithoutKeyShowsTheFailureToast() {
        // With an empty key the failure toast shows during setup, so no waiting is needed.
        MyApplication.getInstance().youtubeApiKey = "";
        start(YoutubePlayerActivity.class, new Intent().putExtra("videoID", "stubvid0002"));
        assertEquals("There was an error initializing the YouTubePlayer (DEVELOPER_KEY_INVALID)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistPagesOnScrollAndATapPlays() throws Exception {
        Playlist01Activity playlist = start(Playlist01Activity.class, menu("Playlist", "{\"playlist\":\"PLstub1\"}"));
        ListView listView = playlist.findViewById(R.id.listView);
        // At least four rows means the first page of the playlist has arrived.
        await(() -> listView.getCount() >= 4);
        assertEquals("Folding a shirt", text(listView.getChildAt(0), R.id.txtView));
        // Scrolling to the last row is what makes the playlist ask for its next page, bringing the
        // total to five.
        listView.setSelection(listView.getCount() - 1);
        await(() -> listView.getCount() == 5);
        // Row 4 is on screen after the scroll, so tap can reach it.
        assertEquals("stubvid0005", tap(playlist, 4).getStringExtra("videoID"));
    }
}
