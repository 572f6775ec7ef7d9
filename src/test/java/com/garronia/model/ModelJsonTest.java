/*
 * Parses models from literal JSON with their fromJson, listFromJson or parseGroups methods. Most
 * results are then passed through roundTrip, so the assertions cover both what parsing sets and
 * what survives a Parcel. The cases cover cart lines that build their product from the same object
 * and Product2 galleries that gain a cover entry. They also cover tab groups that name their tabs
 * and a screen theme that strips extensions and picks images by screen shape. The playlist parse
 * must drop a private video, and a video without an image takes a thumbnail URL built from its
 * key.
 */
package com.garronia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garronia.application.MyApplication;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** JSON and Parcel round trips of the models, where they hold a rule. */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    /**
     * The value is written, the parcel is rewound to position 0, and the creator reads a new
     * object from the start. Without setDataPosition, reading would begin at the end of the
     * written data. The finally block recycles the parcel even when reading throws.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Each of the four image URL keys has a distinct value, so the assertions can tell which field
     * was filled from which key.
     */
    private static final String IMAGE = "{\"url\":\"o.png\",\"large_url\":\"l.png\",\"medium_url\":\"m.png\",\"thumbnail_url\":\"t.png\"}";

    @Test
    public void cartLinesFillTheirProductFromTheSameObject() throws Exception {
        CartItem line = CartItem.fromJson(new JSONObject("{\"id\":4,\"product\":9,\"quantity\":2,\"name\":\"Tea\",\"price\":\"30\","
                + "\"image\":" + IMAGE + ",\"gallery\":[{\"id\":1,\"image\":" + IMAGE + "}],\"fit_image\":1}"));
        // The nested product takes "id" (4), while the line's productId takes "product" (9), both
        // from one JSON object.
        assertEquals(4, line.product.id);
        assertEquals(9, line.productId);
        // The JSON has neither product_price nor price_promotion, so both prices default to "0".
        assertEquals("0", line.productPrice);
        assertEquals("0", line.pricePromotion);
        line = roundTrip(line, CartItem.CREATOR);
        assertEquals("Tea", line.product.name);
        assertEquals("l.png", line.product.image.largeUrl);
        assertEquals("t.png", line.product.gallery.get(0).image.thumbnailUrl);
        assertEquals(1, line.product.fitImage);
        assertEquals(2, line.quantity);

        // A missing price_promotion falls back to product_price ("50"), and the next case shows
        // that an explicit null does too.
        line = CartItem.fromJson(new JSONObject("{\"product_price\":\"50\"}"));
        assertEquals("50", line.pricePromotion);
        line = CartItem.fromJson(new JSONObject("{\"product_price\":\"50\",\"price_promotion\":null}"));
        assertEquals("50", line.pricePromotion);
        // Even with no image key the line still has a product object, whose image stays null.
        assertNull(line.product.image);

        // The trailing 1 in the array is not an object and is skipped, which leaves one line.
        List<CartItem2> lines = CartItem2.listFromJson(new JSONArray("[{\"id\":5,\"uuid\":\"c5\",\"stock_quantity\":3,\"price_promotion\":\"25\"}, 1]"));
        assertEquals(1, lines.size());
        CartItem2 line2 = roundTrip(lines.get(0), CartItem2.CREATOR);
        assertEquals("c5", line2.product.uuid);
        assertEquals("25", line2.product.pricePromotion);
        assertEquals(3, line2.product.stockQuantity);
        // stock_quantity is copied onto both the line and its product, and both values must
        // survive the parcel.
        assertEquals(3, line2.stockQuantity);
    }

    @Test
    public void product2PutsItsCoverFirstInItsGallery() throws Exception {
        // The string "x" in the array is skipped, so only Red and Blue are parsed.
        List<Product2> products = Product2.listFromJson(new JSONArray("[{\"id\":1,\"name\":\"Red\",\"product_uuid\":\"p1\",\"image\":" + IMAGE + ","
                + "\"gallery\":[{\"id\":8,\"name\":\"back\",\"image\":{\"url\":\"g.png\"}},{\"id\":9}]}, {\"name\":\"Blue\"}, \"x\"]"));
        assertEquals(2, products.size());
        Product2 red = roundTrip(products.get(0), Product2.CREATOR);
        // Red's two gallery entries plus its cover give 3. The cover comes first, with the
        // product's image URL o.png and the product's name.
        assertEquals(3, red.gallery.size());
        assertEquals("o.png", red.gallery.get(0).image.url);
        assertEquals("Red", red.gallery.get(0).name);
        assertEquals(8, red.gallery.get(1).id);
        // An entry with its own name keeps it ("back"), while the entry with only an id takes the
        // product's name "Red".
        assertEquals("back", red.gallery.get(1).name);
        assertEquals("Red", red.gallery.get(2).name);
        assertEquals("p1", red.productUuid);
        // no image, no gallery: an empty gallery
        assertEquals(0, products.get(1).gallery.size());
    }

    @Test
    public void tabGroupsNameTheirTabs() throws Exception {
        // The group name comes from the JSON key, and each entry of its array becomes one tab.
        List<TabGroup> groups = TabGroup.parseGroups(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"shop\":[{\"tab_name\":\"Products\"},{\"tab_name\":\"News\"}]}"), 0, 0, 1, false);
        TabGroup shop = roundTrip(groups.get(0), TabGroup.CREATOR);
        assertEquals("shop", shop.name);
        assertEquals(2, shop.tabs.size());
        assertEquals("shop", shop.tabs.get(1).groupName);
        // The second tab (index 1) records its group's name and position 2.
        assertEquals(2, shop.tabs.get(1).position);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void screenThemeDropsExtensionsAndPicksTheImageForTheScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ScreenTheme theme = ScreenTheme.fromJson(context, new JSONObject("{\"type\":2,\"num_menus\":6,"
                + "\"top\":{\"bg\":\"top.png\",\"font_color\":\"FFFFFF\",\"bg_image\":{\"android\":\"top-a.png\"}},"
                + "\"tab\":{\"bg\":\"tab.png\",\"bg_active\":\"tab-on.png\",\"bg_image\":{\"retina\":\"tab-r.png\"},\"bg_active_image\":{\"retina\":\"tab-on-r.png\"}},"
                + "\"content\":{\"bg\":\"content.png\",\"image\":\"menu.jpg\",\"bg_image\":{\"normal\":\"content-n.png\"},"
                + "\"image_image\":{\"retinaTablet\":\"t.jpg\",\"retina\":\"r.jpg\",\"android\":\"a.jpg\",\"iphone5\":\"5.jpg\",\"iphoneX\":\"x.jpg\"}}}"));
        // File names are kept without their extension, so "top.png" becomes "top".
        assertEquals("top", theme.topBackground);
        assertEquals("top-a.png", theme.topBackgroundImage);
        // Only the retina image is offered for the active tab background, and it is the one kept.
        assertEquals("tab-on-r.png", theme.tabActiveBackgroundImage);
        assertEquals("menu", theme.contentImage);
        // 640/360 = 1.78: the tall-phone image
        assertEquals("x.jpg", theme.contentImageResolved);
        // The JSON gives no menu colour, so the default "000000" is kept.
        assertEquals("000000", theme.menuBackgroundColor);

        MyApplication app = (MyApplication) context;
        // hasCachedFiles is false until every extension-stripped name (top, tab, tab-on, content,
        // menu) exists as a file under the application's imageDirectory.
        assertFalse(ScreenTheme.hasCachedFiles(context, theme));
        new File(app.imageDirectory).mkdirs();
        for (String name : new String[] {"top", "tab", "tab-on", "content", "menu"}) {
            assertTrue(new File(app.imageDirectory, name).createNewFile());
        }
        assertTrue(ScreenTheme.hasCachedFiles(context, theme));
    }

    @Test
    public void playlistsDropPrivateVideosAndVideosTakeTheirYoutubeThumbnail() throws Exception {
        List<PlaylistItem2> items = PlaylistItem2.listFromJson(new JSONArray("["
                + "{\"snippet\":{\"title\":\"Intro\",\"resourceId\":{\"videoId\":\"v1\"},\"thumbnails\":{\"default\":{\"url\":\"d.jpg\"},\"high\":{\"url\":\"h.jpg\"}}}},"
                + "{\"snippet\":{\"title\":\"Private video\",\"resourceId\":{\"videoId\":\"v2\"},\"thumbnails\":{}}},"
                + "{\"snippet\":{\"title\":\"Outro\",\"resourceId\":{\"videoId\":\"v3\"}}}]"));
        // The entry titled "Private video" is dropped, and "Outro" stays even without thumbnails,
        // so 2 items remain.
        assertEquals(2, items.size());
        PlaylistItem2 intro = roundTrip(items.get(0), PlaylistItem2.CREATOR);
        assertEquals("v1", intro.key);
        // The "default" thumbnail fills thumbnailUrl and "high" fills largeUrl. With no "medium",
        // mediumUrl stays null.
        assertEquals("d.jpg", intro.thumbnails.thumbnailUrl);
        assertEquals("h.jpg", intro.thumbnails.largeUrl);
        assertNull(intro.thumbnails.mediumUrl);

        VideoInfo video = roundTrip(VideoInfo.fromJson(new JSONObject("{\"id\":3,\"name\":\"Tour\",\"youtube_key\":\"abc\"}")), VideoInfo.CREATOR);
        assertEquals("Tour", video.name);
        // The JSON has no image, so the large URL is built from youtube_key under the thumbnails
        // path.
        assertEquals("http://127.0.0.1:18080/api/thumbnails/abc.png", video.image.largeUrl);
    }
}
