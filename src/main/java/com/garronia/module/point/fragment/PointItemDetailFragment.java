/*
 * Shows one point-redemption item and lets a member redeem it or save its picture. onCreateView
 * takes the item from the arguments and binds views in initViews; loadItem then fetches fuller
 * details, and populateViews fills the labels, image and HTML body. Redeeming goes from the button
 * through clickAction, an optional barcode scan returned in onActivityResult, and redeemWithCode,
 * which updates the shared member on success. Saving the picture goes from a long press through a
 * permission check to saveImage and a background SaveImageThread.
 */
package com.garronia.module.point.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.TypedValue;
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

import androidx.core.content.ContextCompat;

import co.app.util.common.DisplayUtils;
import co.app.util.common.HtmlUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.base.BaseFragment;
import com.garronia.common.ModuleLocator;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.helper.ImageSaver;
import com.garronia.model.Member;
import com.garronia.model.ApiData;
import com.garronia.model.ApiError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garronia.module.member.Member01Activity;
import com.garronia.module.point.PointHistoryActivity;
import com.garronia.single_theme.BarcodeReaderActivity;
import com.garronia.view.ContentWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PointItemDetailFragment extends BaseFragment {
    protected String logTag = PointItemDetailFragment.class.getSimpleName();
    private ContentWebView webView;
    private Button actionButton;
    /**
     * Starts as the argument item and is replaced by the server copy in loadItem; it is saved and
     * restored across recreation under Detail01Fragment:DATA.
     */
    private ApiData item;
    private TextView nameLabel, dateLabel, pointLabel;
    private NetworkImageView imageView;
    private ScrollView scrollView;
    private View buttonLayout;

    /**
     * Fetches the item's details by its key, or by its numeric id when the configured API version
     * is below 6.
     */
    private void loadItem() {
        String itemId = item.key;
        if (config.apiVersion < 6) {
            itemId = String.valueOf(item.id);
        }

        ApiData.fetchDetail(getContext(), itemId, logTag, new ApiData.RedeemItemCallback() {
            @Override
            public void onComplete(ApiData data, ApiError error) {
                if (error == null) {
                    // A successful call with null data keeps the item from the arguments, and the
                    // views stay unfilled.
                    if (data != null) {
                        item = data;
                        trackScreen("Point Redemption Item Detail - " + item.name);
                        populateViews();
                    }
                } else {
                    // A session error goes to handleSessionError and any other error is only
                    // shown; in both cases populateViews is not called.
                    if (error.code.equals(config.sessionErrorCode)
                    ) {
                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                }
            }
        });
    }

    /**
     * Fills the views from item; it runs only from a successful fetch, which is why the scroll
     * view and button row are made visible here.
     */
    private void populateViews() {
        if (item == null) return;

        scrollView.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);

        nameLabel.setText(item.name);
        // The server sends dates as yyyy-MM-dd, and they are shown with an abbreviated month name,
        // two-digit day and four-digit year in the device locale.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        try {
            dateLabel.setText(getString(R.string.expired_date_field) + ": " + displayFormat.format(serverFormat.parse(item.expiredDate)));
        } catch (ParseException e) {
            dateLabel.setText(getString(R.string.expired_date_field) + ": " + item.expiredDate);
            e.printStackTrace();
        }
        // The point value is appended to a fixed "Point: " prefix, not to a string resource.
        pointLabel.setText(String.format(Locale.getDefault(), "Point: " + String.valueOf(item.point)));

        imageView = (NetworkImageView) rootView.findViewById(R.id.imgView);
        int screenWidth = DisplayUtils.getScreenWidth(getActivity());
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Gives the image a 3:2 frame across the screen width; a 1080 px wide screen gives a 720
        // px high image.
        params.height = (int) (screenWidth / 1.5f);
        imageView.setLayoutParams(params);

        // The long press that offers saving is attached only when the configuration allows saving
        // photos, and its confirmation leads to checkPermissionAndSave.
        if (config.allowSavePhoto == 1) {
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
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

        // Scale mode 1 shows the whole picture inside the frame; any other value fills the frame
        // and crops the overflow.
        if (item.scaleMode == 1)
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        else imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Without an image object, a bundled placeholder is shown instead of a network load.
        if (item.image != null) {
            imageView.setImageUrl(item.image.url, MyApplication.getInstance().getImageLoader());
        } else imageView.setImageResource(R.drawable.noimage_3column);

        WebSettings webSettings = webView.getSettings();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else width = display.getWidth(); // deprecated

        // Wraps the item's HTML detail in a page that declares the app's regular and bold font
        // files by relative name. The asset base URL given to loadDataWithBaseURL makes these
        // resolve to the same asset files that initViews loads into typefaces.
        String html = "<html> <head> <style ='text/css'> @font-face { font-family: 'CustomFont'; font-weight: normal; font-style: normal; src: url('"
                + MyApplication.getInstance().getFontName() + "-Regular.ttf' ); } @font-face { font-family: 'CustomFont'; font-weight: bold; font-style: normal; src: url('"
                + MyApplication.getInstance().getFontName() + "-Bold.ttf' ); } body {" + "background: white; margin: 0px; font-family: 'CustomFont'; padding-top: 10px; line-height: 1.5em; font-size: 0.9em;} a, a:hover, a:active { color: #1E90FF; text-decoration: underline;}"
                + " </style></head><body>" + item.detail + "</body></html>";

        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    /**
     * When ModuleLocator.member is null, Member01Activity is opened instead of redeeming.
     * Otherwise, after confirmation, items that need a scan open the barcode reader with request
     * code 1000, answered in onActivityResult, and other items are redeemed with no code.
     */
    private void clickAction(View v) {
        if (ModuleLocator.member == null) {
            startActivity(new Intent(getContext(), Member01Activity.class));
        } else {
            showConfirm(getString(R.string.redeem_point_confirm_desc), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (item.scanRequired == 1) {
                        Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);
                        intent.putExtra("layout_name", getString(R.string.redeem_point));
                        startActivityForResult(intent, 1000);
                    } else {
                        redeemItem();
                    }
                }
            });
        }
    }

    /**
     * Looks up the views and applies the app font and title color; it needs rootView, so it runs
     * after inflation in onCreateView. The typefaces come from assets named after the
     * application's font name plus -Regular.ttf and -Bold.ttf.
     */
    @Override
    protected void initViews() {
        super.initViews();

        webView = (ContentWebView) rootView.findViewById(R.id.webViewDetail);
        webView.setBackgroundColor(Color.TRANSPARENT);
        actionButton = (Button) rootView.findViewById(R.id.btnAction);

        Typeface regTypeface = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
        actionButton.setTypeface(regTypeface);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction(v);
            }
        });

        actionButton.setText(R.string.redeem_point);

        // Turns off layering for the web view on API 11 and later, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        nameLabel = (TextView) rootView.findViewById(R.id.lblName);
        dateLabel = (TextView) rootView.findViewById(R.id.lblDate);
        pointLabel = (TextView) rootView.findViewById(R.id.lblPoint);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        buttonLayout = (View) rootView.findViewById(R.id.layoutButton);

        nameLabel.setTextColor(config.titleColor);
        nameLabel.setTypeface(boldTypeface);
        pointLabel.setTypeface(regTypeface);
        dateLabel.setTypeface(regTypeface);
    }

    /**
     * Handles the scan result for request 1000. A value starting with http, which also covers
     * https, is parsed as a URI and only its redeem_code query parameter is used; any other text
     * is used whole. A missing parameter yields null and an empty value is skipped, so no
     * redemption happens in either case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = data.getStringExtra("content");
                if (contents.startsWith("http")) {
                    Uri uri = Uri.parse(contents);
                    contents = uri.getQueryParameter("redeem_code");
                }

                if (contents != null && !contents.equals("")) {
                    redeemWithCode(contents);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restores the item saved in onSaveInstanceState, but onCreateView runs later and sets item
     * from the arguments again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("Detail01Fragment:DATA")) {
            item = savedInstanceState.getParcelable("Detail01Fragment:DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_point_item_detail, container, false);
        Bundle args = getArguments();
        // The arguments must hold the point_item set by the pager adapter; the later fetch
        // replaces it with server data.
        item = args.getParcelable("point_item");
        initViews();
        // Called after initViews because the fetch callback fills views that initViews looks up.
        loadItem();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request code 9000 matches the request in checkPermissionAndSave. Only one permission is
     * asked for, so only the first result is checked, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 9000) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; item is the argument or the loaded item, never null.
        trackScreen("Point Redemption Item Detail - " + item.name);
    }

    /**
     * Pairs with onCreate, which reads the same key back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("Detail01Fragment:DATA", item);
    }

    /**
     * Writes a bitmap to a PNG file off the UI thread and shows a progress indicator meanwhile;
     * each UI change is posted to the activity's UI thread because run() executes on this worker
     * thread.
     */
    private class SaveImageThread extends Thread {
        private Bitmap bitmap;
        private KProgressHUD progressHud;
        // Taken on the UI thread: the fragment may be detached by the time run() needs it.
        private final Activity activity = getActivity();

        public SaveImageThread(Bitmap bitmap) {
            this.bitmap = bitmap;
            progressHud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.saving))
                    .setDetailsLabel(getString(R.string.wait_a_sec)).setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f);
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHud.show();
                }
            });

            // The file goes in the app's own external Downloads folder, under a random
            // ten-character name with a .png extension.
            File path = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String filename = HtmlUtils.randomString(10) + ".png";

            File file = new File(path, filename);
            boolean saved = false;
            try {
                FileOutputStream os = new FileOutputStream(file);
                try {
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 70.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, os);
                    os.flush();
                } finally {
                    // The stream is closed in finally, so a failed compress or flush does not
                    // leave it open.
                    os.close();
                }
                // Set once the file is written and closed, before the copy through ImageSaver, so
                // the result toast reports the file write.
                saved = true;

                ImageSaver.saveImage(activity.getContentResolver(), bitmap, filename, "");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both branches dismiss the progress indicator before showing the outcome toast.
            if (saved) {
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

    /**
     * Reached from the confirmation when no runtime check is needed, or from
     * onRequestPermissionsResult once storage permission is granted.
     */
    private void saveImage() {
        // Until a bitmap has loaded, the image view holds no bitmap to save.
        Bitmap bitmap = ImageSaver.loadedBitmap(imageView);
        if (bitmap == null) {
            showMessage(getString(R.string.photo_cannot_saved));
            return;
        }
        SaveImageThread thread = new SaveImageThread(bitmap);
        thread.start();
    }

    private void checkPermissionAndSave() {
        // Below API 23 permissions are granted at install, and from API 29 the app's own folder
        // and the media store need none, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            saveImage();
        else {
            // From API 23 to 28, writing needs the storage permission: an existing grant saves at
            // once, and otherwise the request with code 9000 continues in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                saveImage();
            else requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 9000);
        }
    }

    /**
     * Redeems without a scan by passing an empty code.
     */
    private void redeemItem() {
        redeemWithCode("");
    }

    /**
     * Sends the code with the item's key, always the key, even where loadItem uses the numeric id.
     * On success the returned member replaces ModuleLocator.member and a success dialog is shown.
     * Errors go to the session handler, the redeem-error handler or a plain message, chosen by
     * matching their code against the configuration.
     */
    private void redeemWithCode(String code) {
        Member.redeem(getContext(), code, item.key, logTag, new Member.RedemptionCallback() {
            @Override
            public void onComplete(Member data, int point, ApiError error) {
                if (error == null) {
                    ModuleLocator.member = data;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View successView = inflater.inflate(R.layout.alert_redeem_point_success, null);

                    Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
                    Typeface regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
                    TextView successLabel = (TextView) successView.findViewById(R.id.lblRedeemSuccessLabel);
                    TextView successDescLabel = (TextView) successView.findViewById(R.id.lblRedeemSuccessDesc);
                    successLabel.setTypeface(boldTypeface);
                    successDescLabel.setTypeface(regularTypeface);

                    builder.setView(successView);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getContext(), PointHistoryActivity.class);
                            startActivity(intent);
                        }
                    });

                    // The dialog cannot be cancelled by back or by an outside touch, which leaves
                    // its OK button, which opens the point history, as the way to close it.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // Looked up after show(), since an AlertDialog creates its buttons only when
                    // first shown.
                    Button button = (Button) dialog.findViewById(android.R.id.button1);
                    if (button != null) {
                        Typeface buttonTypeface = Typeface.createFromAsset(getActivity().getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
                        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
                        button.setTypeface(buttonTypeface);
                    }
                } else {
                    if (error.code.equals(config.sessionErrorCode)) {
                        handleSessionError(error.message);
                    } else if (error.code.equals(config.redeemErrorCode)) {
                        handleRedeemError(error.message);
                    } else showMessage(error.message);
                }
            }
        });
    }
}
