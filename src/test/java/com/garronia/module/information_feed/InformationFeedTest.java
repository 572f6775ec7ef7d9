/*
 * Runs the information feed screens against the stub backend with pages of 2 items, detail paging
 * on and API version 10. setUp changes these static settings and tearDown puts back 10, 0 and 0
 * after stopping the backend. Each test builds a screen with Robolectric and polls a condition
 * with await, which idles the main looper in 5 ms steps. It then checks list rows, the intent a
 * tap starts, a toast or a pager's page count. search is a shared helper that enters a keyword,
 * starts the search and waits for all three "shop" rows.
 */
package com.garronia.module.information_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Category2;
import com.garronia.model.FeedItem;
import com.garronia.module.information_feed.fragment.DetailPagingActivity;
import com.garronia.view.ContentWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** The information screens against the stub backend, pages of 2 (seed: 5 news items, 3 about "shop"). */
@RunWith(RobolectricTestRunner.class)
public class InformationFeedTest {
    @Before
    public void setUp() throws Exception {
        MyApplication.getInstance().baseUrl = StubBackend.start(0);
        // pageSize is static and shared by every screen, so tearDown resets it to 10.
        MyApplication.pageSize = 2;
        MyApplication.getConfig().detailPagingMode = 1;
        MyApplication.getConfig().apiVersion = 10; // the seeded shop's: items by uuid
    }

    @After
    public void tearDown() {
        StubBackend.stop();
        MyApplication.pageSize = 10;
        MyApplication.getConfig().detailPagingMode = 0;
        MyApplication.getConfig().apiVersion = 0;
    }

    /** Runs the main looper, where Volley delivers (images after a delay), until done holds (at most 10 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            // idleFor also advances the looper clock, so tasks posted with a delay run too, not
            // only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A visible view on the screen shows text. */
    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The whole window is searched from its decor view, so a match may come from any view on
        // the screen.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private InformationSearchActivity search(String keyword) throws InterruptedException {
        InformationSearchActivity activity = Robolectric.buildActivity(InformationSearchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        ((EditText) activity.findViewById(R.id.txtSearch)).setText(keyword);
        // searchAction is called directly, with null in place of the clicked view.
        activity.searchAction(null);
        // 3 rows in pages of 2: the list's own scroll callback (the rows fit on screen) asked for page 2
        await(() -> list.getAdapter().getCount() == 3);
        return activity;
    }

