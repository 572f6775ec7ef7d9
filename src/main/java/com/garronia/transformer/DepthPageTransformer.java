package com.garronia.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager animation: the page moving left slides over; the page coming from the right rises from
 * behind, fading in and growing.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        // Pages more than one width off screen are hidden.
        if (position < -1 || position > 1) {
            view.setAlpha(0f);
        } else if (position <= 0) {
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else {
            view.setAlpha(1 - position);
            // Cancels the pager's own slide so the page stays in place behind.
            view.setTranslationX(view.getWidth() * -position);
            // Shrinks from 1 toward MIN_SCALE. At position 0.5 the scale is 0.75 + 0.25 × 0.5 =
            // 0.875; at 1 it is 0.75.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
