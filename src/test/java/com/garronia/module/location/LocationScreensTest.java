/*
 * Opens the location screens the way the menu does. The map screen gets a category in
 * layout_param, and the test waits for its markers. A marker and then its info window are tapped
 * with synthetic touches, and the activity that the map would start is built from the captured
 * intent. startBackend turns on API version 10, detail paging and photo saving, and stopBackend
 * restores those three values from a new AppConfig. A single await polls a Supplier until it
 * returns a non-null value, so yes/no conditions are written as "? true : null".
 */
package com.garronia.module.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garronia.app.R;
import com.garronia.application.AppConfig;
import com.garronia.application.MyApplication;
import com.garronia.model.LocationItem;
import com.garronia.module.location.fragment.DetailPagingActivity;
import com.garronia.single_theme.ImageZoomActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Supplier;

import backend.StubBackend;

/** The location screens as the menu opens them, against the stub backend's seeded locations. */
@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest {

    @Before
    public void startBackend() throws Exception {
        MyApplication.getInstance().baseUrl = StubBackend.start(0);
        MyApplication.getConfig().apiVersion = 10;
        MyApplication.getConfig().detailPagingMode = 1;
        MyApplication.getConfig().allowSavePhoto = 1;
    }

    @After
    public void stopBackend() {
        StubBackend.stop();
        // A new AppConfig supplies the defaults, so they are not repeated in the test.
        AppConfig defaults = new AppConfig();
        MyApplication.getConfig().apiVersion = defaults.apiVersion;
        MyApplication.getConfig().detailPagingMode = defaults.detailPagingMode;
        MyApplication.getConfig().allowSavePhoto = defaults.allowSavePhoto;
    }

    @Test
    public void tappedMarkerShowsNameAndStrippedDescription() {
        Location02Activity activity = openMap("loccat-1");
        tapMarker(activity, 0);
        assertEquals("Central branch", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The marker's info window shows the location's name and its description as plain text.
        assertEquals("The main shop.", ((TextView) activity.findViewById(R.id.snippet)).getText().toString());
    }

    @Test
    public void infoWindowOpensDetailWithPagingOffAndPagerAtLocationWithPagingOn() {
        MyApplication.getConfig().detailPagingMode = 0;
        // With paging off, the info window opens LocationDetailActivity carrying only the tapped
        // location.
        Intent detail = openLocation(openMap("loccat-1"), 1);
        assertEquals(LocationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("River branch", detail.<LocationItem>getParcelableExtra("location").name);

        MyApplication.getConfig().detailPagingMode = 1;
        Intent pager = openLocation(openMap("loccat-1"), 1);
        assertEquals(DetailPagingActivity.class.getName(), pager.getComponent().getClassName());
        // With paging on, the pager gets all 3 locations of the category and the tapped index.
        assertEquals(3, pager.getParcelableArrayListExtra("locations").size());
        assertEquals(1, pager.getIntExtra("current_index", -1));
    }

    @Test
    public void categoryWithoutLocationsShowsNoDataMessage() {
        Location02Activity activity = openMap("loccat-2");
        // loccat-2 has no locations, so the screen shows the "No locations" toast.
        await(() -> "No locations".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // map awaits the map instance, so the count is read from a ready map and must be 0.
        assertEquals(0, map(activity).getMarkers().size());
    }

    @Test
    public void detailShowsFieldsHidesEmptyTelephoneAndRoutes() {
        MyApplication.getConfig().detailPagingMode = 0;
        Activity central = Robolectric.buildActivity(LocationDetailActivity.class, openLocation(openMap("loccat-1"), 0)).setup().get();
        assertEquals("Telephone: 0000000001", ((TextView) central.findViewById(R.id.lblContact)).getText().toString());
        // The test waits until the photo has been decoded into a BitmapDrawable.
        await(() -> ((ImageView) central.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable ? true : null);

        Activity stall = Robolectric.buildActivity(LocationDetailActivity.class, openLocation(openMap("loccat-1"), 2)).setup().get();
        assertEquals("Market stall", ((TextView) stall.findViewById(R.id.lblName)).getText().toString());
        assertEquals("3 Market Square", ((TextView) stall.findViewById(R.id.lblAddress)).getText().toString());
        assertTrue(((TextView) stall.findViewById(R.id.lblDescription)).getText().toString().contains("Weekends"));
        // The stall has no telephone, so its contact line is hidden.
        assertEquals(View.GONE, stall.findViewById(R.id.lblContact).getVisibility());
        stall.findViewById(R.id.btnAction).performClick();
        Intent route = shadowOf(stall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route button opens a maps URL with the stall's coordinates as the destination
        // (daddr).
        assertEquals("http://maps.google.com/maps?f=d&daddr=13.7450,100.5100", route.getDataString());
    }

    @Test
    public void zoomSavesThePhotoWhenTheShopAllowsItAndHidesSaveWhenNot() {
        // no storage permission granted: none is needed on a recent Android
        ImageZoomActivity zoom = openZoom();
        // await returns as soon as the image view has any drawable.
        await(() -> ((ImageView) zoom.findViewById(R.id.imageView)).getDrawable());
        zoom.findViewById(R.id.imgSavePhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "The photo was saved.".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // The photo goes to the app's external Downloads directory as exactly one PNG file.
        File[] saved = zoom.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertTrue(saved.length == 1 && saved[0].getName().endsWith(".png"));

        MyApplication.getConfig().allowSavePhoto = 0;
        // With saving turned off, the save button is present but invisible.
        assertEquals(View.INVISIBLE, openZoom().findViewById(R.id.imgSavePhoto).getVisibility());
    }

    @Test
    public void photoSavesOnceLoadedWithoutStoragePermissionAndPhotoWithoutImageOpensNothing() {
        MyApplication.getConfig().detailPagingMode = 0;
        Activity detail = Robolectric.buildActivity(LocationDetailActivity.class, openLocation(openMap("loccat-1"), 0)).setup().get();
        savesOnlyOnceLoaded(detail.findViewById(R.id.img));

        MyApplication.getConfig().detailPagingMode = 1;
        Intent intent = openLocation(openMap("loccat-1"), 1);
        ArrayList<LocationItem> locations = intent.getParcelableArrayListExtra("locations");
        // The third location is given no image, so tapping its page's image must start nothing.
        locations.get(2).image = null;
        Activity paging = Robolectric.buildActivity(DetailPagingActivity.class, intent.putParcelableArrayListExtra("locations", locations)).setup().get();
        ViewPager pager = paging.findViewById(R.id.pager);
        savesOnlyOnceLoaded(page(pager, 1).findViewById(R.id.img));
        page(pager, 2).findViewById(R.id.img).performClick();
        assertNull(shadowOf(paging).getNextStartedActivity());
    }

    /** Long-press and confirm save before the photo has loaded, then once it has. */
    private static void savesOnlyOnceLoaded(View img) {
        // The first long press and confirm come before the photo has loaded and must fail. The
        // test then waits for the bitmap, and the second round must succeed.
        for (int i = 0; i < 2; i++) {
            img.performLongClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the confirm button's work run and post its toast before the toast text
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 0) {
                assertEquals("The photo could not be saved.", ShadowToast.getTextOfLatestToast());
                await(() -> ((ImageView) img).getDrawable() instanceof BitmapDrawable ? true : null);
            }
        }
        await(() -> "The photo was saved.".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the data as a device does
    public void zoomOnDataThatIsNoImageClosesWithTheError() {
        // The URL serves a PDF file, so decoding fails and the zoom screen must close with the
        // cannot-load-image toast.
        Intent pdf = new Intent().putExtra("image_url", StubBackend.baseUrl() + "/files/ebook.pdf");
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, pdf).setup().get();
        await(() -> zoom.isFinishing() ? true : null);
        assertEquals(zoom.getString(R.string.error_cannot_load_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagerPagesTheLocations() {
        DetailPagingActivity paging = Robolectric.buildActivity(DetailPagingActivity.class, openLocation(openMap("loccat-1"), 1)).setup().get();
        ViewPager pager = paging.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("River branch", pageName(pager, 1));
        pager.setCurrentItem(2);
        // Idling lets the pager create the fragment of the newly selected page before its view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Market stall", pageName(pager, 2));
    }

    private static String pageName(ViewPager pager, int position) {
        return ((TextView) page(pager, position).findViewById(R.id.lblName)).getText().toString();
    }

    private static View page(ViewPager pager, int position) {
        // instantiateItem returns the page's fragment, and getView returns its root view once the
        // fragment has been created.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** The map screen as the menu opens it, once its markers are shown. */
    private static Location02Activity openMap(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Location02Activity.class)
                .putExtra("layout_name", "Branches").putExtra("layout_param", "{\"category\":\"" + category + "\"}");
        Location02Activity activity = Robolectric.buildActivity(Location02Activity.class, intent).setup().get();
        // Only loccat-1 is waited on for its 3 markers. Other categories return right after setup.
        if (category.equals("loccat-1")) await(() -> map(activity).getMarkers().size() == 3 ? true : null);
        return activity;
    }

    private static GoogleMap map(Location02Activity activity) {
        // A one-slot array lets the callback store the map. getMapAsync may deliver later, so the
        // result is polled with await.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return await(() -> map[0]);
    }

    /** Taps the marker of the index-th location on the placeholder map. */
    private static void tapMarker(Location02Activity activity, int index) {
        GoogleMap map = map(activity);
        // The projection turns the marker's position into a screen point. A down and an up event
        // at that point, with the same time, make a tap.
        Point p = map.getProjection().toScreenLocation(map.getMarkers().get(index).getPosition());
        View mapView = activity.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Idling lets the marker click run and the info window appear.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the location's marker, then its info window: the screen the map starts. */
    private static Intent openLocation(Location02Activity activity, int index) {
        tapMarker(activity, index);
        ((View) activity.findViewById(R.id.snippet).getParent().getParent()).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The zoom screen that a tap on the detail's image starts. */
    private static ImageZoomActivity openZoom() {
        // Setting paging off here means the tapped info window starts the single detail, whose
        // image opens the zoom screen.
        MyApplication.getConfig().detailPagingMode = 0;
        Activity detail = Robolectric.buildActivity(LocationDetailActivity.class, openLocation(openMap("loccat-1"), 0)).setup().get();
        detail.findViewById(R.id.img).performClick();
        return Robolectric.buildActivity(ImageZoomActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static <T> T await(Supplier<T> result) {
        long end = System.currentTimeMillis() + 10000;
        T value;
        // The loop stops at the first non-null result or at the 10-second deadline, and a null
        // result then fails with "timed out".
        while ((value = result.get()) == null && System.currentTimeMillis() < end) {
            // idleFor: Volley's ImageLoader delivers its batch after a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into an assertion failure, so neither await nor its
                // callers need to declare InterruptedException.
                throw new AssertionError(e);
            }
        }
        assertNotNull("timed out", value);
        return value;
    }
}