    @Test
    public void searchShowsRowsAndPagesUntilAShortPage() throws Exception {
        InformationSearchActivity activity = search("shop");
        ListView list = activity.findViewById(R.id.listView);
        // Position 1 of the "shop" results is rebuilt with getView to read its name and detail.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Member card", text(row, R.id.lblName));
        String detail = text(row, R.id.lblDetail);
        assertTrue(detail, detail.startsWith("Show your member card at the shop counter"));
        // The detail is cut at 150 characters and "..." is added, so it is 153 characters long.
        assertEquals(153, detail.length());
        assertTrue(detail.endsWith("..."));

        // searching twice quickly: the first search's late page is not added to the second's list
        activity.searchAction(null);
        activity.searchAction(null);
        await(() -> list.getAdapter().getCount() >= 3);
        // onScroll with first visible 0, 3 visible and 3 in total reports the end of the list. The
        // second page held only 1 of the 2 asked for, so no further page is loaded.
        activity.onScroll(list, 0, 3, 3);
        Thread.sleep(300);
        // The sleep and a full second of looper time let any late response land before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void emptyKeywordAsksForText() {
        InformationSearchActivity activity = Robolectric.buildActivity(InformationSearchActivity.class).setup().get();
        activity.searchAction(null);
        // An empty search field produces only the "text required" toast.
        assertEquals(activity.getString(R.string.error_search_text_required_desc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNetworkFailureOffersTheRetry() throws Exception {
        InformationSearchActivity activity = Robolectric.buildActivity(InformationSearchActivity.class).setup().get();
        View failed = activity.findViewById(R.id.networkFailedLayout);
        ((EditText) activity.findViewById(R.id.txtSearch)).setText("shop");
        // With the backend stopped before the search, the request fails and the network-failure
        // layout must appear.
        StubBackend.stop();
        activity.searchAction(null);
        await(() -> failed.getVisibility() == View.VISIBLE);
        // start returns the URL of the new backend, so baseUrl is set again before refresh
        // retries.
        MyApplication.getInstance().baseUrl = StubBackend.start(0);
        activity.refresh(null);
        ListView list = activity.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 3);
        // A successful retry hides the failure layout again.
        assertEquals(View.GONE, failed.getVisibility());
    }

    @Test
    public void tapOpensThePagerOrTheSingleDetail() throws Exception {
        InformationSearchActivity activity = search("shop");
        ListView list = activity.findViewById(R.id.listView);
        // The tap is at position 1 with no row view and id 0.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailPagingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("current_index", -1));
        assertEquals("info-card", next.<FeedItem>getParcelableArrayListExtra("informations").get(1).uuid);
        // With paging on, the pager receives the whole list, the tapped index and the keyword, so
        // it can load further search pages.
        assertEquals("shop", next.getStringExtra("search_message"));

        // With paging off, the tap opens the single-item detail with only the tapped item.
        MyApplication.getConfig().detailPagingMode = 0;
        list.performItemClick(null, 1, 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformationDetail01Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("info-card", next.<FeedItem>getParcelableExtra("information").uuid);
    }

    @Test
    public void pagerLoadsTheNextSearchPageNearTheEnd() throws Exception {
        ArrayList<FeedItem> items = new ArrayList<>();
        for (String uuid : new String[]{"info-opening", "info-card"}) {
            FeedItem item = new FeedItem();
            item.uuid = uuid;
            items.add(item);
        }
        // Two items, current page 1, not all loaded, and search mode on tell the pager that more
        // search pages remain, so it is expected to load the third item.
        Intent intent = intent(DetailPagingActivity.class).putParcelableArrayListExtra("informations", items)
                .putExtra("current_index", 0).putExtra("current_page", 1).putExtra("loaded_all_data", false)
                .putExtra("is_search", true).putExtra("search_message", "shop");
        ViewPager pager = Robolectric.buildActivity(DetailPagingActivity.class, intent).setup().get().findViewById(R.id.pager);
        await(() -> pager.getAdapter().getCount() == 3);

        // opened on the last page
        intent.putParcelableArrayListExtra("informations", new ArrayList<>(items.subList(0, 2))).putExtra("current_index", 1);
        ViewPager last = Robolectric.buildActivity(DetailPagingActivity.class, intent).setup().get().findViewById(R.id.pager);
        await(() -> last.getAdapter().getCount() == 3);
    }

    @Test
    public void categoryListsOpenThePagerOnTheCategory() throws Exception {
        // layout_param is a JSON string naming the category uuid, as the menu passes it.
        Intent menu = intent(Information01Activity.class).putExtra("layout_name", "News").putExtra("layout_param", "{\"category\":\"cat-news\"}");
        Information01Activity activity = Robolectric.buildActivity(Information01Activity.class, menu).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // two pages of 2 (the second by the scroll callback); the tall rows then fill the screen
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("New shop opening", text(list.getAdapter().getView(0, null, list), R.id.lblName));
        list.performItemClick(null, 2, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("cat-news", next.<Category2>getParcelableExtra("category").uuid);
        ViewPager pager = Robolectric.buildActivity(DetailPagingActivity.class, next).setup().get().findViewById(R.id.pager);
        // The pager opened with the category in the intent loads all 5 seeded news items.
        await(() -> pager.getAdapter().getCount() == 5);

        // The same menu intent, retargeted at Information02Activity, opens a list whose rows show
        // a category image.
        menu.setClass(RuntimeEnvironment.getApplication(), Information02Activity.class);
        ListView list2 = Robolectric.buildActivity(Information02Activity.class, menu).setup().get().findViewById(R.id.listView);
        await(() -> list2.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, list2.getAdapter().getView(0, null, list2).findViewById(R.id.imgCategory).getVisibility());
    }

    @Test
    public void detailShowsNameGalleryAndHtml() throws Exception {
        // This setting turns on the HTML detail, whose body is then checked in the web view.
        MyApplication.getInstance().enableHtmlDetail = true;
        FeedItem item = new FeedItem();
        item.uuid = "info-card";
        InformationDetail01Activity activity = Robolectric.buildActivity(InformationDetail01Activity.class,
                intent(InformationDetail01Activity.class).putExtra("information", item)).setup().get();
        await(() -> shows(activity, "Member card"));
        ViewPager gallery = activity.findViewById(R.id.galleryPager);
        // The seeded item has two gallery images.
        assertEquals(2, gallery.getAdapter().getCount());
        ContentWebView web = activity.findViewById(R.id.webViewDetail);
        // The HTML markup reaches the web view as it is, not stripped.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Show your <b>member card</b>"));

        // Images arrive after a delay, so the test waits until the first gallery page shows a
        // drawable.
        await(() -> gallery.getChildCount() > 0 && ((android.widget.ImageView) gallery.getChildAt(0).findViewById(R.id.imgGallery)).getDrawable() != null);
    }

    @Test
    public void detailFromANotificationRefId() throws Exception {
        // The news feed detail screen opened with only a ref_id must load and show the information
        // item.
        Intent notification = intent(com.garronia.module.news_feed.Detail01Activity.class).putExtra("ref_id", "info-opening");
        Activity activity = Robolectric.buildActivity(com.garronia.module.news_feed.Detail01Activity.class, notification).setup().get();
        await(() -> shows(activity, "New shop opening"));
    }

    @Test
    public void unknownUuidShowsTheError() throws Exception {
        Robolectric.buildActivity(InformationDetail01Activity.class, intent(InformationDetail01Activity.class).putExtra("ref_id", "no-such-item")).setup();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unknown ref_id ends in a toast naming the id.
        assertEquals("No information no-such-item", ShadowToast.getTextOfLatestToast());
    }
}
