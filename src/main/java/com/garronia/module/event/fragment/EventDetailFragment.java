/*
 * Shows the details of one event. onCreateView inflates the layout, binds the views in initViews
 * and then starts loadEvent. The load callback replaces the event field and calls populateViews,
 * which fills the labels, the header image and an HTML body in a WebView. When the config allows
 * it, a long press on the image asks for confirmation, checks storage permission on API 23 to 28,
 * and saves the bitmap on a background thread. The action button opens the register URL or, when
 * there is none, map directions to the event's coordinates.
 */
package com.garronia.module.event.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import co.app.util.common.DisplayUtils;
import co.app.util.common.HtmlUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.base.BaseFragment;
import com.garronia.helper.ImageSaver;
import com.garronia.model.ApiError;
import com.garronia.model.EventItem;
import com.garronia.view.ContentWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventDetailFragment extends BaseFragment {

    /**
     * Starts as the copy from the arguments and is replaced by the loaded copy. It is saved to and
     * restored from instance state under one key, and every handler below reads it.
     */
    private EventItem event;

    private TextView nameLabel;
    private TextView dateLabel;
    private TextView priceLabel;
    private TextView locationLabel;
    private TextView durationLabel;
    private NetworkImageView imageView;
    private Button actionButton;
    private ScrollView scrollView;
    private View buttonLayout;

    private ContentWebView webView;
    /**
     * Passed along with the load request; its value is this class's simple name.
     */
    protected String tag = EventDetailFragment.class.getSimpleName();

    private void loadEvent() {

        final String id;

        // An apiVersion below 6 sends the numeric id as text, and 6 or above sends the string id;
        // for example, version 5 with numeric id 42 sends "42".
        int versionCode = config.apiVersion;

        if (versionCode < 6) {
            id = String.valueOf(event.numericId);
        } else {
            id = event.id;
        }

        // The listener runs after the request ends; it writes the event field and touches views,
        // so initViews must already have bound them.
        EventItem.load(getContext(), id, tag, new EventItem.EventLoadListener() {
            @Override
            public void onResult(EventItem e, ApiError er) {

                if (er == null) {
                    // A null result with no error keeps the argument event and the screen hidden,
                    // because populateViews is skipped.
                    if (e != null) {
                        event = e;
                        trackScreen("Event Detail" + " - " + event.name);
                        populateViews();
                    }
                } else {

                    // An error whose code equals the configured outdated code shows the outdated
                    // message; any other error shows a plain error with the server's message.
                    if (er.code.equals(config.apiErrorOutdated)) {
                        showOutdatedMessage(er.message);
                    } else
                        showError(er.message);
                }
            }
        });

    }

    private void populateViews() {

        if (event == null) {
            return;
        }

        // The scroll view and button bar become visible only once populateViews runs with an
        // event.
        scrollView.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);

        nameLabel.setText(event.name);

        // The label uses the same null-or-empty test as viewLocationAction, so the button text
        // always matches what a tap does.
        if (event.registerUrl == null || event.registerUrl.equals(""))
            actionButton.setText(R.string.view_location);
        else
            actionButton.setText(R.string.register);

        if (event.price.equals(""))
            priceLabel.setText("-");
        else
            priceLabel.setText(event.price);

        durationLabel.setText(String.format(Locale.getDefault(), "%s - %s", event.startTime, event.endTime));

        // Without a location name the label falls back to the coordinates, shown as "latitude,
        // longitude".
        if (event.locationName == null || event.locationName.equals(""))
            locationLabel.setText(String.format(Locale.getDefault(), "%s, %s", event.latitude, event.longitude));
        else
            locationLabel.setText(event.locationName);

        // Both dates are parsed as yyyy-MM-dd, and the label form depends on how they differ. The
        // same day shows one "MMM dd, yyyy" date, the same month shows "dd - dd MMM yyyy", and
        // otherwise the label is "dd MMM - dd MMM yyyy" with the start year.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            java.util.Date start = sdf.parse(event.startDate);
            java.util.Date end = sdf.parse(event.endDate);

            if (event.startDate.equals(event.endDate)) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                dateLabel.setText(dateFormat.format(start));
            } else if (DateFormat.format("MM", start).equals(DateFormat.format("MM", end))) {

                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                dateLabel.setText(String.format(Locale.getDefault(), "%s - %s", DateFormat.format("dd", start), dateFormat.format(end)));
            } else {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
                dateLabel.setText(String.format(Locale.getDefault(), "%s - %s %s", dateFormat.format(start), dateFormat.format(end), DateFormat.format("yyyy", start)));
            }

        } catch (ParseException e) {
            // If either string fails to parse, the raw start and end strings are shown joined by a
            // dash.
            dateLabel.setText(String.format("%s - %s", event.startDate, event.endDate));
            e.printStackTrace();
        }

        // imageView is bound here rather than in initViews, and saveImage reads this field. Saving
        // is only reachable from the long-press listener set below, so the field is set by then.
        imageView = (NetworkImageView) rootView.findViewById(R.id.imgView);
        int screenWidth = DisplayUtils.getScreenWidth(getActivity());
        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        // The height is two thirds of the screen width, a 3:2 box; a 1080-pixel width gives 720.
        params.height = (int) (screenWidth / 1.5f);

        imageView.setLayoutParams(params);

        // Long press is enabled only when allowSavePhoto is exactly 1; confirming the dialog
        // starts the permission check and the save.
        if (config.allowSavePhoto == 1) {
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showConfirm(getString(R.string.save_photo_ask), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestSaveImage();
                        }
                    });
                    // Returning true marks the long press as handled, so no click follows it.
                    return true;
                }
            });
        }

        // Scale type 1 fits the whole image inside the box; any other value crops it to fill the
        // box.
        if (event.imageScaleType == 1)
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        else
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // With an image, the app's shared Volley image loader fetches its URL; without one, the
        // bundled placeholder is shown.
        if (event.image != null) {
            imageView.setImageUrl(event.image.url, MyApplication.getInstance().getImageLoader());
        } else {
            imageView.setImageResource(R.drawable.noimage_3column);
        }

        WebSettings webSettings = webView.getSettings();

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int width;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // deprecated
        }

        // The page wraps the event's HTML detail in @font-face rules naming the app font's Regular
        // and Bold files, the same asset files initViews loads as typefaces.
        String myHtmlString = "<html> <head> <style ='text/css'> @font-face { " +
                "font-family: 'CustomFont'; " +
                "font-weight: normal; " +
                "font-style: normal; " +
                "src: url('" + MyApplication.getInstance().getFontName() + "-Regular.ttf' ); " +
                "} @font-face { " +
                "font-family: 'CustomFont'; " +
                "font-weight: bold; " +
                "font-style: normal; " +
                "src: url('" + MyApplication.getInstance().getFontName() + "-Bold.ttf' ); } body {" +
                "background: white; " +
                "margin: 0px; " +
                "font-family: 'CustomFont'; " +
                "padding-top: 10px; " +
                "line-height: 1.5em; " +
                "font-size: 0.9em;" +
                "} a, a:hover, a:active { " +
                "color: #1E90FF; " +
                "text-decoration: underline;} </style></head><body>" + event.detail + "</body></html>";

        // With the asset folder as the base URL, the relative font file names in the style resolve
        // to files in the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", myHtmlString, "text/html", "utf-8", null);

    }

    //********************* Save image area ***********************//

    private void saveImage() {

        // Until the network image has loaded, the view holds no bitmap to save.
        Bitmap bitmap = ImageSaver.loadedBitmap(imageView);
        if (bitmap == null) {
            showMessage(getString(R.string.photo_cannot_saved));
            return;
        }
        // The thread object is built here on the UI thread, so its activity field and progress
        // dialog are created there.
        Thread t = new SaveImageThread(bitmap);
        t.start();
    }

    /**
     * Writes the bitmap off the UI thread. Every dialog call goes back through runOnUiThread on
     * the activity taken when the thread is created, as the fragment may be detached by then.
     */
    private class SaveImageThread extends Thread {
        private Bitmap bitmap;
        private KProgressHUD progressDialog;
        /**
         * Captured when the thread is constructed; run uses it for the files folder, the content
         * resolver and every post back to the UI thread.
         */
        private final Activity activity = getActivity();

        public SaveImageThread(Bitmap bitmap) {
            this.bitmap = bitmap;
            // The dialog is built in the constructor but shown only from run through
            // runOnUiThread; the user can cancel it.
            progressDialog = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.saving))
                    .setDetailsLabel(getString(R.string.wait_a_sec))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);

        }

        @Override
        public void run() {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.show();
                }
            });

            // The file goes to the app's own external downloads folder under a random 10-character
            // name with a .png suffix.
            File downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String filename = HtmlUtils.randomString(10) + ".png";
            File dest = new File(downloads, filename);

            boolean isOk = false;
            try {
                FileOutputStream out = new FileOutputStream(dest);
                try {
                    // PNG is lossless, so the quality argument of 70 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                    out.flush();
                } finally {
                    // close runs in finally, so the stream is released even when compress or flush
                    // throws.
                    out.close();
                }

                // isOk becomes true once the file is written and closed, before the media store
                // copy is made.
                isOk = true;
                ImageSaver.saveImage(activity.getContentResolver(), bitmap, filename, "");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both branches dismiss the dialog and show a toast on the UI thread; only the message
            // differs.
            if (isOk) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(activity, R.string.photo_was_saved, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(activity, R.string.photo_cannot_saved, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }


    }

    private void requestSaveImage() {
        // Before API 23, permissions are granted at install time, and from API 29 the app's own
        // folder and the media store need none, so the save starts straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImage();
            return;
        }

        // Only API 23 to 28 reach this point. If permission is granted the save runs at once;
        // otherwise the system prompt appears and the save continues in
        // onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            saveImage();
        } else {

            // Request code 9000 must match the check in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 9000) {

            // Only one permission is requested, so only the first result is checked. A denial, or
            // an empty result from a cancelled prompt, leaves the image unsaved.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            }
        }

    }

    @Override
    protected void initViews() {

        // rootView must already be inflated before this call, because every lookup below uses it.
        super.initViews();
        webView = rootView.findViewById(R.id.webViewDetail);
        webView.setBackgroundColor(Color.TRANSPARENT);

        actionButton = (Button) rootView.findViewById(R.id.btnAction);
        // Both typefaces come from asset files named by the app font name plus -Regular.ttf or
        // -Bold.ttf.
        Typeface regular = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        Typeface bold = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");

        actionButton.setTypeface(regular);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewLocationAction(v);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Layer type NONE removes any separate hardware or software layer for the WebView.
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        nameLabel = (TextView) rootView.findViewById(R.id.lblName);
        dateLabel = (TextView) rootView.findViewById(R.id.lblDate);
        priceLabel = (TextView) rootView.findViewById(R.id.lblPrice);
        locationLabel = (TextView) rootView.findViewById(R.id.lblLocation);
        durationLabel = (TextView) rootView.findViewById(R.id.lblDuration);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        buttonLayout = rootView.findViewById(R.id.layoutButton);

        // The title colour comes from the app config instead of the layout.
        nameLabel.setTextColor(config.titleColor);

        locationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationAction(v);
            }
        });


        nameLabel.setTypeface(bold);
        dateLabel.setTypeface(bold);
        durationLabel.setTypeface(regular);
        priceLabel.setTypeface(regular);
        locationLabel.setTypeface(regular);
        ((TextView) rootView.findViewById(R.id.lblNotiMessage)).setTypeface(bold);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must match the one written in onSaveInstanceState; onCreateView later reads the
        // arguments into the same field.
        if (savedInstanceState != null && savedInstanceState.containsKey("Detail01Fragment:DATA")) {
            event = savedInstanceState.getParcelable("Detail01Fragment:DATA");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_event_detail, container, false);
        // The arguments must hold an event under "event"; it stays the current event until the
        // load result replaces it.
        event = getArguments().getParcelable("event");

        // initViews must run before loadEvent, because the load callback fills the views it binds.
        initViews();

        loadEvent();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume with the current event, which is either the argument copy or
        // the loaded one, never null.
        trackScreen("Event Detail" + " - " + event.name);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whichever event is current, which is the loaded one once a load has succeeded.
        outState.putParcelable("Detail01Fragment:DATA", event);
    }

    public void openLocationAction(View view) {
        // The maps URL asks for directions (daddr) to the event's latitude and longitude.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://maps.google.com/maps?f=d&daddr=" + event.latitude + "," + event.longitude
        ));
        startActivity(intent);
    }

    public void viewLocationAction(View view) {

        if (event.registerUrl == null || event.registerUrl.equals("")) {
            openLocationAction(view);
        } else {
            // Any exception while parsing or opening the register URL, such as no app being able
            // to handle it, shows a short message instead.
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(event.registerUrl));
                startActivity(intent);

            } catch (Exception ex) {
                showMessage("Register website is not available!");
                ex.printStackTrace();
            }
        }
    }

}
