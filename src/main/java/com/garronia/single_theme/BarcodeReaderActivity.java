/*
 * Scans one barcode with the camera and returns its text to the caller as the "content" extra with
 * RESULT_OK, then finishes. onCreate shows the layout and, unless isRestored is set, checks the
 * camera permission; the scanner starts either at once or after the permission answer. The scanner
 * is set up only in initBarcodeScanner, so barcodeView stays null until then, and onResume,
 * onPause and onKeyDown skip it while it is null. scannedContent is shared between onResume, which
 * clears it, and the decode callback, which compares against it.
 */
package com.garronia.single_theme;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;

import java.util.List;

public class BarcodeReaderActivity extends AbstractActivity {

	/**
	 * Last text passed back; compared in barcodeResult so a read of the same text returns before a
	 * second setResult and finish.
	 */
	private String scannedContent;

	private DecoratedBarcodeView barcodeView;
	/**
	 * Receives results from decodeContinuous, which keeps decoding frames until paused.
	 */
	private BarcodeCallback barcodeCallback = new BarcodeCallback() {
		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {
		}

		@Override
		public void barcodeResult(BarcodeResult result) {
			// Reads with null text are ignored and decoding goes on.
			if (result.getText() != null) {
				// Ignore repeated reads of the same content
				if (result.getText().equals(scannedContent)) {
					return;
				}
				scannedContent = result.getText();
				Log.i("TAG_DEBUG", "BARCODE READ IS: " + scannedContent);

				Intent data = new Intent();
				data.putExtra("content", scannedContent);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	};

	@Override
	protected void initViews() {
		super.initViews();
	}

	private void initBarcodeScanner() {
		// The view must be found before decoding and the font change; the layout comes from
		// setContentView in onCreate, which runs first.
		barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
		barcodeView.decodeContinuous(barcodeCallback);

		MyApplication application = MyApplication.getInstance();

		// The asset name is the application's font name plus "-Bold.ttf", so a font name "<name>"
		// loads "<name>-Bold.ttf" from assets.
		Typeface font = Typeface.createFromAsset(getAssets(), (application.getFontName() + "-Bold" + ".ttf"));
		TextView statusLabel = (TextView) barcodeView.findViewById(R.id.zxing_status_view);
		statusLabel.setTypeface(font);

		// Starts the camera; onResume only resumes once barcodeView has been assigned here.
		barcodeView.resume();
	}

	private void checkCameraPermission() {
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Request code 9002 is matched in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA}, 9002);
		} else {
			initBarcodeScanner();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info_scanner01);

		tag = BarcodeReaderActivity.class.getSimpleName();
		// The launching intent must carry extras with "layout_name"; it is read before the
		// isRestored return.
		layoutName = getIntent().getExtras().getString("layout_name");

		if (isRestored)
			return;

		initViews();

		checkCameraPermission();

		Log.i("TAG_DEBUG", "LAYOUT NAME: " + layoutName);
		setTitleText(layoutName);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (barcodeView != null) {
			// The scanner view gets the key first; the default handling runs only if it does not
			// consume it.
			return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (barcodeView != null) {
			barcodeView.pause();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Answers the request from checkCameraPermission, matched by the same code 9002.
		if (requestCode == 9002) {

			initBarcodeScanner();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		scannedContent = "";
		if (barcodeView != null) {
			barcodeView.resume();
		}
	}
}
