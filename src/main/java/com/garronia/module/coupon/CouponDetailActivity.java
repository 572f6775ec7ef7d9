/*
 * Shows one coupon fetched by the id passed in "ref_id". Unless isRestored is set, onCreate titles
 * the screen and requests the coupon through Coupon.load. The callback either routes an error,
 * with session errors going to handleSessionError and others to showError, or hides loading and
 * fills the name, code, expiry, plain-text detail and, when present, the network image.
 */
package com.garronia.module.coupon;

import android.os.Bundle;
import android.widget.TextView;

import co.app.util.common.HtmlUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.Coupon;
import com.garronia.single_theme.AbstractActivity;

/** The coupon named by "ref_id" (its uuid, from a notification): image, name, code, expiry, detail. */
public class CouponDetailActivity extends AbstractActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        // When isRestored is set, both the title and the coupon request are skipped.
        if (isRestored) {
            return;
        }
        setTitleText(getString(R.string.coupon));
        Coupon.load(this, getIntent().getStringExtra("ref_id"), tag, new Coupon.CouponCallback() {
            @Override
            public void onResult(Coupon coupon, ApiError error) {
                if (error != null) {
                    // The error's code is compared with equals, so an error is expected to carry a
                    // code; a match with the configured session error code goes to the session
                    // handler.
                    if (error.code.equals(config.sessionErrorCode)) {
                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                    return;
                }
                // The views are filled only when error is null, and the coupon is then used
                // without a null check.
                hideLoading();
                ((TextView) findViewById(R.id.lblName)).setText(coupon.name);
                ((TextView) findViewById(R.id.lblCode)).setText(coupon.code);
                ((TextView) findViewById(R.id.lblDate)).setText(getString(R.string.expired_date_field) + ": " + coupon.expiredDate);
                ((TextView) findViewById(R.id.lblDetail)).setText(HtmlUtils.stripHtml(coupon.detail));
                // Without an image, the NetworkImageView keeps whatever the layout gives it.
                if (coupon.image != null) {
                    ((NetworkImageView) findViewById(R.id.imgView)).setImageUrl(coupon.image.url, MyApplication.getInstance().getImageLoader());
                }
            }
        });
    }
}
