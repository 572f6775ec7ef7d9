package com.garronia.module.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.garronia.model.Shop;
import com.garronia.module.member.Member01Activity;
import com.garronia.module.point.PointHistoryActivity;
import com.garronia.shopdata.ShopRepository;
import com.garronia.single_theme.BarcodeReaderActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** The screens a notification opens, as it opens them ("ref_id"), against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTargetsTest {

    @Before
    public void setUp() throws Exception {
        MyApplication.getInstance().baseUrl = StubBackend.start(0);
        MyApplication.getConfig().apiVersion = 10;
        ModuleLocator.config = null;
    }

    @After
    public void tearDown() {
        StubBackend.stop();
        // app classes keep their statics from test to test
        MyApplication.getConfig().apiVersion = new AppConfig().apiVersion;
        ModuleLocator.config = null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static <T extends Activity> T open(Class<T> screen, String refId) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ref_id", refId)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickDialog(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert the screen shows next (not the loading HUD). */
    private static String alertMessage() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Once the screen's image has loaded: its window as target/NAME.png. */
    private static void screenshot(Activity activity, String name) throws Exception {
        await(() -> ((ImageView) activity.findViewById(R.id.imgView)).getDrawable() instanceof BitmapDrawable);
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String eventDate(Activity activity) throws InterruptedException {
        await(() -> activity.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return text(activity, R.id.lblDate);
    }

    @Test
    public void eventDatesAndRegisterLinkOrRoute() throws Exception {
        Activity fair = open(com.garronia.module.event.Detail01Activity.class, "event-fair");
        assertEquals("01 - 02 Jun 2030", eventDate(fair));
        assertEquals("View location", text(fair, R.id.btnAction));
        fair.findViewById(R.id.btnAction).performClick();
        assertEquals("http://maps.google.com/maps?f=d&daddr=13.7563,100.5018", shadowOf(fair).getNextStartedActivity().getDataString());

        assertEquals("Jul 01, 2030", eventDate(open(com.garronia.module.event.Detail01Activity.class, "event-workshop")));

        // the old API looks the event up by its numeric id
        MyApplication.getConfig().apiVersion = 5;
        EventItem camp = new EventItem();
        camp.numericId = 3;
        Activity campScreen = Robolectric.buildActivity(com.garronia.module.event.Detail01Activity.class, new Intent().putExtra("event", camp)).setup().get();
        assertEquals("30 Aug - 02 Sep 2030", eventDate(campScreen));
        assertEquals("-", text(campScreen, R.id.lblPrice));
        assertEquals("Register", text(campScreen, R.id.btnAction));
        campScreen.findViewById(R.id.btnAction).performClick();
        assertEquals("https://example.com/camp", shadowOf(campScreen).getNextStartedActivity().getDataString());

        MyApplication.getConfig().apiVersion = 10;
        open(com.garronia.module.event.Detail01Activity.class, "event-vr");
        assertEquals("Please update the app to see this event", alertMessage());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pointItemRedeemSignsInThenShowsSuccessAndHistory() throws Exception {
        Shop shop = new Shop();
        shop.id = 1;
        shop.memberFields = "name,email,telephone";
        ShopRepository.saveShop(RuntimeEnvironment.getApplication(), shop);

        Activity item = open(com.garronia.module.point.Detail01Activity.class, "point-mug");
        await(() -> item.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("Free mug", text(item, R.id.lblName));
        assertEquals("Point: 100", text(item, R.id.lblPoint));
        assertEquals("Expires: Dec 31, 2030", text(item, R.id.lblDate));
        screenshot(item, "point-item");

        item.findViewById(R.id.btnAction).performClick();
        Intent signIn = shadowOf(item).getNextStartedActivity();
        assertEquals(Member01Activity.class.getName(), signIn.getComponent().getClassName());
        Activity member = Robolectric.buildActivity(Member01Activity.class, signIn).setup().get();
        ViewGroup form = member.findViewById(R.id.layoutForm);
        assertEquals(3, form.getChildCount());
        ViewGroup email = form.getChildAt(1).findViewById(R.id.contentView);
        ((EditText) email.getChildAt(0)).setText("MEMBER@example.com");
        member.findViewById(R.id.btnSignIn).performClick();
        await(() -> ModuleLocator.config != null);
        assertEquals("member-token-1", ModuleLocator.config.token);
        assertTrue(member.isFinishing());

        item.findViewById(R.id.btnAction).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog success = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Redeemed!", ((TextView) success.findViewById(R.id.lblRedeemSuccessLabel)).getText().toString());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent historyIntent = shadowOf(item).getNextStartedActivity();
        assertEquals(PointHistoryActivity.class.getName(), historyIntent.getComponent().getClassName());

        Activity history = Robolectric.buildActivity(PointHistoryActivity.class, historyIntent).setup().get();
        ListView list = history.findViewById(R.id.listView);
        await(() -> list.getCount() == 4);
        assertEquals("Free mug", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString().startsWith("-100 points"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Swap 100 points for a mug.", alertMessage());
    }

    @Test
    public void scannedUrlRedeemCodeIsSentAndRefusalShown() throws Exception {
        ModuleLocator.config = new Member();
        ModuleLocator.config.token = "member-token-1";
        Activity item = open(com.garronia.module.point.Detail01Activity.class, "point-shirt");
        await(() -> item.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        item.findViewById(R.id.btnAction).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent scan = shadowOf(item).getNextStartedActivity();
        assertEquals(BarcodeReaderActivity.class.getName(), scan.getComponent().getClassName());

        Activity reader = Robolectric.buildActivity(BarcodeReaderActivity.class, scan).setup().get();
        assertEquals("Redeem", reader.getTitle().toString());
        Field callback = BarcodeReaderActivity.class.getDeclaredField("barcodeCallback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(reader)).barcodeResult(new BarcodeResult(new Result("https://shop.example/redeem?redeem_code=SHIRT-300", null, null, BarcodeFormat.QR_CODE), null));
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertTrue(reader.isFinishing());

        // the right code, but 250 points are not enough for 300: refused with the server's message
        shadowOf(item).receiveResult(scan, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        assertEquals("Not enough points: you have 250, Free T-shirt needs 300", alertMessage());
    }
}
