/*
 * Starts the app. It fetches the shop's config; saves the shop, theme, menu and member menu;
 * downloads missing images; then loads the saved data into the shared config and opens the menu.
 * Downloads share a counter and a failure flag, and only the last downloadDone call chooses
 * between the error panel and openShop. On a fetch error, openShop is tried at once with whatever
 * an earlier start saved.
 */
package com.garronia.single_theme;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garronia.app.R;
import com.garronia.application.AppConfig;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.ScreenTheme;
import com.garronia.model.SessionValidator;
import com.garronia.model.Shop;
import com.garronia.model.TabItem;
import com.garronia.shopdata.MemberMenuDao;
import com.garronia.shopdata.ShopLayoutLoader;
import com.garronia.shopdata.ShopRepository;
import com.garronia.shopdata.ThemeBundleLoader;
import com.garronia.shopdata.ThemeSpecDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: loads the shop's config from the backend, stores it, downloads the theme images and
 * menu icons that are missing, loads the stored shop into the app's config and opens the menu.
 * Without the server a shop stored by an earlier start opens from the database; with none the
 * error shows with a retry.
 */
public class SplashActivity extends AbstractActivity {

    /**
     * Read from an integer resource at creation; the fetch and openShop both use it.
     */
    private int shopId;
    /**
     * Downloads still outstanding, plus one guard that downloadImages holds until it has queued
     * them all.
     */
    private int pendingDownloads;
    /**
     * Set by any failed download and read only once the count reaches zero.
     */
    private boolean downloadFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (isRestored) return;
        shopId = getResources().getInteger(R.integer.shop_id);
        refresh(null);
    }

    /**
     * Replaces the base retry, which reopens the screen, with a new fetch in the same screen.
     */
    @Override
    public void refresh(View view) {
        refreshing = true;
        if (networkFailedLayout != null) {
            networkFailedLayout.setVisibility(View.GONE);
        }
        Shop.fetchShopConfig(this, shopId, tag, new Shop.ShopConfigCallback() {
            @Override
            public void onResult(Shop shop, ScreenTheme theme, List<TabItem> menuItems, List<TabItem> memberMenus, ApiError error) {
                // After a fetch error, the shop saved by an earlier start is opened instead; the
                // error panel shows only when none is stored.
                if (error != null) {
                    if (!openShop()) {
                        showError(error.message);
                    }
                    return;
                }
                // All four parts are stored before the downloads, because openShop later reads
                // them back from the database, not from these objects.
                ShopRepository.saveShop(SplashActivity.this, shop);
                ThemeSpecDao.saveThemeSpec(SplashActivity.this, shop.id, theme);
                ShopLayoutLoader.saveLayout(SplashActivity.this, shop.id, menuItems);
                MemberMenuDao.saveMemberMenus(SplashActivity.this, shop.id, memberMenus);
                downloadImages(theme, menuItems);
            }
        });
    }

    /** Downloads what ScreenTheme.hasCachedFiles / TabItem.allIconsExist find missing, then opens the shop. */
    private void downloadImages(ScreenTheme theme, List<TabItem> menuItems) {
        // Maps file name to URL; a name used twice keeps only its last URL, so that file is
        // fetched once.
        Map<String, String> files = new HashMap<>();
        // When the theme check fails, every theme image is fetched again, not only the missing
        // ones.
        if (!ScreenTheme.hasCachedFiles(this, theme)) {
            files.put(theme.topBackground, theme.topBackgroundImage);
            files.put(theme.tabBackground, theme.tabBackgroundImage);
            files.put(theme.tabActiveBackground, theme.tabActiveBackgroundImage);
            files.put(theme.contentBackground, theme.contentBackgroundImage);
            if (theme.type > 1) {
                files.put(theme.contentImage, theme.contentImageResolved);
            }
        }
        // In the same way, one missing icon refetches the icons of all menu items.
        if (!TabItem.allIconsExist(this, menuItems)) {
            for (TabItem item : menuItems) {
                files.put(item.inactiveIcon, item.iconImage);
            }
        }
        File directory = new File(MyApplication.getInstance().imageDirectory);
        directory.mkdirs();
        // The guard makes the final downloadDone call below the one that releases it. With three
        // files the count goes from 1 to 4, and three callbacks plus that call bring it to 0; with
        // no files the shop opens at once.
        pendingDownloads = 1;
        downloadFailed = false;
        for (Map.Entry<String, String> file : files.entrySet()) {
            // Entries with a null or empty name or URL are skipped and not counted.
            if (file.getKey() != null && !file.getKey().equals("") && file.getValue() != null && !file.getValue().equals("")) {
                pendingDownloads++;
                download(file.getValue(), new File(directory, file.getKey()));
            }
        }
        downloadDone();
    }

    private void download(String url, final File file) {
        Request<File> request = new Request<File>(Request.Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure still counts down, so the end is reached and the error is shown.
                downloadFailed = true;
                downloadDone();
            }
        }) {
            @Override
            protected Response<File> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's network thread and writes the body straight to the file; a
                // write failure becomes an error response for the listener above.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.data);
                } catch (IOException e) {
                    return Response.error(new VolleyError(e));
                }
                return Response.success(file, null);
            }

            @Override
            protected void deliverResponse(File response) {
                downloadDone();
            }
        };
        // Keeps the image bytes out of Volley's cache, since they are stored in the image
        // directory.
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    private void downloadDone() {
        if (--pendingDownloads > 0) {
            return;
        }
        // Any failed download stops the start even though the config is already saved; the retry
        // fetches everything again.
        if (downloadFailed) {
            showError(getString(R.string.shop_images_failed));
        } else if (!openShop()) {
            showError(getString(R.string.server_error));
        }
    }

    /** Loads the stored shop into the app's config and opens the menu; false when none is stored. */
    private boolean openShop() {
        SessionValidator bundle = ThemeBundleLoader.loadThemeBundle(this, shopId);
        // Opening needs both the stored shop and its menu items.
        if (bundle == null || bundle.feature == null || bundle.layout == null) {
            return false;
        }
        Shop shop = bundle.feature;
        ScreenTheme theme = bundle.theme;
        AppConfig config = MyApplication.getConfig();
        config.apiVersion = shop.version;
        config.detailPagingMode = shop.useDetailPaging;
        config.allowSavePhoto = shop.canSaveImage;
        // Theme colours are stored as hex without the sign, so "336699" becomes "#336699".
        config.titleColor = Color.parseColor("#" + theme.contentTopicColor);
        config.secondaryTextColor = Color.parseColor("#" + theme.contentDetailColor);
        config.iconTintColor = Color.parseColor("#" + theme.topFontColor);
        config.currency = shop.currency;
        config.phone = shop.telephone;
        config.email = shop.email;
        config.contactEnabled = shop.contactShow;
        config.contactButtonText = shop.contactLabel;
        config.cartEnabled = shop.enableCart;
        config.listMode = shop.enableQuotation;
        config.stockControl = shop.stockType;
        config.menuItems = bundle.layout;
        config.theme = theme;
        MyApplication.getInstance().fontName = shop.fontFamily;

        hideLoading();
        Intent intent = new Intent(this, MainMenuActivity.class);
        intent.putExtra("layout_name", shop.name);
        startActivity(intent);
        // Finished so that back from the menu does not return to this screen.
        finish();
        return true;
    }
}
