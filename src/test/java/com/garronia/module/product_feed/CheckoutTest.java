/*
 * Robolectric tests that walk a cart through checkout to a placed order or a requested quotation,
 * and through the payment screens, against the stub backend. setUp signs in the first member from
 * stubs/seed.json and puts 2 mugs and 1 polo in the cart, so every test begins with the same cart.
 * Each screen is built from the intent the previous screen started, and start asserts its class,
 * so the tests follow the app's own navigation. Settings, member, cart and checkout live in static
 * fields, and tearDown clears them.
 */
package com.garronia.module.product_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garronia.app.R;
import com.garronia.application.AppConfig;
import com.garronia.application.MyApplication;
import com.garronia.common.ModuleLocator;
import com.garronia.model.BankAccount;
import com.garronia.model.Member;
import com.garronia.model.Order;
import com.garronia.module.order.BankListActivity;
import com.garronia.module.order.HowToPaymentActivity;
import com.garronia.module.quotation.fragment.QuotationDetailPagingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** From the cart to a placed order or a requested quotation, and the payment screens, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void setUp() throws Exception {
        MyApplication.getInstance().baseUrl = StubBackend.start(0);
        // Points are switched on, and checkOut spends 100 of them.
        MyApplication.getInstance().enablePoint = true;
        MyApplication.getConfig().currency = "$";
        // listMode 0 makes checkout lead to the shipping address list; the quotation test sets 1
        // to reach the attention list.
        MyApplication.getConfig().listMode = 0;
        // The path is relative to the working directory. The first member in the seed becomes the
        // signed-in member, so cart calls are made on that member's behalf.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8"));
        ModuleLocator.member = Member.fromJson(seed.getJSONArray("members").getJSONObject(0));
        // 2 mugs and 1 polo: 3 items for $46.00 (mugs $17.00 and polo $29.00, as the quotation
        // lines show).
        addToCart("prod-mug", 2);
        addToCart("prod-polo-m", 1);
    }

    @After
    public void tearDown() {
        StubBackend.stop();
        // The settings, the member and the cart state are static: back to the defaults for the other tests.
        MyApplication.getInstance().enablePoint = false;
        MyApplication.getConfig().currency = new AppConfig().currency;
        MyApplication.getConfig().listMode = new AppConfig().listMode;
        ModuleLocator.member = null;
        MyApplication.checkout = null;
        MyApplication.pointSetting = null;
        MyApplication.cartItems = null;
        MyApplication.discounts = null;
    }

    /**
     * A lambda cannot assign a captured local, so a one-element array carries the done flag. The
     * wait ends when the callback has run, whatever its error argument holds.
     */
    private static void addToCart(String product, int quantity) throws InterruptedException {
        boolean[] done = {false};
        Member.addProductToCart(RuntimeEnvironment.getApplication(), "", product, quantity, "test",
                (member, cart, discounts, promotions, notice, info, error) -> done[0] = true);
        await(() -> done[0]);
    }

    /**
     * Polls for up to 10 seconds, failing with "timed out" after that. Each round sleeps 5 ms for
     * the backend, then runs the tasks already queued on the main looper, without advancing the
     * simulated clock.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Checking the intent's component first makes a wrong navigation fail with both class names,
     * before the activity is built.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The last alert shown (the loading HUD is a dialog too). */
    private static AlertDialog dialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            if (ShadowDialog.getShownDialogs().get(i) instanceof AlertDialog) return (AlertDialog) ShadowDialog.getShownDialogs().get(i);
        }
        return null;
    }

    private static String title() {
        TextView title = dialog().findViewById(androidx.appcompat.R.id.alertTitle);
        // An alert without a title view gives "".
        return title == null ? "" : title.getText().toString();
    }

    private static void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView loadedList(Activity activity, int count) throws InterruptedException {
        ListView list = activity.findViewById(R.id.listView);
        // The adapter is set only once data arrives, so both the adapter and its count are
        // checked.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static Intent tap(Activity activity, int position) throws InterruptedException {
        ListView list = activity.findViewById(R.id.listView);
        // The row view comes from the adapter, so rows that have not been laid out can still be
        // clicked. The return value is null if nothing started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return next(activity);
    }

    /** The cart with the mug and the polo, discount 1 (-5) and 100 points (rate 50: -2) picked, checked out. */
    private Intent checkOut() throws InterruptedException {
        ProductCartActivity cart = start(ProductCartActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductCartActivity.class));
        loadedList(cart, 2);
        assertEquals("3 items, total $46.00", text(cart, R.id.lblTotal));
        ((Spinner) cart.findViewById(R.id.spinnerDiscount)).setSelection(1);
        // Idling runs the spinner's selection listener, so the discount is applied before the
        // points are typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(cart, R.id.txtPoint, "100");
        assertEquals("3 items, total $39.00", text(cart, R.id.lblTotal));
        cart.findViewById(R.id.btnCheckout).performClick();
        return next(cart);
    }

    @Test
    public void orderFromTheCartToTheSuccessScreen() throws Exception {
        ShippingAddressListActivity addresses = start(ShippingAddressListActivity.class, checkOut());
        loadedList(addresses, 1);
        addresses.findViewById(R.id.btnAdd).performClick();
        AddNewAddressActivity form = start(AddNewAddressActivity.class, next(addresses));

        type(form, R.id.txtName, "Demo Member");
        form.findViewById(R.id.btnSave).performClick();
        // A name alone is not enough: the missing required fields are reported in a toast.
        assertEquals("Please fill in all required fields.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.txtTelephone, "0800000000");
        type(form, R.id.txtShippingAddress, "10 Home Street");
        type(form, R.id.txtEmail, "member@");
        form.findViewById(R.id.btnSave).performClick();
        // An invalid email is refused with an alert, while the cleared email below passes because
        // the field may stay empty.
        assertEquals("Invalid email address", title());
        type(form, R.id.txtEmail, "");
        form.findViewById(R.id.btnSave).performClick();
        yes();
        // The stub rejects this address as already saved, so the address is changed and saved
        // again.
        await(() -> "Already saved".equals(title()));
        type(form, R.id.txtShippingAddress, "5 New Road");
        form.findViewById(R.id.btnSave).performClick();
        yes();
        await(() -> form.isFinishing());

        // The list is rebuilt from the intent the form started, and the new address appears as row
        // 1 after the stub's first one.
        addresses = start(ShippingAddressListActivity.class, next(form));
        loadedList(addresses, 2);
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, tap(addresses, 1));
        assertEquals("5 New Road", text(confirm, R.id.lblAddress));
        assertEquals("3", text(confirm, R.id.lblTotalItem));
        // The confirmed total keeps the discount and the points.
        assertEquals("$39.00", text(confirm, R.id.lblTotalPrice));
        confirm.findViewById(R.id.btnConfirm).performClick();
        yes();
        await(() -> confirm.isFinishing());

        OrderSuccessActivity success = start(OrderSuccessActivity.class, next(confirm));
        assertEquals("Order ORD-1: 3 items, total $39.00", text(success, R.id.lblDetail));
        // Placing the order empties the static cart and clears checkout, so a reopened cart is
        // empty and its checkout button is disabled.
        assertTrue(MyApplication.cartItems.isEmpty());
        assertEquals(null, MyApplication.checkout);
        ProductCartActivity cart = start(ProductCartActivity.class, new Intent(success, ProductCartActivity.class));
        loadedList(cart, 0);
        assertEquals(false, cart.findViewById(R.id.btnCheckout).isEnabled());
    }

    @Test
    public void quotationFromTheCartToItsDetail() throws Exception {
        MyApplication.getConfig().listMode = 1;
        QuotationAttentionListActivity attentions = start(QuotationAttentionListActivity.class, checkOut());
        loadedList(attentions, 1);
        attentions.findViewById(R.id.btnAdd).performClick();
        AddNewAttentionActivity form = start(AddNewAttentionActivity.class, next(attentions));
        // An empty form is refused. A name and a tax ID are then enough to save.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please fill in all required fields.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.txtName, "New Company");
        type(form, R.id.txtTaxID, "123");
        form.findViewById(R.id.btnSave).performClick();
        yes();
        await(() -> form.isFinishing());

        attentions = start(QuotationAttentionListActivity.class, next(form));
        loadedList(attentions, 2);
        ConfirmRequestQuotationActivity confirm = start(ConfirmRequestQuotationActivity.class, tap(attentions, 1));
        assertEquals("New Company\nTax ID: 123", text(confirm, R.id.lblAttentionDetail));
        assertEquals("$39.00", text(confirm, R.id.lblTotalPrice));
        confirm.findViewById(R.id.btnConfirm).performClick();
        // The quotation needs a name of its own before it can be sent.
        assertEquals("Please enter a name for the quotation.", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.txtName, "Office mugs");
        confirm.findViewById(R.id.btnConfirm).performClick();
        yes();
        await(() -> confirm.isFinishing());

        QuotationSuccessActivity success = start(QuotationSuccessActivity.class, next(confirm));
        assertEquals("Quotation QT-1: Office mugs", text(success, R.id.lblDetail));
        assertTrue(MyApplication.cartItems.isEmpty());
        success.findViewById(R.id.btnViewQuotation).performClick();
        QuotationDetailPagingActivity pager = start(QuotationDetailPagingActivity.class, next(success));
        ViewPager viewPager = pager.findViewById(R.id.pager);
        // instantiateItem creates the first page's fragment directly, and the idle lets it attach
        // and fill its views.
        Fragment page = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Office mugs", ((TextView) page.getView().findViewById(R.id.lblName)).getText().toString());
        // The lines show each product's total ($17.00 + $29.00 = $46.00), while the quotation
        // total is $39.00 after the deductions.
        assertEquals("2 x Mug  $17.00\n1 x Polo shirt M  $29.00", ((TextView) page.getView().findViewById(R.id.lblItems)).getText().toString());
        assertEquals("$39.00", ((TextView) page.getView().findViewById(R.id.lblTotal)).getText().toString());
    }

    @Test
    public void aCartChangedOnTheServerSendsTheOrderBackToTheCart() throws Exception {
        ShippingAddressListActivity addresses = start(ShippingAddressListActivity.class, checkOut());
        loadedList(addresses, 1);
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, tap(addresses, 0));
        // Adding 3 more mugs changes the server's cart after the order screen has loaded its
        // totals.
        addToCart("prod-mug", 3);
        confirm.findViewById(R.id.btnConfirm).performClick();
        yes();
        await(() -> "The order could not be placed".equals(title()));
        // Dismissing the error returns to the cart and finishes the confirm screen.
        yes();
        assertEquals(ProductCartActivity.class.getName(), next(confirm).getComponent().getClassName());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void howToPaymentShowsThePageAndTheBankListReturnsThePickedAccount() throws Exception {
        HowToPaymentActivity howTo = start(HowToPaymentActivity.class, new Intent(RuntimeEnvironment.getApplication(), HowToPaymentActivity.class));
        // Polls until the WebView has been given data through loadDataWithBaseURL.
        await(() -> shadowOf((android.webkit.WebView) howTo.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((android.webkit.WebView) howTo.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("<h3>How to pay</h3>"));
        howTo.findViewById(R.id.btnBankAccount).performClick();
        // The test adds the "selectable" extra so that the bank list hands back the tapped
        // account.
        Intent intent = next(howTo).putExtra("selectable", true);
        BankListActivity banks = start(BankListActivity.class, intent);
        ListView list = loadedList(banks, 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sample Bank", ((TextView) row.findViewById(R.id.lblName)).getText().toString());
        assertEquals("Acc. No.: 000-0-00002-0", ((TextView) row.findViewById(R.id.lblAccNo)).getText().toString());
        tap(banks, 1);
        // Tapping row 1 sets RESULT_OK with the account stored as the "bank" parcelable.
        assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
        assertEquals("Sample Bank", shadowOf(banks).getResultIntent().<BankAccount>getParcelableExtra("bank").name);
    }

    @Test
    public void orderSuccessListsThePaymentMethods() throws Exception {
        // An order built locally with only a code is enough for the success screen, which fetches
        // its two payment methods from the stub.
        Order order = new Order();
        order.code = "ORD-9";
        OrderSuccessActivity success = start(OrderSuccessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderSuccessActivity.class).putExtra("order", order));
        ListView methods = loadedList(success, 2);
        assertEquals("Bank transfer", methods.getAdapter().getItem(0));
        assertEquals("Internet banking", methods.getAdapter().getItem(1));
        success.findViewById(R.id.btnHowToPayment).performClick();
        assertEquals(HowToPaymentActivity.class.getName(), next(success).getComponent().getClassName());
    }
}
