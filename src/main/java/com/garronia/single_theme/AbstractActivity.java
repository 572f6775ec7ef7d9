package com.garronia.single_theme;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garronia.app.R;
import com.garronia.application.AppConfig;
import com.garronia.application.MyApplication;
import com.garronia.common.ModuleLocator;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Base of the single screens: reads the menu extras, holds the app settings, shows the loading
 * HUD, the network-failed panel with its retry, messages and dialogs, and sends the user back to
 * the member sign-in when the member session is over.
 */
public class AbstractActivity extends AppCompatActivity {
    /**
     * Started by class name through setClassName, so this package needs no compile-time reference
     * to those screens.
     */
    static final String SPLASH_ACTIVITY = "com.garronia.single_theme.SplashActivity";
    static final String MEMBER_ACTIVITY = "com.garronia.module.member.Member01Activity";

    /**
     * The simple class name, used as the log tag and passed as the request tag by subclasses.
     */
    protected String tag;
    protected boolean isRestored;
    protected String layoutName;
    protected String layoutCode;
    protected LinearLayout networkFailedLayout;
    protected boolean refreshing;
    /**
     * Read from MyApplication once, when the activity is constructed.
     */
    protected AppConfig config = MyApplication.getConfig();

    private KProgressHUD loadingHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getClass().getSimpleName();

        // Extras are null when a screen is started without any, as goToStart and
        // handleSessionError do.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            layoutName = extras.getString("layout_name");
            layoutCode = extras.getString("layout_code");
        }

        // The shop's settings live in memory only, so a screen restored from saved state starts
        // the app again; subclasses return early after setContentView.
        isRestored = savedInstanceState != null;
        if (isRestored) {
            goToStart();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the HUD's dialog is not left on a window that is being destroyed.
        if (loadingHud != null && loadingHud.isShowing()) {
            loadingHud.dismiss();
        }
        super.onDestroy();
    }

    /** Hook for finding and setting up the views; subclasses override it and call super. */
    protected void initViews() {
    }

    /**
     * The retry button of the network-failed panel (android:onClick). Screens that load in code
     * override it; this one opens the screen again with the same extras.
     */
    public void refresh(View view) {
        // Subclasses' scroll checks skip loading while this is set. hideLoading and showError
        // clear it.
        refreshing = true;
        if (networkFailedLayout != null) {
            networkFailedLayout.setVisibility(View.GONE);
        }
        // The same intent carries the same extras. Finishing keeps the old copy from staying under
        // the new one.
        startActivity(getIntent());
        finish();
    }

    protected void setTitleText(String title) {
        setTitle(title);
    }

    public void showLoading(boolean show) {
        if (show) {
            // Built once on first use and reused. It cannot be cancelled, so only
            // showLoading(false) or onDestroy removes it.
            if (loadingHud == null) {
                loadingHud = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(getString(R.string.loading))
                        .setCancellable(false)
                        .setDimAmount(0.5f);
            }
            // Calls are not counted: any number of shows is undone by one showLoading(false).
            if (!loadingHud.isShowing()) {
                loadingHud.show();
            }
        } else if (loadingHud != null && loadingHud.isShowing()) {
            loadingHud.dismiss();
        }
    }

    /** After a successful load: hides the network-failed panel. */
    protected void hideLoading() {
        // This only hides the panel. The loading HUD stays until showLoading(false).
        refreshing = false;
        if (networkFailedLayout != null) {
            networkFailedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A failed load: shows the network-failed panel (the screen's own, or the base one laid over
     * the content) and the message.
     */
    protected void showError(String msg) {
        refreshing = false;
        // A screen without its own panel gets the base one, laid over android.R.id.content. It is
        // inflated once and reused, because the field then holds it.
        if (networkFailedLayout == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            // Inflated against content for its layout params, but attached by addView below.
            networkFailedLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_network_failed, content, false);
            content.addView(networkFailedLayout);
        }
        networkFailedLayout.setVisibility(View.VISIBLE);
        showMessage(msg);
    }

    protected void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    protected void showAlert(String title, String msg) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    protected void showAlertWithAction(String title, String msg, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, onOk)
                .show();
    }

    protected void showConfirm(String msg, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.yes, onYes)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /** Nothing to show (config.noDataCode). */
    protected void showNoDataMessage(String msg) {
        showMessage(msg);
    }

    /** The member session is over (config.sessionErrorCode): sign in again. */
    protected void handleSessionError(String msg) {
        showMessage(msg);
        // The stored member is dropped before the sign-in screen opens, and this screen closes.
        ModuleLocator.member = null;
        Intent intent = new Intent();
        intent.setClassName(this, MEMBER_ACTIVITY);
        startActivity(intent);
        finish();
    }

    /** The member's account is blocked (config.accountBlockedCode): back to the start. */
    protected void onAccountBlocked(String msg) {
        // The dialog cannot be cancelled, so OK is the only way on, and OK always goes back to the
        // start.
        showAlertWithAction(null, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToStart();
            }
        });
    }

    /** The address already exists (config.duplicateErrorCode). */
    protected void handleDuplicate(String msg) {
        showAlert(getString(R.string.address_duplicate), msg);
    }

    /** Another address error the server names (config.otherErrorCode). */
    protected void handleOther(String msg) {
        showAlert(null, msg);
    }

    /**
     * Only logs at debug level.
     */
    protected void trackScreen(String name) {
        Log.d(tag, "screen: " + name);
    }

    protected void trackEvent(String category, String action, String label) {
        Log.d(tag, "event: " + category + " / " + action + " / " + label);
    }

    private void goToStart() {
        Intent intent = new Intent();
        intent.setClassName(this, SPLASH_ACTIVITY);
        // NEW_TASK with CLEAR_TASK empties the task, so the splash becomes its only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
