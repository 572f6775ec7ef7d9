/*
 * Robolectric tests that drive the catalogue's screens end to end against a local stub backend:
 * category grids and lists, the product-group pager and its paging, search, choice chips, the
 * cart, contact actions, gallery images and a single product's detail. setUp starts the backend,
 * reads a seed JSON file and copies its shop settings and first member into static app state,
 * which tearDown puts back to defaults so tests do not leak into each other. Tests chain screens:
 * a helper taps an adapter view and returns the intent the tap started, and that intent starts the
 * next activity. Waiting is done by polling a condition while advancing the paused main looper, so
 * work posted to it, such as delivered responses, gets to run.
 */
package com.garronia.module.product_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garronia.app.R;
import com.garronia.application.AppConfig;
import com.garronia.application.MyApplication;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.base.GalleryImageFullscreenItemFragment;
import com.garronia.base.GalleryImageItemFragment;
import com.garronia.common.ModuleLocator;
import com.garronia.model.Gallery;
import com.garronia.model.ImageInfo;
import com.garronia.model.Member;
import com.garronia.model.Product;
import com.garronia.model.ProductGroup;
import com.garronia.module.product_feed.Detail01Activity;
import com.garronia.module.product_feed.ProductFeed01Activity;
import com.garronia.module.product_feed.ProductFeed02Activity;
import com.garronia.module.product_feed.ProductSearchActivity;
import com.garronia.module.product_group.fragment.DetailPagingActivity;
import com.garronia.module.product_group.item.ProductGroupItemView;
import com.garronia.module.radio_category.RadioCategory01Activity;
import com.garronia.module.radio_category.RadioCategory02Activity;
import com.garronia.single_theme.ItemGalleryActivity;
import com.garronia.view.BannerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** The catalogue's screens from a category to a product, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * Parsed seed document, read fresh for each test in setUp.
     */
    private JSONObject seed;

    @Before
    public void setUp() throws Exception {
        // Every request the screens make goes to the stub's base URL, so this must be set before
        // any activity starts.
        MyApplication.getInstance().baseUrl = StubBackend.start(0);
        // The path is relative to the working directory and the bytes are decoded as UTF-8; a
        // missing file makes setUp throw and fails every test in the class.
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8"));
        // The shop's settings as the start loads them, and the seeded member signed in.
        JSONObject shop = seed.getJSONObject("shop");
        AppConfig config = MyApplication.getConfig();
        // Each setting is copied from the shop object by key; a missing key makes getInt or
        // getString throw.
        config.apiVersion = shop.getInt("version");
        config.currency = shop.getString("currency");
        config.phone = shop.getString("telephone");
        config.email = shop.getString("email");
        config.contactEnabled = shop.getInt("contact_show");
        config.contactButtonText = shop.getString("contact_label");
        config.cartEnabled = shop.getInt("enable_cart");
        // A nonzero value is what makes the chip test expect out-of-stock choices to be struck
        // through; that test sets it to 0 to show such a choice can then be picked.
        config.stockControl = shop.getInt("stock_type");
        // The first seeded member becomes the signed-in member; an empty members array would throw
        // here.
        ModuleLocator.member = Member.fromJson(seed.getJSONArray("members").getJSONObject(0));
        // Robolectric's MediaPlayer plays what it is told exists (the add-to-cart click sound).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40, 0));
    }

    @After
    public void tearDown() throws Exception {
        // Stopped first so nothing still in flight reaches the screens while state is reset.
        StubBackend.stop();
        // The settings and the member are static: back to the defaults for the other tests.
        for (Field field : AppConfig.class.getFields()) field.set(MyApplication.getConfig(), field.get(new AppConfig()));
        // The loop above copies each public field of a fresh AppConfig onto the shared config;
        // pageSize is a static of MyApplication, so it is reset separately to the 10 that tests
        // lower to 2.
        MyApplication.pageSize = 10;
        // Cleared so the next test starts signed out unless its own setUp signs someone in.
        ModuleLocator.member = null;
    }

    /**
     * Polls the condition before each wait, so a condition already true returns at once. Each
     * round sleeps 5 ms of real time, letting background threads progress, then advances the main
     * looper 5 ms so callbacks posted to it run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // fail throws an AssertionError, which ends the loop and the test after about 10
            // seconds of wall-clock time.
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass changes the caller's intent in place, so a caller reusing one intent for
        // several screens must pass a copy. setup() takes the activity through create, start and
        // resume to visible.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static Intent tap(Activity activity, int viewId, int position) {
        AdapterView<?> list = activity.findViewById(viewId);
        // The row is built fresh from the adapter instead of taken from the on-screen children, so
        // this works even when the list has not been laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Returns null when the click started nothing; getNextStartedActivity also removes the
        // intent it returns, so a second call sees the next one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The detail page's own label (the gallery pages above it have labels with the same ids). */
    private static String detailText(View detail, int id) {
        // Searching from the parent of priceLayout limits the lookup to that one container instead
        // of the whole page.
        return text((View) detail.findViewById(R.id.priceLayout).getParent(), id);
    }

    private static String rowText(Activity activity, int position, int id) {
        AdapterView<?> list = activity.findViewById(R.id.listView);
        // A null convertView makes the adapter inflate a new row bound to that position.
        return text(list.getAdapter().getView(position, null, (ViewGroup) list), id);
    }

    /** The pager as the list starts it, and its page at index once loaded. */
    private static Fragment page(DetailPagingActivity pager, int index) throws InterruptedException {
        ViewPager viewPager = pager.findViewById(R.id.pager);
        // instantiateItem returns the fragment for the index, creating it if the adapter has not
        // yet; the cast relies on a fragment-based adapter.
        Fragment page = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, index);
        // The scroll view turning visible is taken as the sign the group's data is shown; before
        // that its labels may still be empty.
        await(() -> page.getView() != null && page.getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return page;
    }

    private static DetailPagingActivity openPager(String... uuids) {
        ArrayList<ProductGroup> groups = new ArrayList<>();
        for (String uuid : uuids) {
            ProductGroup group = new ProductGroup();
            // Groups carry only their uuid, so the pager has to fetch each group's details itself.
            group.uuid = uuid;
            groups.add(group);
        }
        return start(DetailPagingActivity.class, new Intent().putParcelableArrayListExtra("product_groups", groups).putExtra("current_index", 0));
    }

    /** The list's tap as it is after the list's first page (of 2 groups). */
    private static Intent firstPage(Intent tapped) {
        ArrayList<ProductGroup> groups = tapped.getParcelableArrayListExtra("product_groups");
        // Requires at least two groups or subList throws. The pager is told page 1 is loaded and
        // more remains, so with pageSize 2 and three shirts it has to fetch page 2, which brings
        // the third group.
        return tapped.putParcelableArrayListExtra("product_groups", new ArrayList<>(groups.subList(0, 2)))
                .putExtra("current_page", 1).putExtra("loaded_all_data", false);
    }

    private ProductGroup01Activity shirts() throws InterruptedException {
        // layout_param is a JSON string; with categories 1 and 2 the grid is expected to hold two
        // cells, which the wait below checks.
        Intent grid = new Intent().putExtra("layout_code", "ProductGroup01").putExtra("layout_name", "Shop")
                .putExtra("layout_param", "{\"category\":\"1,2\"}");
        RadioCategory01Activity categories = start(RadioCategory01Activity.class, grid);
        await(() -> ((AdapterView<?>) categories.findViewById(R.id.gridView)).getCount() == 2);
        Intent next = tap(categories, R.id.gridView, 0);
        // The layout code is what picks the list screen the tap starts.
        assertEquals(ProductGroup01Activity.class.getName(), next.getComponent().getClassName());
        ProductGroup01Activity list = start(ProductGroup01Activity.class, next);
        await(() -> ((AdapterView<?>) list.findViewById(R.id.listView)).getCount() > 0);
        return list;
    }

    @Test
    public void categoryGridOpensTheCategorysProductGroups() throws Exception {
        ProductGroup01Activity list = shirts();
        assertEquals("Shirts", list.getTitle().toString());
        // The first category is expected to list three groups.
        assertEquals(3, ((AdapterView<?>) list.findViewById(R.id.listView)).getCount());
        assertEquals("Plain T-shirt", rowText(list, 0, R.id.lblName));
        // A range is shown because the T-shirt's choices differ in price, from $15.00 to $21.00.
        assertEquals("Price: $15.00 - 21.00", rowText(list, 0, R.id.lblPrice));
        assertEquals("Price: $29.00", rowText(list, 1, R.id.lblPrice));

        // A row recycled for a group without an image drops the image still loading for the last one.
        AdapterView<?> listView = list.findViewById(R.id.listView);
        ((ProductGroup) listView.getAdapter().getItem(0)).image.largeUrl = MyApplication.getInstance().baseUrl + "/files/grey.png";
        // Row 0 now points at an image on the stub, and laying it out starts that image's load.
        View row = lay(listView.getAdapter().getView(0, null, listView));
        ((ProductGroup) listView.getAdapter().getItem(1)).image = null;
        // The same row is reused as convertView for item 1, which has no image, while item 0's
        // image may still be on its way.
        NetworkImageView image = lay(listView.getAdapter().getView(1, row, listView)).findViewById(R.id.imgView);
        // There is no condition to wait for, since the expected outcome is that nothing changes:
        // 100 rounds of 5 ms sleep and 10 ms of looper time give a late response room to arrive.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The placeholder still shown proves the response for row 0 did not overwrite the recycled
        // row.
        assertEquals(R.drawable.noimage_3column, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /**
     * Volley's NetworkImageView starts its load during layout, so rows are measured at an exact
     * 320 px width with free height and laid out at that size before images are checked.
     */
    private static View lay(View row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }

    @Test
    public void listOpensThePagerAtTheTappedGroup() throws Exception {
        Intent intent = tap(shirts(), R.id.listView, 1);
        // The tap passes the whole list of three groups, not just the tapped one.
        assertEquals(3, intent.getParcelableArrayListExtra("product_groups").size());
        assertEquals(1, intent.getIntExtra("current_index", -1));
        DetailPagingActivity pager = start(DetailPagingActivity.class, intent);
        // The pager opens at the tapped index.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Polo shirt", detailText(page(pager, 1).getView(), R.id.lblName));
    }

    @Test
    public void reachingTheSecondLastPageLoadsTheNextPage() throws Exception {
        // With two groups per page the list's first page holds only two of the three shirts.
        MyApplication.pageSize = 2;
        Intent intent = firstPage(tap(shirts(), R.id.listView, 0));
        DetailPagingActivity pager = start(DetailPagingActivity.class, intent);
        ViewPager viewPager = pager.findViewById(R.id.pager);
        // Opening at index 0 of two pages already puts the pager on its second-last page, so the
        // next-page request starts without scrolling, and the count becomes 3 when the third group
        // arrives.
        await(() -> viewPager.getAdapter().getCount() == 3);
        // Jumps without animation so the page is selected at once.
        viewPager.setCurrentItem(2, false);
        assertEquals("Hoodie", detailText(page(pager, 2).getView(), R.id.lblName));
    }

    @Test
    public void searchListsMatchesAndThePagerLoadsTheSearchsNextPage() throws Exception {
        // Two results per page, so the search's second page holds the third match.
        MyApplication.pageSize = 2;
        ProductSearchActivity search = start(ProductSearchActivity.class, new Intent());
        ((TextView) search.findViewById(R.id.txtSearch)).setText("i");
        // The query set on the text field above is sent by the search button.
        search.findViewById(R.id.btnSearch).performClick();
        await(() -> ((AdapterView<?>) search.findViewById(R.id.listView)).getCount() >= 2);
        assertEquals("Plain T-shirt", rowText(search, 0, R.id.lblName));
        assertEquals("Polo shirt", rowText(search, 1, R.id.lblName));
        Intent intent = tap(search, R.id.listView, 0);
        // is_search and search_message let the pager continue the search rather than a category
        // when it loads more.
        assertTrue(intent.getBooleanExtra("is_search", false));
        assertEquals("i", intent.getStringExtra("search_message"));
        // The pager opened on the search's first page goes on with its second (Hoodie).
        DetailPagingActivity pager = start(DetailPagingActivity.class, firstPage(intent));
        ViewPager viewPager = pager.findViewById(R.id.pager);
        await(() -> viewPager.getAdapter().getCount() == 3);
        viewPager.setCurrentItem(2, false);
        assertEquals("Hoodie", detailText(page(pager, 2).getView(), R.id.lblName));
    }

    @Test
    public void choiceChipsPriceRangeAndChoiceLabel() throws Exception {
        DetailPagingActivity pager = openPager("pg-tshirt");
        View detail = page(pager, 0).getView();
        // With a uuid alone the pager fetched the same range the list row shows.
        assertEquals("Price: $15.00 - 21.00", text(detail, R.id.lblPrice));
        ViewGroup chips = detail.findViewById(R.id.viewChoices);
        // Chips are taken by position, expected in the order S, M, L.
        ProductGroupItemView small = (ProductGroupItemView) chips.getChildAt(0);
        ProductGroupItemView medium = (ProductGroupItemView) chips.getChildAt(1);
        ProductGroupItemView large = (ProductGroupItemView) chips.getChildAt(2);
        // The shop controls stock: M (none left) is struck through and can't be picked.
        assertNotEquals(0, ((TextView) medium.getChildAt(0)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // Clicking the struck-through M picks nothing, so the heading keeps no price.
        medium.performClick();
        assertEquals("Choice", text(detail, R.id.lblHeadChoice));
        small.performClick();
        assertEquals("Choice ($15.00)", text(detail, R.id.lblHeadChoice));
        large.performClick();
        assertEquals("Choice ($21.00)", text(detail, R.id.lblHeadChoice));
        // Picking L also moves the gallery to index 3, the image linked to that choice.
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.galleryPager)).getCurrentItem());
        MyApplication.getConfig().stockControl = 0;
        // With stock control off, the same M chip can be picked and shows its price.
        medium.performClick();
        assertEquals("Choice ($19.00)", text(detail, R.id.lblHeadChoice));
    }

    @Test
    public void addToCartRaisesTheBadgeUntilTheCartHoldsAllTheStock() throws Exception {
        DetailPagingActivity pager = openPager("pg-polo");
        View detail = page(pager, 0).getView();
        ViewGroup root = detail.findViewById(R.id.rootLayout);
        // The badge is taken to be the last child added to the root layout.
        BannerView badge = (BannerView) root.getChildAt(root.getChildCount() - 1);
        Button add = detail.findViewById(R.id.btnAddToCart);
        for (int count = 1; count <= 3; count++) {
            String expected = "Cart\n" + count;
            add.performClick();
            // The badge changes after the add completes, so each count is awaited before the next
            // click.
            await(() -> badge.getText().toString().equals(expected));
        }
        assertEquals("Polo shirt [M] was added to the cart", text(detail, R.id.lblNotiMessage));
        // After three adds the button is disabled, the cart then holding all the polo's stock.
        assertFalse(add.isEnabled());
        // Repeated adds of the same choice are expected to raise one cart line's quantity rather
        // than add lines; cartItems is static app state.
        assertEquals(3, MyApplication.cartItems.get(0).quantity);
        badge.performClick();
        // The badge opens the cart screen, named by class name here.
        assertEquals("com.garronia.module.product_feed.ProductCartActivity", shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGroupsNoticeShowsInsteadOfTheAddedBanner() throws Exception {
        View detail = page(openPager("pg-mug"), 0).getView();
        detail.findViewById(R.id.btnAddToCart).performClick();
        // A group with a notice shows it as a toast after the add.
        await(() -> "Mugs are sent within two weeks.".equals(ShadowToast.getTextOfLatestToast()));
        // The added banner stays hidden when the notice is shown instead.
        assertEquals(View.GONE, detail.findViewById(R.id.viewNotification).getVisibility());
    }

    @Test
    public void contactDialogCallsOrMailsTheShop() throws Exception {
        DetailPagingActivity pager = openPager("pg-mug");
        View detail = page(pager, 0).getView();
        detail.findViewById(R.id.btnContact).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ask some question about this?", shadowOf(dialog).getMessage().toString());
        // The neutral button mails the shop.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs the work the click posted, so the started intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        // The chooser wraps the mail intent in EXTRA_INTENT, and its data's scheme-specific part
        // is the shop's address from the seed.
        assertEquals("shop@example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());

        // With CALL_PHONE granted, the positive button is expected to start a call directly with
        // the shop's number.
        shadowOf(pager.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.btnContact).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000000000", call.getData().toString());
    }

    @Test
    public void galleryTapOpensTheFullScreenGalleryAtThatImage() throws Exception {
        DetailPagingActivity pager = openPager("pg-tshirt");
        ViewPager gallery = page(pager, 0).getView().findViewById(R.id.galleryPager);
        // Moves to the second image and idles so the pager creates its fragment.
        gallery.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        GalleryImageItemFragment image = (GalleryImageItemFragment) gallery.getAdapter().instantiateItem(gallery, 1);
        // The page's item is the gallery entry with id 1, labelled with its name.
        assertEquals(1, image.item.id);
        assertEquals(View.VISIBLE, image.getView().findViewById(R.id.lblName).getVisibility());
        assertEquals("Back", text(image.getView(), R.id.lblName));
        image.getView().findViewById(R.id.layoutGallery).performClick();
        Intent intent = shadowOf(pager).getNextStartedActivity();
        // All four gallery entries are passed, not just the tapped one.
        assertEquals(4, intent.getParcelableArrayListExtra("galleries").size());
        ItemGalleryActivity fullScreen = start(ItemGalleryActivity.class, intent);
        // The full-screen gallery opens at the image that was tapped.
        assertEquals(1, ((ViewPager) fullScreen.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void productListsOpenTheProductsDetail() throws Exception {
        // RadioCategory02 lists categories in a list; with only category 1 one row is expected.
        Intent list = new Intent().putExtra("layout_code", "ProductFeed01").putExtra("layout_param", "{\"category\":\"1\"}");
        RadioCategory02Activity categories = start(RadioCategory02Activity.class, list);
        await(() -> ((AdapterView<?>) categories.findViewById(R.id.listView)).getCount() == 1);
        Intent products = tap(categories, R.id.listView, 0);
        // ProductFeed02Activity is run through the same checks as the screen it extends.
        for (Class<? extends ProductFeed01Activity> screen : new Class[]{ProductFeed01Activity.class, ProductFeed02Activity.class}) {
            // A copy is passed because start sets the component on the intent it is given.
            ProductFeed01Activity feed = start(screen, new Intent(products));
            await(() -> ((AdapterView<?>) feed.findViewById(R.id.listView)).getCount() == 5);
            assertEquals("Plain T-shirt S", rowText(feed, 0, R.id.lblName));
            assertEquals("Price: $15.00", rowText(feed, 0, R.id.lblPrice));
            // A discounted product shows its normal price in parentheses beside the price.
            assertEquals("($19.00)", rowText(feed, 0, R.id.lblNormalPrice));
            // A row that hid the normal price (M: no discount) shows it again for S, and a product
            // without a price hides the price row.
            AdapterView<?> listView = feed.findViewById(R.id.listView);
            // Row 1 is M, which has no discount and so hides its normal price; that row is then
            // rebound to S.
            View row = listView.getAdapter().getView(1, null, listView);
            assertEquals(View.VISIBLE, listView.getAdapter().getView(0, row, listView).findViewById(R.id.lblNormalPrice).getVisibility());
            // Both an empty and a null price must hide the price row, checked on the same recycled
            // row.
            for (String price : new String[]{"", null}) {
                ((Product) listView.getAdapter().getItem(2)).price = price;
                assertEquals(View.GONE, listView.getAdapter().getView(2, row, listView).findViewById(R.id.priceLayout).getVisibility());
            }
            Intent detail = tap(feed, R.id.listView, 0);
            assertEquals(Detail01Activity.class.getName(), detail.getComponent().getClassName());
            // The detail screen is given the product's ref_id.
            assertEquals("prod-tshirt-s", detail.getStringExtra("ref_id"));
        }
    }

    @Test
    public void galleryImagesSaveOnlyOnceLoaded() throws Exception {
        // Photo saving is switched on for this test; tearDown's loop resets it.
        MyApplication.getConfig().allowSavePhoto = 1;
        Gallery back = new Gallery();
        back.image = new ImageInfo();
        back.image.url = MyApplication.getInstance().baseUrl + "/files/grey.png";
        ArrayList<Gallery> galleries = new ArrayList<>(Arrays.asList(back));
        // Both the inline and the full-screen gallery fragment must behave the same.
        for (Fragment fragment : new Fragment[]{GalleryImageItemFragment.newInstance(galleries, back, 0), GalleryImageFullscreenItemFragment.newInstance(back)}) {
            // A fresh host activity per fragment; commitNow attaches the fragment synchronously,
            // so its view exists on the next line.
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            View layout = fragment.getView().findViewById(R.id.layoutGallery);
            ImageView image = fragment.getView().findViewById(R.id.imgGallery);
            // Not loaded yet: nothing to save. Loaded: saved, with no storage permission to ask for.
            for (String expected : new String[]{"The photo could not be saved.", "The photo was saved."}) {
                // A long click opens the save dialog, whose positive button confirms.
                layout.performLongClick();
                ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
                // On the first round this waits for the image to load so the second save can
                // succeed; on the second round it is already met.
                await(() -> image.getDrawable() instanceof BitmapDrawable);
            }
        }
    }

    @Test
    public void productDetailFromRefId() throws Exception {
        // A single product loaded by ref_id rather than through a group.
        Detail01Activity detail = start(Detail01Activity.class, new Intent().putExtra("ref_id", "prod-mug"));
        await(() -> detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("Mug", text(detail.getWindow().getDecorView(), R.id.lblName));
        assertEquals("Price: $8.50", text(detail.getWindow().getDecorView(), R.id.lblPrice));
        assertEquals("300 ml", text(detail.getWindow().getDecorView(), R.id.lblDetail));

        Detail01Activity unknown = start(Detail01Activity.class, new Intent().putExtra("ref_id", "no-such"));
        // An unknown ref_id is expected to show the network-failed layout instead of the detail.
        await(() -> unknown.findViewById(R.id.networkFailedLayout).getVisibility() == View.VISIBLE);
    }
}
