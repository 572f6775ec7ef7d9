/*
 * Robolectric tests that open the notification list and each detail screen it leads to, against a
 * stub HTTP backend that setUp starts and tearDown stops. Screens are built from intents carrying
 * a "ref_id" extra, or from the intent the list itself started, so the test follows the app's own
 * navigation. Loading is asynchronous, so every check first polls with await, which sleeps and
 * then advances the main looper until the views, dialogs or toasts have changed. Config fields and
 * the signed-in member are static, so setUp and tearDown put them back to fixed values around each
 * test.
 */
package com.garronia.module.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.application.AppConfig;
import com.garronia.application.MyApplication;
import com.garronia.common.ModuleLocator;
import com.garronia.model.EventItem;
import com.garronia.model.Member;
import com.garronia.model.ScreenTheme;
import com.garronia.model.Shop;
import com.garronia.module.coupon.CouponDetailActivity;
import com.garronia.module.gallery.GalleryViewer01Activity;
import com.garronia.module.information_feed.InformationDetail01Activity;
import com.garronia.module.member.Member01Activity;
import com.garronia.module.point.PointHistoryActivity;
import com.garronia.shopdata.ShopRepository;
import com.garronia.single_theme.BarcodeReaderActivity;
import com.garronia.single_theme.ItemGalleryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** The screens a notification opens, as it opens them ("ref_id"), against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTargetsTest {

    /**
     * Points the app at a freshly started stub and signs it out. apiVersion 10 is the baseline
     * that makes the detail screens look items up by ref_id; one test lowers it to 5.
     */
    @Before
    public void setUp() throws Exception {
        // StubBackend.start returns the base URL to use, and every request the screens make in
        // this test goes there.
        MyApplication.getInstance().baseUrl = StubBackend.start(0);
        MyApplication.getConfig().apiVersion = 10;
        ModuleLocator.member = null;
    }

    @After
    public void tearDown() {
        StubBackend.stop();
        // app classes keep their statics from test to test
        MyApplication.getConfig().apiVersion = new AppConfig().apiVersion;
        MyApplication.getConfig().theme = null;
        MyApplication.getConfig().allowSavePhoto = new AppConfig().allowSavePhoto;
        ModuleLocator.member = null;
    }

    /**
     * Polls for up to 10 seconds and fails with "timed out" once the deadline has passed. Each
     * round sleeps 5 ms so the backend's replies can arrive, then advances the main looper by 20
     * ms of simulated time, so posted and delayed callbacks run too.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Builds the screen with an explicit intent that carries only ref_id. setup() runs the
     * lifecycle through resume, so the screen's load has already been requested when this returns.
     */
    private static <T extends Activity> T open(Class<T> screen, String refId) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ref_id", refId)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Casts the newest dialog to an appcompat AlertDialog, so a ClassCastException follows if the
     * newest dialog is the loading HUD. The idle afterwards runs the click's handlers before the
     * caller checks anything.
     */
    private static void clickDialog(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert the screen shows next (not the loading HUD). */
    private static String alertMessage() throws InterruptedException {
        // The loading HUD is also a dialog, so the wait goes on until the newest dialog is a
        // showing appcompat alert.
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits until the screen's image has loaded. */
    private static void awaitImage(Activity activity) throws InterruptedException {
        // A BitmapDrawable in the ImageView is taken as the sign that the image has arrived.
        await(() -> ((ImageView) activity.findViewById(R.id.imgView)).getDrawable() instanceof BitmapDrawable);
    }

    /** Long-presses the screen's image and confirms the save (no storage permission granted): the notice shown. */
    private static String savePhoto(Activity activity) throws InterruptedException {
        // Records the toast count first, so the wait below ends on the toast from this save and
        // not on an older one.
        int shown = ShadowToast.shownToastCount();
        // The long press opens a confirmation, and the positive button confirms the save.
        activity.findViewById(R.id.imgView).performLongClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String eventDate(Activity activity) throws InterruptedException {
        // The scroll view becomes visible only once the event has loaded, so reading the date
        // before that would give stale text.
        await(() -> activity.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return text(activity, R.id.lblDate);
    }

    @Test
    public void notificationsPageByPageAndEachTypeOpensItsScreen() throws Exception {
        // The layout code and name are the extras the notification menu entry passes.
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), Notification01Activity.class)
                .putExtra("layout_code", "Notification01:notification").putExtra("layout_name", "Notifications");
        Activity screen = Robolectric.buildActivity(Notification01Activity.class, menu).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // The first page holds exactly MyApplication.pageSize rows.
        await(() -> list.getCount() == MyApplication.pageSize);
        assertEquals("New T-shirts are in.", ((TextView) list.getChildAt(0).findViewById(R.id.lblMessage)).getText().toString());
        // Selecting the last row scrolls to the end of the list, which loads the next page. The
        // list then holds 12 rows in all.
        list.setSelection(list.getCount() - 1);
        await(() -> list.getCount() == 12);

        // screens and items line up by index: row i must start screens[i] with ref_id items[i],
        // for the first 8 rows.
        Class<?>[] screens = {com.garronia.module.product_feed.Detail01Activity.class, com.garronia.module.news_feed.Detail01Activity.class,
                CouponDetailActivity.class, InformationDetail01Activity.class, com.garronia.module.ebook.Detail01Activity.class,
                com.garronia.module.event.Detail01Activity.class, GalleryViewer01Activity.class, com.garronia.module.point.Detail01Activity.class};
        String[] items = {"prod-tshirt-s", "info-opening", "coupon-1", "info-sale", "ebook-catalogue", "event-fair", "gallery-1", "point-mug"};
        Intent[] opened = new Intent[8];
        for (int row = 0; row < 8; row++) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
            // getNextStartedActivity removes the intent it returns, so each row is checked against
            // only the intent its own click started.
            opened[row] = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[row].getName(), opened[row].getComponent().getClassName());
            assertEquals(items[row], opened[row].getStringExtra("ref_id"));
        }
        // type 0 (the welcome message): nothing opens
        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 0);
        // Because each intent was taken off the queue above, null here means this click started
        // nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The coupon screen is built from the very intent the list sent, so its ref_id alone must
        // be enough to fetch the code and name.
        Activity coupon = Robolectric.buildActivity(CouponDetailActivity.class, opened[2]).setup().get();
        await(() -> text(coupon, R.id.lblCode).equals("SHIRT10"));
        assertEquals("10% off shirts", text(coupon, R.id.lblName));
        Activity gallery = Robolectric.buildActivity(GalleryViewer01Activity.class, opened[6]).setup().get();
        // The gallery viewer finishes itself after starting ItemGalleryActivity with the gallery's
        // 3 entries in "galleries".
        await(gallery::isFinishing);
        Intent images = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ItemGalleryActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(3, images.getParcelableArrayListExtra("galleries").size());
    }

    @Test
    public void notificationsWithoutServerShowTheRetryPanelThatReloads() throws Exception {
        // The port is read before stopping, so the stub can be restarted on the same port and the
        // baseUrl stored in setUp still reaches it.
        int port = java.net.URI.create(StubBackend.baseUrl()).getPort();
        StubBackend.stop();
        Activity screen = Robolectric.buildActivity(Notification01Activity.class, new Intent().putExtra("layout_name", "Notifications")).setup().get();
        View failed = screen.findViewById(R.id.networkFailedLayout);
        // With nothing listening on the port the request fails, and the screen shows the retry
        // panel.
        await(() -> failed.getVisibility() == View.VISIBLE);
        StubBackend.start(port);
        screen.findViewById(R.id.btnRetry).performClick();
        ListView list = screen.findViewById(R.id.listView);
        await(() -> list.getCount() == MyApplication.pageSize);
        // A successful reload hides the failure panel again.
        assertEquals(View.GONE, failed.getVisibility());
    }

    @Test
    public void ebookDownloadsStoresAndOpensThePdf() throws Exception {
        // A fresh ScreenTheme and allowSavePhoto = 1 are set for this screen; tearDown resets
        // both.
        MyApplication.getConfig().theme = new ScreenTheme();
        MyApplication.getConfig().allowSavePhoto = 1;
        Application app = RuntimeEnvironment.getApplication();
        Activity ebook = open(com.garronia.module.ebook.Detail01Activity.class, "ebook-catalogue");
        await(() -> ebook.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("Catalogue 2024", text(ebook, R.id.lblName));
        assertEquals("Download", text(ebook, R.id.btnDownload));
        // the cover saved before it has loaded, and after
        assertEquals("The photo could not be saved.", savePhoto(ebook));
        awaitImage(ebook);
        assertEquals("The photo was saved.", savePhoto(ebook));

        // no PDF viewer here: after the download the alert offers one
        shadowOf(app).checkActivities(true);
        ebook.findViewById(R.id.btnDownload).performClick();
        assertEquals(app.getString(R.string.please_download_pdf_app), alertMessage());
        // The file is named after the ebook's title. ISO-8859-1 maps each byte to one character,
        // so the "%PDF" header check works on any binary content.
        File pdf = new File(MyApplication.getConfig().ebookDirectory, "Catalogue 2024.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // Once the file is stored, the same button is relabelled "Open".
        assertEquals("Open", text(ebook, R.id.btnDownload));

        // with one, "Open" hands it the stored file through the FileProvider
        shadowOf(app).checkActivities(false);
        ebook.findViewById(R.id.btnDownload).performClick();
        Intent view = shadowOf(ebook).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The space in "Catalogue 2024.pdf" is escaped as %20 in the content URI.
        assertEquals("content://com.garronia.app.provider/ebooks/Catalogue%202024.pdf", view.getDataString());

        // a withdrawn ebook: its message, then the screen closes
        Activity withdrawn = open(com.garronia.module.ebook.Detail01Activity.class, "ebook-2020");
        assertEquals("This ebook is no longer available", alertMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the alert is what finishes the screen.
        assertTrue(withdrawn.isFinishing());
    }

    @Test
    public void eventDatesAndRegisterLinkOrRoute() throws Exception {
        MyApplication.getConfig().allowSavePhoto = 1;
        Activity fair = open(com.garronia.module.event.Detail01Activity.class, "event-fair");
        // An event held within one month shows a day range with a single month and year, as in "01
        // - 02 Jun 2030".
        assertEquals("01 - 02 Jun 2030", eventDate(fair));
        awaitImage(fair);
        assertEquals("The photo was saved.", savePhoto(fair));
        assertEquals("View location", text(fair, R.id.btnAction));
        fair.findViewById(R.id.btnAction).performClick();
        // "View location" starts a Google Maps directions URL whose daddr is the event's latitude
        // and longitude.
        assertEquals("http://maps.google.com/maps?f=d&daddr=13.7563,100.5018", shadowOf(fair).getNextStartedActivity().getDataString());

        // A single-day event uses a different format, "Jul 01, 2030".
        assertEquals("Jul 01, 2030", eventDate(open(com.garronia.module.event.Detail01Activity.class, "event-workshop")));

        // the old API looks the event up by its numeric id
        MyApplication.getConfig().apiVersion = 5;
        EventItem camp = new EventItem();
        camp.numericId = 3;
        // The screen gets an EventItem extra carrying only numericId 3, and no ref_id.
        Activity campScreen = Robolectric.buildActivity(com.garronia.module.event.Detail01Activity.class, new Intent().putExtra("event", camp)).setup().get();
        // A range that crosses months repeats the month on each side, as in "30 Aug - 02 Sep
        // 2030".
        assertEquals("30 Aug - 02 Sep 2030", eventDate(campScreen));
        // The stub's camp event shows "-" as its price.
        assertEquals("-", text(campScreen, R.id.lblPrice));
        assertEquals("Register", text(campScreen, R.id.btnAction));
        campScreen.findViewById(R.id.btnAction).performClick();
        // For this event the action is "Register", and it opens the event's web link instead of a
        // map.
        assertEquals("https://example.com/camp", shadowOf(campScreen).getNextStartedActivity().getDataString());

        MyApplication.getConfig().apiVersion = 10;
        // Back on API 10, event-vr is refused with a message asking the user to update the app.
        open(com.garronia.module.event.Detail01Activity.class, "event-vr");
        assertEquals("Please update the app to see this event", alertMessage());
    }

    @Test
    public void pointItemRedeemSignsInThenShowsSuccessAndHistory() throws Exception {
        // The saved shop lists three member fields, and the sign-in form below shows one row for
        // each.
        Shop shop = new Shop();
        shop.id = 1;
        shop.memberFields = "name,email,telephone";
        ShopRepository.saveShop(RuntimeEnvironment.getApplication(), shop);
        MyApplication.getConfig().allowSavePhoto = 1;

        // Nobody is signed in yet, because setUp cleared ModuleLocator.member.
        Activity item = open(com.garronia.module.point.Detail01Activity.class, "point-mug");
        await(() -> item.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("Free mug", text(item, R.id.lblName));
        assertEquals("Point: 100", text(item, R.id.lblPoint));
        assertEquals("Expires: Dec 31, 2030", text(item, R.id.lblDate));
        // Saving before the cover has loaded fails; saving after it has loaded succeeds.
        assertEquals("The photo could not be saved.", savePhoto(item));
        awaitImage(item);
        assertEquals("The photo was saved.", savePhoto(item));

        // While signed out, the redeem action starts the member sign-in screen and not the redeem
        // itself.
        item.findViewById(R.id.btnAction).performClick();
        Intent signIn = shadowOf(item).getNextStartedActivity();
        assertEquals(Member01Activity.class.getName(), signIn.getComponent().getClassName());
        Activity member = Robolectric.buildActivity(Member01Activity.class, signIn).setup().get();
        ViewGroup form = member.findViewById(R.id.layoutForm);
        assertEquals(3, form.getChildCount());
        // Row 1 is the email field, the second of name, email and telephone, and its contentView
        // holds the EditText as its first child.
        ViewGroup email = form.getChildAt(1).findViewById(R.id.contentView);
        ((EditText) email.getChildAt(0)).setText("MEMBER@example.com");
        member.findViewById(R.id.btnSignIn).performClick();
        // Signing in sets the static ModuleLocator.member and finishes the sign-in screen. The
        // stub answers with member-token-1.
        await(() -> ModuleLocator.member != null);
        assertEquals("member-token-1", ModuleLocator.member.token);
        assertTrue(member.isFinishing());

        // Once signed in, the same button asks for confirmation, and confirming it redeems the
        // item.
        item.findViewById(R.id.btnAction).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The success dialog is a framework android.app.AlertDialog and not the appcompat one, so
        // it is waited for and cast separately.
        await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog success = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Redeemed!", ((TextView) success.findViewById(R.id.lblRedeemSuccessLabel)).getText().toString());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the success dialog opens the point history.
        Intent historyIntent = shadowOf(item).getNextStartedActivity();
        assertEquals(PointHistoryActivity.class.getName(), historyIntent.getComponent().getClassName());

        Activity history = Robolectric.buildActivity(PointHistoryActivity.class, historyIntent).setup().get();
        ListView list = history.findViewById(R.id.listView);
        // The history holds 4 entries, and the first row is the mug just redeemed, at -100 points.
        await(() -> list.getCount() == 4);
        assertEquals("Free mug", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString().startsWith("-100 points"));
        // Tapping an entry shows its description in an alert.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Swap 100 points for a mug.", alertMessage());
    }

    @Test
    public void scannedUrlRedeemCodeIsSentAndRefusalShown() throws Exception {
        // Signs in directly by setting a member with the stub's token, instead of going through
        // the sign-in screen.
        ModuleLocator.member = new Member();
        ModuleLocator.member.token = "member-token-1";
        Activity item = open(com.garronia.module.point.Detail01Activity.class, "point-shirt");
        await(() -> item.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        // For point-shirt, confirming the redeem starts the barcode reader titled "Redeem".
        item.findViewById(R.id.btnAction).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent scan = shadowOf(item).getNextStartedActivity();
        assertEquals(BarcodeReaderActivity.class.getName(), scan.getComponent().getClassName());

        Activity reader = Robolectric.buildActivity(BarcodeReaderActivity.class, scan).setup().get();
        assertEquals("Redeem", reader.getTitle().toString());
        // The private barcodeCallback field is read by reflection so a scan result can be
        // delivered without a camera.
        Field callback = BarcodeReaderActivity.class.getDeclaredField("barcodeCallback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(reader)).barcodeResult(new BarcodeResult(new Result("https://shop.example/redeem?redeem_code=SHIRT-300", null, null, BarcodeFormat.QR_CODE), null));
        // The reader hands the scan back as RESULT_OK and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertTrue(reader.isFinishing());

        // the right code, but 250 points are not enough for 300: refused with the server's message
        shadowOf(item).receiveResult(scan, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        assertEquals("Not enough points: you have 250, Free T-shirt needs 300", alertMessage());
    }
}
