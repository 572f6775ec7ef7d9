/*
 * Shows one location's photo, name, address, phone and description, with a button that opens map
 * directions and an optional long-press save of the photo. onCreateView takes the location from
 * the fragment arguments and calls initViews. initViews finds the views, sizes the image area and
 * sets listeners, then calls populateViews to fill them, so the location must be set before
 * initViews runs. Saving goes from checkPermissionAndSave to savePhoto, which hands the loaded
 * bitmap to an ImageSaveThread. That thread writes a PNG into the app's downloads folder and
 * passes it to ImageSaver while a progress HUD is shown.
 */
package com.garronia.module.location.fragment;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.app.util.common.DisplayUtils;
import co.app.util.common.HtmlUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.base.BaseFragment;
import com.garronia.helper.ImageSaver;
import com.garronia.model.LocationItem;
import com.garronia.single_theme.ImageZoomActivity;
import com.garronia.view.ContentWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocationDetailFragment extends BaseFragment {

    protected String tag = LocationDetailFragment.class.getSimpleName();

    private LocationItem location;

    private TextView nameView;
    private TextView contactView;
    private TextView addressView;
    private TextView descriptionView;
    private TextView headAddressView;
    private Button routeButton;
    private NetworkImageView photoView;
    private ContentWebView descriptionWebView;

    /**
     * Fills the views found by initViews, so it must run after them. The description goes either
     * into the web view as an HTML page or into the plain text view. The choice follows the same
     * enableHtmlDetail flag that initViews uses to show one of the two.
     */
    private void populateViews() {

        // Without an image, the photo view shows the bundled placeholder drawable instead of
        // loading a URL.
        if (location.image != null) {
            photoView.setImageUrl(location.image.url, MyApplication.getInstance().getImageLoader());
        } else {
            photoView.setImageResource(R.drawable.noimage_3column);
        }

        nameView.setTextColor(config.titleColor);
        headAddressView.setTextColor(config.titleColor);
        descriptionView.setTextColor(config.secondaryTextColor);
        contactView.setTextColor(config.secondaryTextColor);
        addressView.setTextColor(config.secondaryTextColor);

        nameView.setText(location.name);
        addressView.setText(location.address);

        // A null or empty number hides the contact line; otherwise it reads as the localized
        // label, a colon and the number.
        if (location.telephone != null && !location.telephone.equals("")) {
            contactView.setVisibility(View.VISIBLE);
            String telephone = String.format("%s: %s", getString(R.string.telephone), location.telephone);
            contactView.setText(telephone);
        } else {
            contactView.setVisibility(View.GONE);
        }

        // The address text was already set above; this only decides visibility, hiding the view
        // for a null or empty address.
        if (location.address != null && !location.address.equals("")) {
            addressView.setVisibility(View.VISIBLE);
        }
        else {
            addressView.setVisibility(View.GONE);
        }

        if (MyApplication.getInstance().enableHtmlDetail) {
            WebSettings webSettings = descriptionWebView.getSettings();
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            // Wrap the description in a page that uses the app's bundled font
            StringBuilder builder = new StringBuilder();
            builder.append("<html> ");
            builder.append("<head> ");
            builder.append("<style ='text/css'> ");
            builder.append("@font-face { ");
            builder.append("font-family: 'CustomFont'; ");
            builder.append("font-weight: normal; ");
            builder.append("font-style: normal; ");
            // The font URLs are relative, so they resolve against the asset base passed to
            // loadDataWithBaseURL below. Both faces share one family name, so bold text picks the
            // -Bold file and normal text the -Regular file.
            builder.append("src: url('" + MyApplication.getInstance().getFontName() + "-Regular.ttf' ); ");
            builder.append("} ");
            builder.append("@font-face { ");
            builder.append("font-family: 'CustomFont'; ");
            builder.append("font-weight: bold; ");
            builder.append("font-style: normal; ");
            builder.append("src: url('" + MyApplication.getInstance().getFontName() + "-Bold.ttf' ); ");
            builder.append("} ");
            builder.append("body {background: white; margin: 0px; font-family: 'CustomFont'; padding-top: 10px; line-height: 1.5em; font-size: 0.9em;} ");
            builder.append("a, a:hover, a:active { color: #1E90FF; text-decoration: underline;} ");
            builder.append("</style>");
            builder.append("</head>");
            builder.append("<body>");
            // The description is inserted as raw HTML, so any tags it holds render as markup
            // rather than as text.
            builder.append(location.description);
            builder.append("</body>");
            builder.append("</html>");

            String html = builder.toString();
            descriptionWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        } else {
            descriptionView.setText(location.description);
        }
    }

    /**
     * Runs on the UI thread and only starts the save thread, so the file write itself happens off
     * the UI thread.
     */
    private void savePhoto() {

        // Until the image has loaded as a bitmap there is nothing to save.
        Bitmap bitmap = ImageSaver.loadedBitmap(photoView);
        if (bitmap == null) {
            showMessage(getString(R.string.photo_cannot_saved));
            return;
        }

        ImageSaveThread saveThread = new ImageSaveThread(bitmap);
        saveThread.start();
    }

    /**
     * Writes the bitmap off the UI thread; all HUD and message calls are posted back with
     * runOnUiThread. The activity is taken when the thread is made, as the fragment may be
     * detached before the thread ends.
     */
    private class ImageSaveThread extends Thread {

        private Bitmap bitmap;
        private KProgressHUD progressHud;
        /**
         * Captured in the constructor on the calling thread; run uses it for the files folder, the
         * content resolver and every UI post.
         */
        private Activity activity;

        public ImageSaveThread(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.activity = getActivity();

            // Cancellable, so the user can dismiss the spinner; nothing here links that to the
            // thread, which keeps writing.
            this.progressHud = KProgressHUD.create(activity)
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
                    progressHud.show();
                }
            });

            MyApplication app = (MyApplication) activity.getApplication();

            boolean fileSaved = false;
            // getExternalFilesDir is the app-specific folder on external storage, which is why the
            // permission check skips newer Android versions.
            File myDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Random file name of 10 characters
            String fileName = HtmlUtils.randomString(10) + ".png";
            File file = new File(myDir, fileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // The inner finally closes the stream even when compress or flush throws; that
                // IOException then reaches the outer catch with fileSaved still false.
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);

                    out.flush();
                } finally {
                    out.close();
                }
                // Set only once the file is written and closed, so the message below reports on
                // that file copy.
                fileSaved = true;


                // After the private copy, the same bitmap is passed to ImageSaver with the content
                // resolver, the same file name and an empty last argument.
                ImageSaver.saveImage(activity.getContentResolver(), bitmap, fileName, "");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both branches dismiss the HUD first; only the toast text differs.
            if (fileSaved) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHud.dismiss();
                        Toast.makeText(activity, R.string.photo_was_saved, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHud.dismiss();
                        Toast.makeText(activity, R.string.photo_cannot_saved, Toast.LENGTH_LONG).show();
                    }
                });
            }


        }
    }

    private void checkPermissionAndSave() {
        // Below API 23 the permission is granted at install, and from Android Q the app's own
        // folder and the MediaStore need none, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                savePhoto();
        } else {
            // On API 23 to 28, the write permission is checked at runtime. If it is missing, the
            // answer arrives in onRequestPermissionsResult under the same 9000 request code.
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                savePhoto();
            } else {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 9000);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grants) {
        // Only the 9000 code from checkPermissionAndSave is handled. A denial leaves the photo
        // unsaved with no message.
        if (code == 9000) {
            if (grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED) {
                savePhoto();
            }
        }
    }

    @Override
    protected void initViews() {

        // Relies on rootView from onCreateView and on location already being set, since the scale
        // type and populateViews read it.
        super.initViews();

        nameView = (TextView) rootView.findViewById(R.id.lblName);
        descriptionView = (TextView) rootView.findViewById(R.id.lblDescription);
        contactView = (TextView) rootView.findViewById(R.id.lblContact);
        headAddressView = (TextView) rootView.findViewById(R.id.lblHeadAddress);
        addressView = (TextView) rootView.findViewById(R.id.lblAddress);
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        routeButton = (Button) rootView.findViewById(R.id.btnRoute);

        routeButton.setOnClickListener(routeClickListener);
        scrollView.setBackgroundColor(Color.WHITE);

        // Image area height is two thirds of the screen width
        View imageLayout = rootView.findViewById(R.id.viewImageLayout);
        int screenWidth = DisplayUtils.getScreenWidth(getActivity());
        ViewGroup.LayoutParams lp = imageLayout.getLayoutParams();
        // For a 1080-pixel-wide screen this gives 1080 / 1.5 = 720 pixels; the int cast truncates
        // any fraction.
        lp.height = (int) (screenWidth / 1.5f);
        imageLayout.setLayoutParams(lp);

        // The asset name is the app font name plus -Regular.ttf, the same file the HTML
        // description page loads.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        routeButton.setTypeface(typeface);

        descriptionWebView = (ContentWebView) rootView.findViewById(R.id.webViewDetail);
        descriptionWebView.setBackgroundColor(Color.TRANSPARENT);

        // HONEYCOMB is API 11; setLayerType does not exist below it, so the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            descriptionWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        // Exactly one of the two description views is visible, matching the branch populateViews
        // takes.
        if (MyApplication.getInstance().enableHtmlDetail) {
            descriptionWebView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionWebView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.VISIBLE);
        }

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        photoView = (NetworkImageView) rootView.findViewById(R.id.img);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap does nothing when there is no image, since there is no URL to pass to
                // ImageZoomActivity.
                if (location.image == null) return;
                Intent intent = new Intent(v.getContext(), ImageZoomActivity.class);
                intent.putExtra("image_url", location.image.url);
                startActivity(intent);
            }
        });

        // The long-press save is attached only when the config value is exactly 1; any other value
        // leaves long press unhandled.
        if (config.allowSavePhoto == 1) {
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    showConfirm(getString(R.string.save_photo_ask), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkPermissionAndSave();
                        }
                    });

                    // Returning true consumes the long press, so the click listener does not also
                    // open the zoom view.
                    return true;
                }
            });
        }

        // Only the value 1 fits the whole image inside the area; any other value crops it to fill.
        if (location.imageScaleType == 1) {
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        populateViews();
    }

    private View.OnClickListener routeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Logs the route tap with the location name before leaving the app.
            trackEvent("ui_action", "route_to_destination", location.name);

            // Builds a web maps directions address with the destination as latitude,longitude.
            // ACTION_VIEW lets the system choose a maps app or a browser to open it.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" + location.latitude + "," + location.longitude));

            startActivity(intent);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the location saved by onSaveInstanceState. onCreateView then reads the
        // arguments again, so the argument value is the one the views show.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("Detail01Fragment:DATA")) {
            location = savedInstanceState.getParcelable("Detail01Fragment:DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_location_detail, container, false);

        // Requires arguments carrying the "location" key, as the pager adapter in
        // DetailPagingActivity supplies.
        location = getArguments().getParcelable("location");

        initViews();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate checks when restoring.
        outState.putParcelable("Detail01Fragment:DATA", location);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name is the fixed prefix plus the location name, e.g. "Location Detail -
        // Harbour Park".
        trackScreen("Location Detail - " + location.name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
