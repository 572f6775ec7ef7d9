/*
 * Drives the app from its splash screen to the main menu against StubBackend, whose base URL is
 * put on the application before each test. Most tests go through startToMenu, which builds the
 * splash screen, pumps the main looper until the splash starts its next activity, and then builds
 * MainMenuActivity from that intent. Tests change the shared AppConfig, for example by trimming or
 * emptying menuItems, so it is reset after each test.
 */
package com.garronia.single_theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.garronia.app.R;
import com.garronia.application.AppConfig;
import com.garronia.application.MyApplication;
import com.garronia.pager.SixItemPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.StubBackend;

/** The start: splash → stored shop → menu, with and without the stub backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashActivityTest {

    @Before
    public void startBackend() throws Exception {
        // StubBackend.start answers the base URL for the app's requests, and that URL must be set
        // before any activity is built.
        MyApplication.getInstance().baseUrl = StubBackend.start(0);
    }

    /** The app's config is static: each test starts from the defaults. */
    @After
    public void stopBackend() throws Exception {
        StubBackend.stop();
        AppConfig defaults = new AppConfig();
        // Copies every public field of a freshly built AppConfig into the live config, so a field
        // a test changed, such as menuItems, returns to its default; fields that are not public
        // are not reset.
        for (Field field : AppConfig.class.getFields()) field.set(MyApplication.getConfig(), field.get(defaults));
    }

    /** The README's start command runs this one: it prints the menu's texts and saves a screenshot. */
    @Test
    public void startOpensTheMenu() throws Exception {
        MainMenuActivity menu = startToMenu();
        List<String> texts = new ArrayList<>();
        collectTexts(menu.getWindow().getDecorView(), texts);
        System.out.println("On screen: " + texts);
        assertTrue(texts.contains("Garronia Demo Shop"));
        assertTrue(texts.contains("Videos"));
        assertEquals(3, menu.pager.getAdapter().getCount());

        View window = menu.getWindow().getDecorView();
        // The qualifiers give a 360×640 dp screen at xhdpi density, which is 720×1280 pixels, and
        // native graphics mode makes draw produce real pixels; the bitmap takes the decor view's
        // size.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target/start-menu.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    @Test
    public void tileOpensItsModuleScreen() throws Exception {
        MainMenuActivity menu = startToMenu();
        clickTile(menu, "Videos");
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.garronia.module.video.Video01Activity", intent.getComponent().getClassName());
        assertEquals("Videos", intent.getStringExtra("layout_name"));
        assertEquals("{\"category\":\"vcat-howto\"}", intent.getStringExtra("layout_param"));
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        assertEquals("Videos", screen.getTitle().toString());
    }

    @Test
    public void sevenItemsMakeTwoSixItemPages() throws Exception {
        MainMenuActivity menu = startToMenu();
        // Keeps the first seven menu items, which assumes the seed has at least seven, since
        // subList throws otherwise. At six tiles a page, seven items make two pages, and the
        // second holds 7 - 6 = 1 item.
        MyApplication.getConfig().menuItems = new ArrayList(MyApplication.getConfig().menuItems.subList(0, 7));
        menu = Robolectric.buildActivity(MainMenuActivity.class, menu.getIntent()).setup().get();
        SixItemPagerAdapter adapter = (SixItemPagerAdapter) menu.pager.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(1, adapter.getItem(1).getArguments().getParcelableArrayList("menu_items").size());
    }

    @Test
    public void restartWithoutServerOpensTheStoredShop() throws Exception {
        startToMenu();
        int items = MyApplication.getConfig().menuItems.size();
        StubBackend.stop();
        // With the server stopped and the in-memory list emptied, the count can only match again
        // if the second start refills the list without the server.
        MyApplication.getConfig().menuItems = new ArrayList();
        startToMenu();
        assertEquals(items, MyApplication.getConfig().menuItems.size());
    }

    @Test
    public void firstStartWithoutServerShowsErrorAndRetries() throws Exception {
        StubBackend.stop();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The condition answers true or null, never false, because await keeps polling until it
        // gets a non-null value; the view is checked for null first because the layout may not be
        // in place yet.
        await(() -> splash.findViewById(R.id.networkFailedLayout) != null
                && splash.findViewById(R.id.networkFailedLayout).getVisibility() == View.VISIBLE ? true : null);
        MyApplication.getInstance().baseUrl = StubBackend.start(0);
        splash.findViewById(R.id.btnRetry).performClick();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
    }

    private MainMenuActivity startToMenu() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
    }

    private static void clickTile(Activity activity, String name) {
        List<View> found = new ArrayList<>();
        // findViewsWithText needs an ArrayList<View>, hence the raw cast; it matches any view
        // whose text contains the name regardless of case, and the first match's parent is the one
        // clicked.
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) found, name, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // Runs whatever the click posted to the main looper before the caller looks for the
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectTexts(View view, List<String> texts) {
        // Walks the view tree depth first and keeps only text views with non-empty text that are
        // at least partly visible on screen.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs the main looper until result gives non-null (Volley answers on it), at most 10 s. */
    private static <T> T await(Callable<T> result) throws Exception {
        // The loop polls every 20 ms and stops once a call gives non-null or the 10,000 ms
        // deadline has passed, which is roughly 500 rounds; a value that is still null then fails
        // with timed out.
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = result.call()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("timed out", value);
        return value;
    }
}
