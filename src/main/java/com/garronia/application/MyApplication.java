/*
 * Holds process-wide state: the single application instance, the shared AppConfig, the member's
 * cart and checkout data in static fields, and server and media settings read from string
 * resources in onCreate. Network calls share one lazily built Volley queue, and images go through
 * an ImageLoader on that queue with a small in-memory cache.
 */
package com.garronia.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.garronia.app.R;
import com.garronia.model.CartItem2;
import com.garronia.model.Checkout;
import com.garronia.model.ConfigInfo;
import com.garronia.model.Discount;
import com.garronia.model.PointSetting;
import com.garronia.model.Promotion;

import java.io.File;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static MyApplication instance;
    /**
     * One AppConfig for the whole process; getConfig hands out this same object, so a change made
     * through it is seen by every reader.
     */
    private static AppConfig config = new AppConfig();
    public static int pageSize = 10;

    /** The signed-in member's state, as the last member call (Member.loadMember, ...) gave it. */
    public static List<CartItem2> cartItems;
    public static List<Discount> discounts;
    public static List<Promotion> promotions;
    public static ConfigInfo configInfo;

    public String baseUrl;
    public String authorization;
    public String token;
    public String imageDirectory;
    public String youtubeApiKey;
    public String playlistUrl;
    public String youtubeThumbnailUrl;
    public String fontName;
    public boolean enableHtmlDetail;
    public boolean enableCoupon;
    public boolean enablePoint;

    /** What the member picked in the cart (null: not checked out yet) and the point rate. */
    public static Checkout checkout;
    public static PointSetting pointSetting;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        baseUrl = getString(R.string.base_url);
        authorization = getString(R.string.api_authorization);
        token = getString(R.string.api_token);
        youtubeApiKey = getString(R.string.youtube_api_key);
        playlistUrl = getString(R.string.playlist_url);
        youtubeThumbnailUrl = getString(R.string.youtube_thumbnail_url);
        fontName = getString(R.string.default_font_name);
        imageDirectory = new File(getFilesDir(), "images").getAbsolutePath();
        // the ebook PDFs, shared with PDF viewers through the FileProvider (res/xml/provider_paths)
        File ebooks = new File(getFilesDir(), "ebooks");
        // Creates the folder when it is missing and does nothing when it exists, so it can run on
        // every start.
        ebooks.mkdirs();
        config.ebookDirectory = ebooks.getAbsolutePath();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static AppConfig getConfig() {
        return config;
    }

    public String getFontName() {
        return fontName;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on first use with the application context, so the queue outlives any one
            // activity; later calls return the same queue.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets a caller cancel all the requests it queued with one
        // RequestQueue.cancelAll(tag).
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // LruCache counts entries by default, so this keeps at most 32 bitmaps keyed by URL
            // and drops the least recently used first.
            final LruCache<String, Bitmap> cache = new LruCache<>(32);
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /** Called when a detail pager closes: drops the images it loaded. */
    public void releaseResources() {
        // The cache lives only inside the dropped loader, so the next getImageLoader call builds a
        // new loader with an empty cache on the same request queue.
        imageLoader = null;
    }
}
