package com.garronia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that shows an item's HTML detail (loaded by the screens with loadDataWithBaseURL).
 */
public class ContentWebView extends WebView {

    /**
     * Only the attribute-set constructor exists, so the view is made by inflating a layout.
     */
    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
