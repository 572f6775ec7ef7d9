package com.garronia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.common.ModuleLocator;

/**
 * The floating cart badge of the product screens: the member's cart count in a round button; a
 * tap opens the cart (ProductCartActivity). Laid out at the bottom end of a FrameLayout.
 */
public class BannerView extends TextView implements View.OnClickListener {

    /**
     * Named by string and started with setClassName. If that activity is not in the app,
     * startActivity throws ActivityNotFoundException.
     */
    static final String CART_ACTIVITY = "com.garronia.module.product_feed.ProductCartActivity";

    public BannerView(Context context) {
        super(context);
        int size = dp(64);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        // 16dp from the end edge and 72dp from the bottom.
        params.setMargins(0, 0, dp(16), dp(72));
        setLayoutParams(params);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#E53935"));
        setBackground(circle);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        refresh();
    }

    public void setCartCount(int count) {
        // Two lines: the cart label, then the count.
        setText(getContext().getString(R.string.cart) + "\n" + count);
    }

    /** Shows the signed-in member's current cart count (0 when signed out). */
    public void refresh() {
        // Only called from the constructor here, so callers must call it again after the cart
        // changes.
        setCartCount(ModuleLocator.member != null ? ModuleLocator.member.cartCount : 0);
    }

    @Override
    public void onClick(View view) {
        getContext().startActivity(new Intent().setClassName(getContext(), CART_ACTIVITY));
    }

    private int dp(int value) {
        // Truncates to whole pixels; 64dp at density 1.5 gives 96 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
