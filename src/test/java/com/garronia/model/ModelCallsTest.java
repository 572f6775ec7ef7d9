package com.garronia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

/** The first commit's model calls against the stub backend, through the app's Volley queue. */
@RunWith(RobolectricTestRunner.class)
public class ModelCallsTest {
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
        ModuleLocator.config = null;
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    private void done(Object... values) {
        got = values;
    }

    /** Runs the main looper, where Volley delivers, until the callback has fired. */
    private Object[] await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (got == null) {
            if (System.currentTimeMillis() > end) fail("no callback");
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object[] result = got;
        got = null;
        return result;
    }

    @Test
    public void fetchCategory() throws Exception {
        Category.fetchCategory(activity, "cat-mugs", "t", (category, error) -> done(category, error));
        Category category = (Category) await()[0];
        assertEquals("Mugs", category.name);
        assertEquals(base + "/files/orange.png", category.image.url);
    }

    @Test
    public void fetchCategoriesByIds() throws Exception {
        Category.fetchCategoriesByIds(activity, new String[]{"11", "cat-radio-news", "99"}, "t", (list, error) -> done(list, error));
        List<Category> list = (List<Category>) await()[0];
        assertEquals(2, list.size());
        assertEquals("Pop stations", list.get(0).name);
        assertEquals(1, list.get(1).fitImage);
    }

    @Test
    public void requestNotificationHistoryPages() throws Exception {
        int[] sizes = new int[3];
        for (int page = 0; page < 3; page++) {
            NotificationItem.requestNotificationHistory(activity, page, "t", (items, error) -> done(items, error));
            sizes[page] = ((List<NotificationItem>) await()[0]).size();
        }
        assertEquals(MyApplication.pageSize, sizes[0]);
        assertEquals(2, sizes[1]);
        assertEquals(0, sizes[2]);
    }

    @Test
    public void requestPaymentMethods() throws Exception {
        PaymentMethod.requestPaymentMethods(activity, "t", (methods, error) -> done(methods, error));
        List<PaymentMethod> methods = (List<PaymentMethod>) await()[0];
        assertEquals(2, methods.size());
        assertEquals("internet_banking_demo", methods.get(1).getOmisePaymentParameter());
    }

    @Test
    public void fetchPlaylistItemsTwoPagesWithoutPrivateVideos() throws Exception {
        String url = base + "/playlistItems?part=snippet&playlistId=PLstub1&key=" + MyApplication.getInstance().youtubeApiKey;
        PlaylistItem2.fetchPlaylistItems(activity, url, "t", (items, hasNext, token, error) -> done(items, hasNext, token, error));
        Object[] first = await();
        assertEquals(4, ((List<PlaylistItem2>) first[0]).size());
        assertTrue((Boolean) first[1]);
        PlaylistItem2.fetchPlaylistItems(activity, url + "&pageToken=" + first[2], "t", (items, hasNext, token, error) -> done(items, hasNext, token, error));
        Object[] second = await();
        List<PlaylistItem2> items = (List<PlaylistItem2>) second[0];
        assertEquals(1, items.size());
        assertEquals("Opening hours", items.get(0).title);
        assertFalse((Boolean) second[1]);
    }

    @Test
    public void playlistBodyNotJsonGivesParseError() throws Exception {
        PlaylistItem2.fetchPlaylistItems(activity, base + "/files/red.png", "t", (items, hasNext, token, error) -> done(items, error));
        assertEquals(activity.getString(R.string.json_parse_error), ((ApiError) await()[1]).message);
    }

    @Test
    public void requestRedemptionInfoSignedIn() throws Exception {
        ModuleLocator.config = new Member();
        ModuleLocator.config.token = "member-token-1";
        PointHistory.requestRedemptionInfo(activity, "ph-2", "t", (data, error) -> done(data, error));
        assertEquals("Free mug", ((ApiData) await()[0]).name);
    }

    @Test
    public void requestRedemptionInfoWithoutMemberIsSessionTimeout() {
        PointHistory.requestRedemptionInfo(activity, "ph-2", "t", (data, error) -> done(data, error));
        assertEquals(MyApplication.getConfig().sessionErrorCode, ((ApiError) got[1]).code);
    }

    @Test
    public void fetchProductGroups() throws Exception {
        ProductGroup.fetchProductGroups(activity, "cat-shirts", 0, "t", (groups, error) -> done(groups, error));
        List<ProductGroup> groups = (List<ProductGroup>) await()[0];
        assertEquals(3, groups.size());
        assertEquals("15.00", groups.get(0).minPriceRange);
        assertEquals("21.00", groups.get(0).maxPriceRange);
        ProductGroup.fetchProductGroups(activity, "cat-shirts", 1, "t", (list, error) -> done(list, error));
        assertTrue(((List<ProductGroup>) await()[0]).isEmpty());
    }

    @Test
    public void fetchProductGroupById() throws Exception {
        ProductGroup.fetchProductGroupById(activity, "pg-tshirt", "t", (group, items, error) -> done(group, items, error));
        Object[] result = await();
        assertEquals("Plain T-shirt", ((ProductGroup) result[0]).name);
        List<Product2> items = (List<Product2>) result[1];
        assertEquals(3, items.size());
        assertEquals("prod-tshirt-s", items.get(0).productUuid);
        assertEquals(2, items.get(0).gallery.size());
        ProductGroup.fetchProductGroupById(activity, "no-such", "t", (group, list, error) -> done(group, list, error));
        assertEquals(MyApplication.getConfig().noDataCode, ((ApiError) await()[2]).code);
    }

    @Test
    public void fetchVideoCategories() throws Exception {
        VideoCategory.fetchByCategory(activity, "vcat-howto", "t", (category, error) -> done(category, error));
        assertEquals("How-to", ((VideoCategory) await()[0]).name);
        VideoCategory.fetchByIds(activity, new String[]{"2", "1"}, "t", (list, error) -> done(list, error));
        List<VideoCategory> list = (List<VideoCategory>) await()[0];
        assertEquals("Shop news", list.get(0).name);
        assertEquals("How-to", list.get(1).name);
    }

    @Test
    public void fetchVideoOfOneCategoryAndAll() throws Exception {
        VideoInfo.fetchVideo(activity, "vcat-howto", "t", (videos, error) -> done(videos, error));
        List<VideoInfo> videos = (List<VideoInfo>) await()[0];
        assertEquals(2, videos.size());
        assertEquals("stubvid0001", videos.get(0).youtubeKey);
        VideoInfo.fetchVideo(activity, "0", "t", (all, error) -> done(all, error));
        assertEquals(3, ((List<VideoInfo>) await()[0]).size());
    }

    @Test
    public void noServerGivesVolleyError() throws Exception {
        StubBackend.stop();
        Category.fetchCategory(activity, "cat-mugs", "t", (category, error) -> done(category, error));
        ApiError error = (ApiError) await()[1];
        assertEquals("", error.code);
        assertTrue(error.message, error.message.contains("ConnectException"));
    }
}
