/*
 * Shrinks and fades pages as they leave the centre, and pulls them back toward it.
 */
package com.garronia.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager animation: the pages beside the current one shrink and fade as they slide away.
 */
public class PageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            view.setAlpha(0f);
            return;
        }
        // The scale has a floor of 0.85: position 0.1 scales to 0.9, and position 0.5 scales to
        // 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float margin = view.getWidth() * (1 - scale) / 2;
        view.setTranslationX(position < 0 ? margin : -margin);
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Maps scale 0.85–1 onto alpha 0.5–1, so scale 0.9 gives about 0.67.
        view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
