/*
 * Shows one image from a gallery list, with an optional name label in the app's font, scaled to
 * fit or cropped according to a fit mode. A tap opens ItemGalleryActivity with the whole list and
 * the tapped item. When the config allows saving, a long press leads through confirmation and the
 * storage permission check to a worker thread that writes the loaded bitmap as a PNG to the app's
 * downloads folder, passes it to ImageSaver.saveImage, and reports the outcome on the UI thread.
 * The item, the list and the fit mode are kept across recreation through the saved instance state.
 */
package com.garronia.base;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Gallery;
import com.garronia.helper.ImageSaver;
import com.garronia.single_theme.ItemGalleryActivity;

import co.app.util.common.HtmlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryImageItemFragment extends BaseFragment {

    /**
     * Replaced by newInstance; it is cast to ArrayList when it is put into the tap intent and into
     * the saved state, so callers must pass an ArrayList or those casts throw.
     */
    public List<Gallery> items = new ArrayList<Gallery>();
    public Gallery item;
    private NetworkImageView imageView;
    private TextView nameLabel;
    /**
     * 1 selects FIT_CENTER; any other value, such as 0 or 2, selects CENTER_CROP.
     */
    private int fitMode = 1;

    /**
     * Values go into fields, not arguments, so after recreation they come back only from the saved
     * instance state.
     */
    public static GalleryImageItemFragment newInstance(List<Gallery> items, Gallery gallery, int fitMode) {
        GalleryImageItemFragment fragment = new GalleryImageItemFragment();
        fragment.fitMode = fitMode;
        fragment.item = gallery;
        fragment.items = items;

        return fragment;
    }

    /**
     * Saves only an image that has loaded; before that there is nothing to save.
     */
    private void saveImage() {
        Bitmap bitmap = ImageSaver.loadedBitmap(imageView);
        if (bitmap == null) {
            showMessage(getString(R.string.photo_cannot_saved));
            return;
        }

        // One new thread per confirmed save; concurrent saves are not prevented.
        SaveImageTask task = new SaveImageTask(bitmap);
        task.start();
    }

    /**
     * From API 23 to 28 the write permission is checked at runtime; from Android 10 the app's own
     * folder and the MediaStore need none. Request code 9000 must match
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        // Only API 23 to 28 need the runtime check; older levels grant the permission at install
        // and newer ones need none for these targets.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                this.saveImage();
            } else {
                // Asked through the fragment, so the result comes to this fragment's
                // onRequestPermissionsResult.
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9000);
            }
        } else {
            this.saveImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key is checked on its own, so a missing key leaves that field as newInstance set
        // it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("GalleryImageItemFragment:gallery")) {
                this.item = savedInstanceState.getParcelable("GalleryImageItemFragment:gallery");
            }
            if (savedInstanceState.containsKey("GalleryImageItemFragment:galleries")) {
                this.items = savedInstanceState.getParcelableArrayList("GalleryImageItemFragment:galleries");
            }

            if (savedInstanceState.containsKey("GalleryImageItemFragment:fitimage")) {
                this.fitMode = savedInstanceState.getInt("GalleryImageItemFragment:fitimage");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the gallery item layout.
        this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery_item,
                container, false);

        final RelativeLayout layout = (RelativeLayout) this.rootView.findViewById(R.id.layoutGallery);
        final ProgressBar progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped item is sent together with the whole list, under the keys "galleries"
                // and "gallery".
                Intent intent = new Intent(v.getContext(), ItemGalleryActivity.class);
                intent.putParcelableArrayListExtra("galleries", (ArrayList<? extends Parcelable>) GalleryImageItemFragment.this.items);
                intent.putExtra("gallery", GalleryImageItemFragment.this.item);

                startActivity(intent);
            }
        });

        imageView = (NetworkImageView) this.rootView.findViewById(R.id.imgGallery);
        nameLabel = (TextView) this.rootView.findViewById(R.id.lblName);

        // The asset path is the application's font name plus "-Regular.ttf"; a name such as "X"
        // loads "X-Regular.ttf", and a missing asset makes createFromAsset throw.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        this.nameLabel.setTypeface(typeface);

        // TextUtils.isEmpty is true for both null and "", so either hides the label.
        if (TextUtils.isEmpty(this.item.name)) {
            this.nameLabel.setVisibility(View.GONE);
        } else {
            this.nameLabel.setVisibility(View.VISIBLE);
            this.nameLabel.setText(this.item.name);
        }

        // Hidden straight away; the image loads with no visible progress.
        progressBar.setVisibility(View.GONE);
        if (this.fitMode == 1) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Volley's shared loader fetches and caches the image; ImageSaver.loadedBitmap relies on
        // this view having loaded it.
        imageView.setImageUrl(this.item.image.url, MyApplication.getInstance().getImageLoader());

        // With no config, or allowSavePhoto other than 1, a long press does nothing.
        if (config != null && config.allowSavePhoto == 1) {
            layout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showConfirm(GalleryImageItemFragment.this.getString(R.string.save_photo_ask), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GalleryImageItemFragment.this.checkStoragePermission();
                        }
                    });

                    // Consuming the long press keeps the tap handler from also opening the gallery
                    // activity.
                    return true;
                }
            });
        }

        return this.rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read, as a single permission was requested; an empty array
        // means the request was cancelled.
        if (requestCode == 9000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.saveImage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("GalleryImageItemFragment:gallery", this.item);
        // The casts here and in the tap handler hold only when items is an ArrayList.
        outState.putParcelableArrayList("GalleryImageItemFragment:galleries", (ArrayList<? extends Parcelable>) this.items);
        outState.putInt("GalleryImageItemFragment:fitimage", this.fitMode);
    }

    /**
     * Holds its own Activity and HUD so it can report back after the save, off the UI thread.
     */
    private class SaveImageTask extends Thread {
        private Bitmap bitmap;
        // Taken when the task is made, as the fragment may be detached before the task ends.
        private Activity activity;

        private KProgressHUD progressHud;

        public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.activity = getActivity();

            // Cancellable, so the user can dismiss the HUD before the save ends; run still calls
            // dismiss afterwards.
            this.progressHud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(GalleryImageItemFragment.this.getString(R.string.saving))
                    .setDetailsLabel(GalleryImageItemFragment.this.getString(R.string.wait_a_sec))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }

        @Override
        public void run() {
            // The worker thread cannot touch views, so showing the HUD is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHud.show();
                }
            });

            // The app-specific external downloads folder, writable without a permission on every
            // API level.
            final File cacheDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            final String fileName = HtmlUtils.randomString(10) + ".png";
            final File imageFile = new File(cacheDir, fileName);

            boolean result = false;

            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                try {
                    // PNG ignores the quality argument, so 70 has no effect on the file.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                    fos.flush();
                } finally {
                    // The finally block closes the stream whether or not compress and flush
                    // succeed.
                    fos.close();
                }

                // Set as soon as the file is written, so the success toast does not depend on the
                // gallery call that follows.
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
                // On either exception only a stack trace is logged, and result stays false.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both branches dismiss the HUD and then show a long Toast, on the UI thread, using
            // the Activity captured when the task was made.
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
