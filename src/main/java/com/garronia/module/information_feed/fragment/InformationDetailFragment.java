/*
 * Shows one feed item in detail: its name, an image gallery with a page indicator, and its body,
 * either as styled HTML in a web view or as plain text. onCreateView reads the item from the
 * fragment arguments, initViews finds the views and sets up fonts, sizes and touch handling, and
 * loadInformation fetches the full item by uuid or numeric id. A successful callback replaces info
 * and calls bindInformation to fill the views. The current item is also written to the saved state
 * under a fixed key.
 */
package com.garronia.module.information_feed.fragment;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.app.util.common.DisplayUtils;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.base.BaseFragment;
import com.garronia.pager.ProductListPagerAdapter;
import com.garronia.model.ApiError;
import com.garronia.model.FeedItem;
import com.garronia.view.ContentWebView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class InformationDetailFragment extends BaseFragment {
    /**
     * Sent with the detail request.
     */
    protected String tag = InformationDetailFragment.class.getSimpleName();
    private TextView nameView,descriptionView;
    private ContentWebView webView;
    private ScrollView scrollView;
    ViewPager imagePager;
    LinearLayout galleryContainer;
    PageIndicator indicator;
    /**
     * Last touch-down and touch-up positions on the gallery pager, recorded by its touch listener.
     */
    Point touchDownPoint = new Point();
    Point touchUpPoint = new Point();
    private FeedItem info;
    private ProductListPagerAdapter imageAdapter;

    /**
     * Fetches the full item with the key the API version expects, then binds it or reports the
     * error through the base fragment.
     */
    private void loadInformation() {
        String uuid = info.uuid;
        // Older API versions identify items by numeric id
        if( config.apiVersion < 6 ){
            uuid = String.valueOf( info.id );
        }
        Log.i("TAG_DEBUG","INFO UUID: " + uuid );
        FeedItem.loadInformation(getContext(), uuid, tag, new FeedItem.InformationDetailCallback() {
            @Override
            public void onComplete(FeedItem data, ApiError error) {
                if (error == null) {
                    // The server result replaces the partial item from the arguments. A null
                    // result keeps the argument item and leaves the page hidden.
                    if ( data != null ) {
                        info = data;
                        trackScreen("Info Detail - " + info.name);
                        bindInformation();
                    }
                } else {
                    // A session error goes to the session handler; any other error is shown as a
                    // message.
                    if( error.code.equals(config.sessionErrorCode)) {
                        handleSessionError(error.message);
                    }
                    else {
                        showError(error.message);
                    }
                }
            }
        });
    }

    /**
     * Fills every view from info and makes the scroll view visible; loadInformation calls it once
     * the server item arrives.
     */
    private void bindInformation() {
        if( info == null ) {
            return;
        }
        scrollView.setVisibility( View.VISIBLE );
        // With no image list, the gallery pager gets no adapter and stays empty.
        if (info != null && info.images != null) {
            imageAdapter = new ProductListPagerAdapter(getChildFragmentManager(), getActivity(), info.images);
            imagePager.setAdapter(imageAdapter);
        }
        nameView.setText(info.name);
        // The same flag chooses which of webView and descriptionView initViews made visible, so
        // the branch taken here fills the visible one.
        if( MyApplication.getInstance().enableHtmlDetail ) {
            WebSettings settings = webView.getSettings();
            float density = getResources().getDisplayMetrics().density;
            Display display = getActivity().getWindowManager().getDefaultDisplay();

            int deviceW;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size  = new Point();
                display.getSize(size);
                deviceW = size.x;
            } else {
                deviceW = display.getWidth();
            }

            // Both font-face rules share one family name with normal and bold weights, so bold
            // markup inside info.detail uses the bold font file; links are drawn blue and
            // underlined.
            String html = "<html>"
                    + " <head>"
                    + " <style ='text/css'> " + "@font-face { font-family: 'CustomFont'; font-weight: normal; font-style: normal; src: url('" + MyApplication.getInstance().getFontName() + "-Regular.ttf' ); } " +
                    (

                            "@font-face { font-family: 'CustomFont'; font-weight: bold; font-style: normal; src: url('" + MyApplication.getInstance().getFontName() + "-Bold.ttf' ); } " +

                                    "body {background: white; margin: 0px; font-family: 'CustomFont'; padding-top: 10px; line-height: 1.5em; font-size: 0.9em;}") +


                    " a, a:hover, a:active { color: #1E90FF; text-decoration: underline;}"

                    + " </style></head>"
                    + "<body>"
                    + info.detail
                    +
                    "</body></html>";
            // The asset base URL makes the relative font paths in the style block load from the
            // app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        }
        else {
            // In the plain-text path the detail string is set as it is.
            descriptionView.setText(info.detail);
        }
        // The indicator is attached after the adapter, so it can read the page count; without
        // images the pager has no adapter and gets no indicator.
        if (imagePager.getAdapter() != null) {
            indicator.setViewPager(imagePager);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        webView = (ContentWebView) rootView.findViewById(R.id.webViewDetail);
        // A transparent background lets the layout behind show through the web view.
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        imagePager = (ViewPager) rootView.findViewById(R.id.galleryPager);
        galleryContainer = (LinearLayout) rootView.findViewById(R.id.galleryContainer);

        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        ViewGroup.LayoutParams layoutParams = galleryContainer.getLayoutParams();
        // The gallery is three quarters as high as the screen is wide divided by two, i.e. width /
        // 1.5: a 1080-pixel-wide screen gives a 720-pixel gallery.
        layoutParams.height = (int) (screenWidth / 1.5f);
        galleryContainer.setLayoutParams(layoutParams);

        indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        imagePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch asks the gallery's parent not to intercept, so horizontal swipes
                // reach the gallery; returning false lets the pager still handle the event.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if( motionEvent.getAction() == MotionEvent.ACTION_DOWN ){
                    touchDownPoint = new Point((int)motionEvent.getX(),(int)motionEvent.getY());
                }
                else if( motionEvent.getAction() == MotionEvent.ACTION_UP ){
                    touchUpPoint = new Point((int)motionEvent.getX(),(int)motionEvent.getY());
                }

                return false;
            }
        });

        nameView = (TextView) rootView.findViewById(R.id.lblName);
        descriptionView = (TextView) rootView.findViewById(R.id.lblDescription);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        nameView.setTypeface(boldFont);
        descriptionView.setTypeface( regularFont );

        scrollView.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch on the scroll view lets the gallery's parent intercept again, undoing
                // what the gallery listener asked for.
                rootView.findViewById(R.id.galleryPager).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        } );

        nameView.setTextColor( config.titleColor );
        descriptionView.setTextColor( config.secondaryTextColor );
        // Chosen once per created view; bindInformation checks the same flag to decide which view
        // to fill.
        if( MyApplication.getInstance().enableHtmlDetail ) {
            webView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);
        }
        else {
            webView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores info saved by onSaveInstanceState; onCreateView later reads info from the
        // arguments, replacing this value.
        if( savedInstanceState != null ) {
            if( savedInstanceState.containsKey("Detail01Fragment:DATA") ) {
                info = savedInstanceState.getParcelable("Detail01Fragment:DATA" );
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_information_detail, container, false);
        // The arguments must hold the "information" item; DetailPagingAdapter sets it for each
        // page.
        info = getArguments().getParcelable("information");
        initViews();
        // The item is fetched every time the view is created, so a page rebuilt by the state pager
        // adapter loads again from the server.
        loadInformation();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // info comes from the arguments or the loaded item, never null.
        trackScreen("Info Detail - " + info.name);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putParcelable("Detail01Fragment:DATA", info);

    }
}
