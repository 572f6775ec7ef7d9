/*
 * Checks model fetch methods end to end through the app's request queue. Before each test the stub
 * backend starts, the application's baseUrl is set to the URL it returns, the logged-in member is
 * cleared and a host activity is built. Each call's callback hands its arguments to done, which
 * stores them in got. await then runs the main looper until got is set, returns the stored values
 * and clears got for the next call.
 */
package com.garronia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.common.ModuleLocator;
import com.garronia.single_theme.AbstractActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.StubBackend;

/** The models' calls against the stub backend, through the app's Volley queue. */
@RunWith(RobolectricTestRunner.class)
public class ModelCallsTest {
    /**
     * An empty concrete subclass, so that Robolectric can build an activity with the abstract
     * base's behaviour.
     */
    public static class HostActivity extends AbstractActivity {
    }

    private HostActivity activity;
    private String base;
    /** What the callback got: the result(s), then the error. */
    private Object[] got;

    @Before
    public void setUp() throws Exception {
        base = StubBackend.start(0);
        MyApplication.getInstance().baseUrl = base;
        // The member is cleared before every test. The redemption test depends on no member being
        // present.
        ModuleLocator.member = null;
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The backend is stopped after each test, so the next setUp starts a fresh one.
        StubBackend.stop();
    }

    /**
     * Values are kept in callback order, and the tests read index 1 as the ApiError.
     */
    private void done(Object... values) {
        got = values;
    }

    /** Runs the main looper, where Volley delivers, until the callback has fired. */
    private Object[] await() throws InterruptedException {
        // A 10-second deadline, after which the test fails with "no callback".
        long end = System.currentTimeMillis() + 10000;
        while (got == null) {
            if (System.currentTimeMillis() > end) fail("no callback");
            Thread.sleep(5);
            // The callback is posted to the main looper, which in these tests only runs when
            // idled. The short sleep gives the network thread time to answer.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object[] result = got;
        // got is cleared so that a later await waits for a new callback instead of returning the
        // old values.
        got = null;
        return result;
    }

    @Test
    public void playlistBodyNotJsonGivesParseError() throws Exception {
        PlaylistItem2.fetchPlaylistItems(activity, base + "/files/red.png", "t", (items, hasNext, token, error) -> done(items, error));
        // The PNG body cannot be parsed as JSON, so the error carries the json_parse_error string
        // and the items slot is left unchecked.
        assertEquals(activity.getString(R.string.json_parse_error), ((ApiError) await()[1]).message);
    }

    @Test
    public void requestRedemptionInfoWithoutMemberIsSessionTimeout() {
        PointHistory.requestRedemptionInfo(activity, "ph-2", "t", (data, error) -> done(data, error));
        // got is read without await, so the callback must already have fired before
        // requestRedemptionInfo returns. With no member set, it reports the configured session
        // error code.
        assertEquals(MyApplication.getConfig().sessionErrorCode, ((ApiError) got[1]).code);
    }

    @Test
    public void fetchVideoCategoriesByIds() throws Exception {
        // The ids are passed as "2" then "1", and the expected names pin the order of the returned
        // list.
        VideoCategory.fetchByIds(activity, new String[]{"2", "1"}, "t", (list, error) -> done(list, error));
        List<VideoCategory> list = (List<VideoCategory>) await()[0];
        assertEquals("Shop news", list.get(0).name);
        assertEquals("How-to", list.get(1).name);
    }
}
