/*
 * Shows the detail of one LocationItem passed as the "location" extra: its image, name, address,
 * telephone and description. Depending on enableHtmlDetail, the description is rendered as HTML in
 * a ContentWebView or as plain text. Tapping the image opens the zoom screen. When
 * config.allowSavePhoto is 1, a long press asks for confirmation, checks the storage permission
 * where needed and saves the loaded bitmap on a worker thread. routeToDestinationAction opens a
 * directions URL for the item's coordinates. onCreate sets location before initViews, which reads
 * its fields throughout.
 */
package com.garronia.module.location;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.app.util.common.DisplayUtils;
import co.app.util.common.HtmlUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.helper.ImageSaver;
import com.garronia.model.ContentTag;
import com.garronia.model.LocationItem;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.ImageZoomActivity;
import com.garronia.view.ContentWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocationDetailActivity extends AbstractActivity {

    private NetworkImageView imageView;
    private ContentWebView webView;
    private LocationItem location;

    /**
     * Writes the bitmap to a PNG in the app's external downloads folder on its own thread. The
     * progress HUD is shown and dismissed through runOnUiThread because this thread may not touch
     * views.
     */
    private class SavePhotoTask extends Thread {

        private Bitmap bitmap;
        private KProgressHUD progressHud;

        public SavePhotoTask(Bitmap bitmap) {
            this.bitmap = bitmap;

            // The HUD is built in the constructor, which runs on the UI thread that calls
            // saveImage.
            progressHud = KProgressHUD.create(LocationDetailActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.saving))
                    .setDetailsLabel(getString(R.string.wait_a_sec))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }

        @Override
        public void run() {

            LocationDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHud.show();
                }
            });

            final MyApplication app = (MyApplication) getApplication();

            File path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // A random ten-character name makes it unlikely that repeated saves overwrite each
            // other.
            String filename = HtmlUtils.randomString(10) + ".png";
            File file = new File(path, filename);

            FileOutputStream fOut = null;
            boolean isSuccess = false;

            try {
                fOut = new FileOutputStream(file);
                try {
                    // PNG is lossless, so compress ignores the quality value 70.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut);
                    fOut.flush();
                } finally {
                    // Closing in finally releases the file even when compress or flush throws.
                    fOut.close(); // do not forget to close the stream
                }

                // Success is recorded once the local file is written and closed, before ImageSaver
                // also stores the image through the content resolver.
                isSuccess = true;

                ImageSaver.saveImage(getContentResolver(), bitmap, filename, "");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both outcomes dismiss the HUD and show a message on the UI thread.
            if (isSuccess) {
                LocationDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHud.dismiss();
                        showMessage(getString(R.string.photo_was_saved));
                    }
                });
            } else {
                LocationDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHud.dismiss();
                        showMessage(getString(R.string.photo_cannot_saved));
                    }
                });

            }
        }
    }

    private void saveImage() {
        // Until the image has loaded as a bitmap there is nothing to save.
        Bitmap b = ImageSaver.loadedBitmap(imageView);
        if (b == null) {
            showMessage(getString(R.string.photo_cannot_saved));
            return;
        }

        // Running on a separate thread keeps the file I/O off the UI thread.
        SavePhotoTask task = new SavePhotoTask(b);
        task.start();
    }

    private void checkPermissionAndSave() {

        // Before Android M, permissions are granted at install, and from Android Q the app's own
        // folder and the MediaStore need none, so no runtime request is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImage();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 9000 is the request code that onRequestPermissionsResult matches, and saving resumes
            // there only after a grant.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9000);
        } else {
            saveImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 9000:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A denied or cancelled request ends with no save and no message.
                    saveImage();

                }
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void initViews() {
        super.initViews();

        TextView txtName = (TextView) findViewById(R.id.lblName);
        TextView txtDescription = (TextView) findViewById(R.id.lblDescription);
        TextView txtContact = (TextView) findViewById(R.id.lblContact);
        TextView lblHeadAddress = (TextView) findViewById(R.id.lblHeadAddress);
        TextView txtAddress = (TextView) findViewById(R.id.lblAddress);
        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);

        scrollView.setBackgroundColor(Color.WHITE);

        Typeface bold = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
        Typeface regular = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");

        txtName.setTypeface(bold);
        txtDescription.setTypeface(regular);
        lblHeadAddress.setTypeface(bold);

        txtContact.setTypeface(regular);
        txtAddress.setTypeface(regular);

        View view = findViewById(R.id.viewImageLayout);
        int imageWidth = DisplayUtils.getScreenWidth(this);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The image area keeps a 3:2 ratio to the screen width; a 1080-pixel-wide screen gives a
        // 720-pixel-tall area.
        params.height = (int) (imageWidth / 1.5f);
        view.setLayoutParams(params);

        Button btn = (Button)findViewById(R.id.btnAction);
        btn.setTypeface(regular);

        webView = (ContentWebView) findViewById(R.id.webViewDetail);
        webView.setBackgroundColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Draws the web view without an offscreen layer; setLayerType exists only from
            // Honeycomb on.
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        // Only one of the web view and the plain text view is shown, matching the branch that
        // fills the description further down.
        if (MyApplication.getInstance().enableHtmlDetail) {
            webView.setVisibility(View.VISIBLE);
            txtDescription.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.GONE);
            txtDescription.setVisibility(View.VISIBLE);
        }

        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        imageView = (NetworkImageView) findViewById(R.id.img);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an image there is no URL to zoom, so the tap is ignored.
                if (location.image == null) return;
                Intent intent = new Intent(v.getContext(), ImageZoomActivity.class);
                intent.putExtra("image_url", location.image.url);
                startActivity(intent);
            }
        });

        if (config.allowSavePhoto == 1) {
            imageView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Saving starts only after the user confirms, and the permission check runs
                    // first.
                    showConfirm(getString(R.string.save_photo_ask), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkPermissionAndSave();
                        }
                    });

                    return true;
                }
            });
        }

        // Scale type 1 shows the whole image inside the area; any other value fills the area and
        // crops the overflow.
        if (location.imageScaleType == 1) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if (location.image == null) {
            // Items without an image show a bundled placeholder instead of a network load.
            imageView.setImageResource(R.drawable.noimage_3column);
        } else {
            imageView.setImageUrl(location.image.url, MyApplication.getInstance().getImageLoader());
        }

        txtName.setTextColor(config.titleColor);
        lblHeadAddress.setTextColor(config.titleColor);

        txtDescription.setTextColor(config.secondaryTextColor);
        txtContact.setTextColor(config.secondaryTextColor);
        txtAddress.setTextColor(config.secondaryTextColor);

        txtName.setText(location.name);
        txtAddress.setText(location.address);

        if (location.telephone == null || location.telephone.equals("")) {
            txtContact.setVisibility(View.GONE);
        } else {
            txtContact.setVisibility(View.VISIBLE);
            // Shown as the telephone label, a colon and the number.
            txtContact.setText(String.format("%s: %s", getString(R.string.telephone), location.telephone));
        }

        // The address text was already set above; a null or empty address hides the row.
        if (location.address == null || location.address.equals("")) {
            txtAddress.setVisibility(View.GONE);
        } else {
            txtAddress.setVisibility(View.VISIBLE);
        }

        if (MyApplication.getInstance().enableHtmlDetail) {
            WebSettings webSettings = webView.getSettings();

            DisplayMetrics metrics = this.getResources().getDisplayMetrics();

            Display display = getWindowManager().getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            String content = "<html> <head> <style ='text/css'> @font-face { font-family: 'CustomFont'; font-weight: normal; font-style: normal; src: url('" + MyApplication.getInstance().getFontName() + "-Regular.ttf' ); } @font-face { font-family: 'CustomFont'; font-weight: bold; font-style: normal; src: url('" + MyApplication.getInstance().getFontName() + "-Bold.ttf' ); } body {background: white; margin: 0px; font-family: 'CustomFont'; padding-top: 10px; line-height: 1.5em; font-size: 0.9em;} a, a:hover, a:active { color: #1E90FF; text-decoration: underline;} </style></head><body>" +
                    location.description +
                    "</body></html>";
            webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
        } else {
            txtDescription.setText(location.description);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_detail);

        tag = LocationDetailActivity.class.getSimpleName();

        if (isRestored) return;

        Bundle extras = getIntent().getExtras();
        location = extras.getParcelable("location");

        initViews();

        setTitleText(getString(R.string.location_detail));

        // The tag carries the image and title for the web view. It is set after initViews, which
        // already reads location fields.
        if (location != null) {
            ContentTag tag = new ContentTag();
            tag.image = location.image;
            tag.title = location.name;
            webView.setTag(tag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (location != null) {
            // The screen is tracked only when an item was passed in.
            trackScreen("Location Detail - " + location.name);
        }
    }

    /**
     * Logs a route event, then opens a Google Maps directions URL with the item as the
     * destination. For example, latitude "1.5" and longitude "2.5" give daddr=1.5,2.5, with the
     * string values inserted unchanged.
     */
    public void routeToDestinationAction(View v) {
        trackEvent("ui_action", "route_to_destination", location.name);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?f=d&daddr=" + location.latitude + "," + location.longitude));
        startActivity(intent);
    }
}
