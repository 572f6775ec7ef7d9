/*
 * Shows one gallery image full screen on black, loading it by URL through the application's shared
 * Volley image loader. When the config allows saving, a long press asks for confirmation, then
 * checkStoragePermission either saves at once or asks for the write permission, and
 * onRequestPermissionsResult starts the save once it is granted. A save runs on a worker thread
 * that writes the loaded bitmap as a PNG into the app's external downloads folder, passes it to
 * ImageSaver.saveImage, and reports the outcome on the UI thread. The item is kept across
 * recreation through the saved instance state.
 */
package com.garronia.base;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Gallery;
import com.garronia.helper.ImageSaver;

import co.app.util.common.HtmlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryImageFullscreenItemFragment extends BaseFragment {

    /**
     * Set by newInstance, not by fragment arguments, and restored in onCreate; it must be non-null
     * before onCreateView, which reads item.image.url.
     */
    public Gallery item;
    private ViewGroup contentView;
    private NetworkImageView imageView;

    /**
     * The gallery is stored on the field, not in arguments, so after recreation it comes back only
     * through onSaveInstanceState and onCreate.
     */
    public static GalleryImageFullscreenItemFragment newInstance(Gallery gallery) {
        GalleryImageFullscreenItemFragment fragment = new GalleryImageFullscreenItemFragment();
        fragment.item = gallery;
        return fragment;
    }

    /**
     * From API 23 to 28 the write permission is checked at runtime; from Android 10 the app's own
     * folder and the MediaStore need none. Request code 9000 must match the
     * check in onRequestPermissionsResult, or a granted request will not start the save.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                this.saveImage();
            } else {
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9000);
            }
        } else {
            this.saveImage();
        }
    }

    private void saveImage() {
        // Only an image that has loaded can be saved; before loading there is no bitmap to save.
        Bitmap bitmap = ImageSaver.loadedBitmap(imageView);
        if (bitmap == null) {
            showMessage(getString(R.string.photo_cannot_saved));
            return;
        }

        SaveImageTask task = new SaveImageTask(bitmap);
        task.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState; when it is absent, item
            // keeps whatever newInstance gave it.
            if (savedInstanceState.containsKey("GalleryImageFullscreenItemFragment:gallery")) {
                this.item = savedInstanceState.getParcelable("GalleryImageFullscreenItemFragment:gallery");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the gallery item layout.
        this.contentView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery_item,
                container, false);

        final RelativeLayout layout = (RelativeLayout) this.contentView.findViewById(R.id.layoutGallery);
        // The layout, image view and black backgrounds together give a letterboxed look, as
        // FIT_CENTER leaves margins when the aspect ratios differ.
        layout.setBackgroundColor(Color.BLACK);
        final ProgressBar progressBar = (ProgressBar) this.contentView.findViewById(R.id.progressBar);

        // An empty click listener still makes the layout clickable, so taps are handled here and
        // do nothing.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        imageView = (NetworkImageView) this.contentView.findViewById(R.id.imgGallery);

        // The progress bar is hidden at once, so no loading indicator shows while the image
        // downloads.
        progressBar.setVisibility(View.GONE);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);

        ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
        imageView.setImageUrl(this.item.image.url, imageLoader);

        // config comes from the base fragment; unless allowSavePhoto is exactly 1, no long-press
        // listener is set and a long press does nothing.
        if (config != null && config.allowSavePhoto == 1) {
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showConfirm(GalleryImageFullscreenItemFragment.this.getString(R.string.save_photo_ask), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GalleryImageFullscreenItemFragment.this.checkStoragePermission();
                        }
                    });

                    // Returning true consumes the long press, so the empty click listener is not
                    // run when the finger lifts.
                    return true;
                }
            });
        }

        return this.contentView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is cancelled; only the first entry is
        // checked, as one permission was asked for. A denial shows nothing.
        if (requestCode == 9000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.saveImage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the same key that onCreate looks for.
        outState.putParcelable("GalleryImageFullscreenItemFragment:gallery", this.item);
    }

    /**
     * A plain Thread started once per confirmed save; nothing stops two saves from running at the
     * same time, and each writes under its own random name.
     */
    private class SaveImageTask extends Thread {
        private Bitmap bitmap;
        // Taken when the task is made, as the fragment may be detached before the task ends.
        private Activity activity;

        private KProgressHUD progressHud;

        public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.activity = getActivity();

            // The HUD is built here, on the thread that creates the task, but is only shown and
            // dismissed on the UI thread from run.
            this.progressHud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(GalleryImageFullscreenItemFragment.this.getString(R.string.saving))
                    .setDetailsLabel(GalleryImageFullscreenItemFragment.this.getString(R.string.wait_a_sec))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }

        @Override
        public void run() {
            // run executes on the worker thread, so every touch of the HUD or a Toast is posted to
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHud.show();
                }
            });

            // The app-specific external folder, which needs no storage permission on any API
            // level.
            final File cacheDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Ten random characters plus ".png"; the same name is reused for the gallery copy.
            final String fileName = HtmlUtils.randomString(10) + ".png";
            final File imageFile = new File(cacheDir, fileName);

            boolean result = false;

            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                try {
                    // PNG is lossless, so the quality value 70 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                    fos.flush();
                } finally {
                    // Closing in finally frees the stream even when compress or flush throws; the
                    // exception then reaches the catch blocks below.
                    fos.close();
                }

                // Success is decided by the file write alone: result is already true before the
                // gallery call runs.
                result = true;

                    /**
                     * add to gallery
                     */
                    ImageSaver.saveImage(
                            activity.getContentResolver(),
                            bitmap,
                            fileName,
                            ""
                    );
            } catch (FileNotFoundException e) {
                // Both catch blocks only log; result stays false and the failure toast is shown.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Either branch dismisses the HUD first, so it never stays on screen after the thread
            // ends.
            if (result) {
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
}
