/*
 * Downloads one image from the "image_url" extra and shows it in a zoomable view, with an optional
 * save to the app's downloads folder and through ImageSaver. Loading runs as an AsyncTask:
 * onPreExecute shows the loading state, doInBackground calls downloadBitmap on a worker thread,
 * and onPostExecute either shows the bitmap or finishes. downloadBitmap sets the shared loadFailed
 * flag, which applyBitmap reads to choose between these. Saving goes from savePhotoAction through
 * a confirm dialog to checkStoragePermission, then, possibly after a request with code 9000, to
 * saveImage, which starts SavePhotoThread.
 */
package com.garronia.single_theme;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.garronia.app.R;
import com.garronia.helper.ImageSaver;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import co.app.util.common.HtmlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageZoomActivity extends AbstractActivity {
	private ImageViewTouch imageView;
	/**
	 * True after an IOException or undecodable data; this flag, not a null bitmap, decides the
	 * outcome in applyBitmap.
	 */
	private boolean loadFailed = false;
	private String imageUrl;

	/**
	 * Returns the decoded bitmap, or null on any failure, and records the outcome in loadFailed.
	 */
	private Bitmap downloadBitmap(String imageURL) {
		BufferedInputStream bufferedInputStream = null;
		InputStream inputStream = null;
		Bitmap bitmap = null;

		try {
			URL url = new URL(imageURL);
			URLConnection conn = url.openConnection();
			conn.connect();
			inputStream = conn.getInputStream();
			bufferedInputStream = new BufferedInputStream(inputStream);
			// decodeStream returns null without an IOException for data that is no image; that
			// counts as a failed load.
			bitmap = BitmapFactory.decodeStream(bufferedInputStream);

			bufferedInputStream.close();
			inputStream.close();
			loadFailed = bitmap == null;
		} catch (IOException e) {
			loadFailed = true;
			Log.e("Hub", "Error getting the image from server : " + e.getMessage());
		}
		return bitmap;
	}

	/**
	 * A raw AsyncTask: execute is given a String[], which is passed on as the Object[] params, so
	 * the cast back to String[] in doInBackground holds.
	 */
	public class ImageLoadTask extends AsyncTask {
		protected Bitmap loadBitmap(String... params) {
			String imgUrl = params[0];
			return downloadBitmap(imgUrl);
		}

		protected void applyBitmap(Bitmap bitmap) {
			showLoading(false);

			// A failed load shows an error toast and closes the screen instead of leaving an empty
			// view.
			if (loadFailed) {
				Toast.makeText(ImageZoomActivity.this, R.string.error_cannot_load_image, Toast.LENGTH_LONG).show();
				finish();
			} else {
				imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
			}

		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadBitmap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyBitmap((Bitmap) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoading(true);
		}
	}

	public void closeAction(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content view is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		tag = ImageZoomActivity.class.getSimpleName();

		if (isRestored)
			return;

		imageUrl = getIntent().getExtras().getString("image_url");

		setContentView(R.layout.activity_image_fullscreen);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		imageView = (ImageViewTouch) findViewById(R.id.imageView);

		// A zero allowSavePhoto hides the save button; INVISIBLE keeps its space in the layout.
		boolean photoDownloadAvailable = config.allowSavePhoto != 0;
		if (!photoDownloadAvailable) {
			findViewById(R.id.imgSavePhoto).setVisibility(View.INVISIBLE);
		}

		// The URL is stored as the view's tag and read back as the task's single parameter.
		imageView.setTag(imageUrl);
		new ImageLoadTask().execute(new String[]{imageView.getTag().toString()});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (requestCode == 9000) {
			// A denial or an empty result just skips saving.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				saveImage();

			}
		}
	}

	public void savePhotoAction(View view) {
		showConfirm(getString(R.string.save_photo_ask), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkStoragePermission();
			}
		});

	}

	/**
	 * The HUD is built in the constructor on the calling thread; run works on its own thread and
	 * shows and dismisses the HUD through runOnUiThread.
	 */
	private class SavePhotoThread extends Thread {
		private KProgressHUD progressHud;
		private Bitmap bitmap;

		public SavePhotoThread(Bitmap bitmap) {
			this.bitmap = bitmap;

			progressHud = KProgressHUD.create(ImageZoomActivity.this)
					.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					.setLabel(getString(R.string.saving))
					.setDetailsLabel(getString(R.string.wait_a_sec))
					.setCancellable(true)
					.setAnimationSpeed(2)
					.setDimAmount(0.5f);

		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressHud.show();
				}
			});

			File file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

			// Each save gets a new name of 10 random characters plus ".png", so earlier saves are
			// not overwritten.
			String filename = HtmlUtils.randomString(10) + ".png";

			File destination = new File(file, filename);

			boolean saveSuccess = false;
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(destination);
				try {
					// PNG is lossless, so Android ignores the quality value of 70.
					bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
					out.flush();
				} finally {
					out.close();
				}

				// Success is set once the file is written and closed; the ImageSaver copy comes
				// after this and does not change the message shown.
				saveSuccess = true;

				ImageSaver.saveImage(getContentResolver(), bitmap, filename, "");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (saveSuccess) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressHud.dismiss();
						showMessage(getString(R.string.photo_was_saved));
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressHud.dismiss();
						showMessage(getString(R.string.photo_cannot_saved));
					}
				});
			}
		}
	}

	private void checkStoragePermission() {
		// Below API 23 permissions are granted at install, and from API 29 the app's own folder
		// and the media store need none, so no runtime request is made.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
				&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
			if (ContextCompat.checkSelfPermission(ImageZoomActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(ImageZoomActivity.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9000);
			} else {
				// Permission already held, so saving starts without a request.
				saveImage();
			}
		}
		else {
			saveImage();
		}
	}

	private void saveImage() {
		// The cast holds because applyBitmap set a BitmapDrawable; saving is reachable only after
		// a successful load, since a failed load finishes the activity.
		Bitmap bitmap = ((BitmapDrawable) (imageView.getDrawable())).getBitmap();

		new SavePhotoThread(bitmap).start();
	}

}
