/*
 * Shows a single product fetched by the uuid in "ref_id". refresh issues the request, and on
 * success showProduct tracks the screen by product name and sizes the image box from the screen
 * width. It then loads the large image or a placeholder, fills the name, formatted price and HTML
 * detail with the configured colours, and finally makes the scroll view visible.
 */
package com.garronia.module.product_feed;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.app.util.common.DisplayUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.Product;
import com.garronia.single_theme.AbstractActivity;

import java.text.DecimalFormat;

/** One product, loaded by its uuid (extra "ref_id"): image, name, price and detail. */
public class Detail01Activity extends AbstractActivity {

    private String refId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // refId is read before the isRestored check, so a restored instance still has the id for a
        // later refresh.
        refId = getIntent().getStringExtra("ref_id");
        if (isRestored) return;
        networkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        setTitleText(getString(R.string.product_detail));
        // The first load goes through refresh with a null view, the same path used to reload
        // later.
        refresh(null);
    }

    @Override
    public void refresh(View view) {
        Product.fetchProductById(this, refId, tag, new Product.ProductCallback() {
            @Override
            public void onResult(Product product, ApiError error) {
                if (error != null) {
                    if (error.code.equals(config.sessionErrorCode)) {
                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                    return;
                }
                hideLoading();
                showProduct(product);
            }
        });
    }

    private void showProduct(Product product) {
        trackScreen("Product Detail - " + product.name);
        NetworkImageView imageView = (NetworkImageView) findViewById(R.id.imgProduct);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The height is the screen width divided by 1.5, a 3:2 box, so a 1080-pixel-wide screen
        // gives 720.
        params.height = (int) (DisplayUtils.getScreenWidth(this) / 1.5f);
        imageView.setLayoutParams(params);
        if (product.image != null) {
            imageView.setImageUrl(product.image.largeUrl, MyApplication.getInstance().getImageLoader());
        } else {
            // Without an image, the placeholder drawable fills the box.
            imageView.setImageResource(R.drawable.noimage_3column);
        }
        TextView nameLabel = (TextView) findViewById(R.id.lblName);
        nameLabel.setText(product.name);
        nameLabel.setTextColor(config.titleColor);
        TextView priceLabel = (TextView) findViewById(R.id.lblPrice);
        // price arrives as a string and is parsed with Double.parseDouble, then formatted with
        // grouping and two decimals, so "1234.5" becomes "1,234.50" after the configured currency.
        priceLabel.setText(String.format("%s: %s%s", getString(R.string.price), config.currency,
                new DecimalFormat("###,###,##0.00").format(Double.parseDouble(product.price))));
        priceLabel.setTextColor(config.secondaryTextColor);
        TextView detailLabel = (TextView) findViewById(R.id.lblDetail);
        detailLabel.setText(Html.fromHtml(product.detail));
        detailLabel.setTextColor(config.secondaryTextColor);
        // The scroll view is revealed only after every field has been filled.
        findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
    }
}
