package com.garronia.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.garronia.app.R;
import com.garronia.application.AppConfig;
import com.garronia.application.MyApplication;
import com.garronia.common.ModuleLocator;

/**
 * Base of the detail and gallery fragments: holds the app settings and the inflated root view,
 * shows messages and dialogs, and opens the member sign-in when the member session is over.
 */
public class BaseFragment extends Fragment {

    /**
     * This is the same instance getConfig() returns, not a copy, so a change made here is seen by
     * every screen.
     */
    protected AppConfig config = MyApplication.getConfig();
    protected ViewGroup rootView;

    /** Hook for finding and setting up the views; subclasses override it and call super. */
    protected void initViews() {
    }

    /** A failed load. */
    protected void showError(String msg) {
        showMessage(msg);
    }

    protected void showMessage(String msg) {
        // Needs an attached fragment, because getActivity() is null before attach and after
        // detach.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    protected void showAlert(String title, String msg) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Not cancelable, so the dialog closes only through OK, and onOk runs when it closes.
     */
    protected void showAlertWithAction(String title, String msg, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, onOk)
                .show();
    }

    protected void showConfirm(String msg, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.yes, onYes)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /** The content is gone (config.closeErrorCode): the message, then the screen closes. */
    protected void showErrorAndClose(String msg) {
        showAlertWithAction(null, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
    }

    /** The server needs a newer app (config.apiErrorOutdated). */
    protected void showOutdatedMessage(String msg) {
        showAlert(getString(R.string.app_outdated), msg);
    }

    /** The member session is over (config.sessionErrorCode): sign in again. */
    protected void handleSessionError(String msg) {
        showMessage(msg);
        // The stored member is cleared before the sign-in screen starts.
        ModuleLocator.member = null;
        Intent intent = new Intent();
        // The activity is named by a string. Renaming or moving it breaks this only at run time,
        // not at compile time.
        intent.setClassName(getActivity(), "com.garronia.module.member.Member01Activity");
        startActivity(intent);
        // Finishing removes the screen that hit the error from the back stack.
        getActivity().finish();
    }

    /** The cart can't take orders now (config.cartErrorCode). */
    protected void onMaintenanceError(String msg) {
        showAlert(getString(R.string.cart_unavailable), msg);
    }

    /** The redemption was refused (config.redeemErrorCode). */
    protected void handleRedeemError(String msg) {
        showAlert(getString(R.string.redeem_failed), msg);
    }

    protected void trackScreen(String name) {
        // Screens and events go only to the debug log.
        Log.d(getClass().getSimpleName(), "screen: " + name);
    }

    protected void trackEvent(String category, String action, String label) {
        Log.d(getClass().getSimpleName(), "event: " + category + " / " + action + " / " + label);
    }
}
