/*
 * Shows one product group and lets the user buy or ask about it: it loads the group from the
 * server, then fills a scrolling page with a gallery of every choice's images, a price or price
 * range, a description as HTML or plain text, and a row of tappable choices. onCreateView inflates
 * the layout, takes the group from the arguments, runs initViews and then loadProductGroup; that
 * request's callback runs bindProductGroup, which in turn runs buildChoices and updateCartButtons.
 * selectedChoice is the shared state between a choice tap, updateCartButtons and the add-to-cart
 * listener. Server member results are written into static fields on MyApplication and
 * ModuleLocator, and updateCartButtons reads the cart back from there.
 */
package com.garronia.module.product_group.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import co.app.util.common.DisplayUtils;

import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexboxLayout;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.base.BaseFragment;
import com.garronia.common.ModuleLocator;
import com.garronia.pager.ProductListPagerAdapter;
import com.garronia.model.ApiError;
import com.garronia.model.CartItem2;
import com.garronia.model.ConfigInfo;
import com.garronia.model.ContentTag;
import com.garronia.model.Discount;
import com.garronia.model.Gallery;
import com.garronia.model.Member;
import com.garronia.model.Product2;
import com.garronia.model.ProductGroup;
import com.garronia.model.Promotion;
import com.garronia.module.product_group.item.ProductGroupItemView;
import com.garronia.view.BannerView;
import com.garronia.view.ContentWebView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * rootView, config, trackEvent, trackScreen and the message, alert and error helpers are not
 * declared here and come from BaseFragment or its ancestors.
 */
public class ProductGroupDetailFragment extends BaseFragment {

    /**
     * Comes from the arguments in onCreateView, is replaced by the server's copy in
     * loadProductGroup, and is saved under the "Detail01Fragment:DATA" key in onSaveInstanceState.
     */
    private ProductGroup productGroup;
    /**
     * Stays null until a choice view reports a selection; while it is null and stockControl is 1,
     * updateCartButtons keeps both add buttons disabled.
     */
    private Product2 selectedChoice;
    /**
     * Created only when at least one choice has gallery images, so the pager can be left without
     * an adapter.
     */
    private ProductListPagerAdapter pagerAdapter;

    private LinearLayout galleryContainer;
    private View priceLayout;
    private TextView nameLabel;
    private TextView priceLabel;
    private TextView descriptionLabel;
    private TextView choiceLabel;
    private ContentWebView detailWebView;
    private FlexboxLayout choicesLayout;
    private ScrollView scrollView;
    private BannerView floatingView;
    private View notificationView;
    /**
     * Original background of the second add button, captured in initViews so updateCartButtons can
     * restore it after painting the button grey for the sold-out state.
     */
    private Drawable addToCart2Background;
    private TextView notificationLabel;
    ViewPager galleryPager;
    PageIndicator pageIndicator;

    /**
     * Set by onPhoneClick as "tel:" plus the configured phone, and read by dialPhone, which may
     * run later from the permission result.
     */
    private String phoneUri;
    /**
     * Holds one view per entry of productGroup.items, in the same order; the selection callback
     * walks it to find the gallery page and to reset the other choices.
     */
    private List<ProductGroupItemView> choiceItemViews;

    /**
     * Attached to both add buttons by updateCartButtons only in its enabled branch; it sends the
     * selected product's uuid to the server and, on success, refreshes the shared cart state and
     * gives feedback.
     */
    private View.OnClickListener addToCartListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same condition updateCartButtons uses to disable the buttons: with stockControl 1, a
            // missing choice, stock 0, or stock 2 with quantity 0 all end the click here.
            if(config.stockControl == 1 && (selectedChoice == null || selectedChoice.stock == 0 || (selectedChoice.stock == 2 && selectedChoice.quantity == 0) )){
                return;
            }
            // When stockControl is not 1 the test above never looks at selectedChoice, so this
            // guard stops a click made before any choice is picked.
            if(selectedChoice == null){
                return;
            }
            if(config.listMode == 1){
                trackEvent("ui_action", "add_to_list", selectedChoice.name);
            } else {
                trackEvent("ui_action", "add_to_cart", selectedChoice.name);
            }

            String itemUuid = selectedChoice.productUuid;

            // The callback gets the member, the whole cart list, discounts, promotions, an
            // optional notice, config info and an error, so the local state is rebuilt from the
            // server's answer.
            Member.addProductToCart(getActivity(), "", itemUuid, -1, logTag, new Member.MemberCallback() {
                @Override
                public void onMemberResult(Member member, List<CartItem2> memberCart, List<Discount> discounts, List<Promotion> promotions, String notice, ConfigInfo info, ApiError error) {
                    if(error == null){
                        // The static cart must be replaced before updateCartButtons below, because
                        // that method compares the selected choice against
                        // MyApplication.cartItems.
                        ModuleLocator.member = member;
                        MyApplication.cartItems = memberCart;
                        MyApplication.discounts = discounts;
                        MyApplication.promotions = promotions;
                        MyApplication.configInfo = info;

                        if(ModuleLocator.member != null){
                            floatingView.setCartCount(ModuleLocator.member.cartCount);
                        }
                        // Rechecks the buttons against the new cart, so adding the last available
                        // unit disables them straight away.
                        updateCartButtons();
                        // A server notice takes the place of the sound, the banner and the shake;
                        // only one kind of feedback is shown.
                        if(notice != null){
                            ProductGroupDetailFragment.this.showMessage(notice);
                        } else {
                            // A new player is created for each successful add and released from
                            // its own completion listener once the sound ends.
                            MediaPlayer mp = MediaPlayer.create(ProductGroupDetailFragment.this.getActivity().getApplicationContext(), R.raw.click_sound);
                            mp.start();
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    player.release();
                                }
                            });
                            // Produces text such as "Shirt [Red] " followed by the list or cart
                            // message string, matching the mode used for tracking above.
                            if(ProductGroupDetailFragment.this.config.listMode == 1){
                                ProductGroupDetailFragment.this.notificationLabel.setText(String.format("%s [%s] %s", productGroup.name, selectedChoice.name, getString(R.string.product_was_add_to_list)));
                            } else {
                                ProductGroupDetailFragment.this.notificationLabel.setText(String.format("%s [%s] %s", productGroup.name, selectedChoice.name, getString(R.string.product_was_add_to_cart)));
                            }

                            ProductGroupDetailFragment.this.notificationView.setVisibility(View.VISIBLE);

                            // Hides the banner 4000 ms later; if a second add lands within that
                            // time, the first timer still hides the banner at its own deadline.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            ProductGroupDetailFragment.this.notificationView.setVisibility(View.GONE);
                                        }
                                    },
                                    4000);

                            // The floating banner shakes, and its animation is cleared 2000 ms
                            // later so it does not stay applied.
                            Animation shake = AnimationUtils.loadAnimation(ProductGroupDetailFragment.this.getActivity(), R.anim.shake);
                            ProductGroupDetailFragment.this.floatingView.startAnimation(shake);
                            new android.os.Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            ProductGroupDetailFragment.this.floatingView.clearAnimation();
                                        }
                                    },
                                    2000);
                        }

                    } else {
                        // Errors go three ways: the session code to handleSessionError, the cart
                        // code to onMaintenanceError, anything else to a plain message. error.code
                        // must be non-null for these equals calls.
                        if(error.code.equals(config.sessionErrorCode)){
                            handleSessionError(error.message);
                        } else if(error.code.equals(config.cartErrorCode)){
                            onMaintenanceError(error.message);
                        } else {
                            ProductGroupDetailFragment.this.showMessage(error.message);
                        }
                    }
                }
            });

        }
    };

    /**
     * Looks up and styles every view before any data arrives, so loadProductGroup's callback and
     * bindProductGroup find all the fields they use already set; it also picks contact visibility,
     * HTML or plain description, and whether the floating banner exists.
     */
    @Override
    protected void initViews() {
        super.initViews();
        galleryPager = (ViewPager) rootView.findViewById(R.id.galleryPager);
        galleryContainer = rootView.findViewById(R.id.galleryContainer);

        float screenWidth = DisplayUtils.getScreenWidth(getContext());
        ViewGroup.LayoutParams layoutParams = galleryContainer.getLayoutParams();
        // Gives the gallery a 3:2 shape from the screen width; a width of 1080 yields a height of
        // 720.
        layoutParams.height = (int)(screenWidth / 1.5F);
        galleryContainer.setLayoutParams(layoutParams);

        notificationView = rootView.findViewById(R.id.viewNotification);
        choicesLayout = (FlexboxLayout) rootView.findViewById(R.id.viewChoices);
        choicesLayout.setAlignContent(AlignContent.FLEX_START);
        choicesLayout.setAlignItems(AlignItems.FLEX_START);
        notificationLabel = (TextView) rootView.findViewById(R.id.lblNotiMessage);
        pageIndicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
        detailWebView = rootView.findViewById(R.id.webViewDetail);
        detailWebView.setBackgroundColor(Color.TRANSPARENT);
        // Uses the argument copy of the group so the web view has an image and title tag before
        // the server copy replaces it in loadProductGroup.
        if(productGroup != null){
            ContentTag tag = new ContentTag();
            tag.image = productGroup.image;
            tag.title = productGroup.name;
            detailWebView.setTag(tag);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {detailWebView.setLayerType(View.LAYER_TYPE_NONE,null);}

        // Keep the parent from intercepting swipes on the gallery
        galleryPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Records the down and up positions in touchDownPoint and touchUpPoint; returning
                // false leaves the pager to handle the swipe itself.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownPoint = new Point((int)event.getX(), (int)event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP){
                    touchUpPoint = new Point((int)event.getX(), (int)event.getY());
                }
                return false;
            }
        });

        priceLayout = rootView.findViewById(R.id.priceLayout);
        nameLabel = (TextView) rootView.findViewById(R.id.lblName);
        priceLabel = (TextView) rootView.findViewById(R.id.lblPrice);
        descriptionLabel = (TextView) rootView.findViewById(R.id.lblDescription);
        TextView headLabel = (TextView) rootView.findViewById(R.id.lblHeadDescription);
        choiceLabel = (TextView) rootView.findViewById(R.id.lblHeadChoice);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        Button contactButton = (Button) rootView.findViewById(R.id.btnContact);
        Button contactButton2 = (Button) rootView.findViewById(R.id.btnContact2);
        Button addToCartButton = (Button) rootView.findViewById(R.id.btnAddToCart);
        Button addToCartButton2 = (Button) rootView.findViewById(R.id.btnAddToCart2);

        // Font files are the app's font name plus "-Regular.ttf" or "-Bold.ttf" in assets; the
        // contact dialog and the HTML @font-face rules load the same names.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        Typeface typeface_bold = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");

        contactButton.setTypeface(typeface);
        contactButton2.setTypeface(typeface);
        addToCartButton.setTypeface(typeface);
        addToCartButton2.setTypeface(typeface);
        // Captured here, before updateCartButtons can ever change it.
        addToCart2Background = addToCartButton2.getBackground();

        nameLabel.setTypeface(typeface_bold);
        priceLabel.setTypeface(typeface);
        headLabel.setTypeface(typeface_bold);
        choiceLabel.setTypeface(typeface_bold);

        descriptionLabel.setTypeface(typeface);
        notificationLabel.setTypeface(typeface_bold);

        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the scroll view allows interception again, undoing the pager
                // listener's request so the page can scroll vertically.
                rootView.findViewById(R.id.galleryPager).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        nameLabel.setTextColor(config.titleColor);
        priceLabel.setTextColor(config.secondaryTextColor);
        descriptionLabel.setTextColor(config.secondaryTextColor);

        headLabel.setTextColor(config.titleColor);
        choiceLabel.setTextColor(config.titleColor);

        // Only the single contact button is hidden here; bindProductGroup decides which whole
        // button group is visible. The text is set on both buttons only when contact is enabled.
        if(config.contactEnabled == 0){
            contactButton.setVisibility(View.GONE);
        } else {
            contactButton.setVisibility(View.VISIBLE);
            contactButton.setText(config.contactButtonText);
            contactButton2.setText(config.contactButtonText);
        }

        contactButton.setOnClickListener(contactClickListener);
        contactButton2.setOnClickListener(contactClickListener);

        // The same flag decides in bindProductGroup whether the detail goes into the web view or
        // into the label.
        if (MyApplication.getInstance().enableHtmlDetail) {
            detailWebView.setVisibility(View.VISIBLE);
            descriptionLabel.setVisibility(View.GONE);
        } else {
            detailWebView.setVisibility(View.GONE);
            descriptionLabel.setVisibility(View.VISIBLE);
        }

        // The floating banner exists only in cart or list mode; onResume, setUserVisibleHint and
        // the loadMember callback check it for null.
        if (config.cartEnabled == 1 || config.listMode == 1) {
            floatingView = new BannerView(getActivity());
            ViewGroup rootLayout = (ViewGroup) rootView.findViewById(R.id.rootLayout);
            rootLayout.addView(floatingView);
        }
    }


    /**
     * Requests the full group and its choices, replaces productGroup with the result, and hands
     * off to bindProductGroup; errors are shown instead.
     */
    private void loadProductGroup(){

        String uuid = productGroup.uuid;

        // An apiVersion below 6 looks the group up by its numeric id. Otherwise it uses the uuid.
        if(config.apiVersion < 6){
            // For example an id of 42 is sent as "42".
            uuid = String.valueOf(productGroup.id);
        }

        Log.i("TAG_DEBUG", "INFO UUID: "+uuid);

        ProductGroup.fetchProductGroupById(getContext(), uuid, logTag, new ProductGroup.ProductGroupDetailCallback() {
            @Override
            public void onResult(ProductGroup group, List<Product2> itemModels, ApiError error) {
                if(error == null){
                    // The choices arrive apart from the group as itemModels and are stored on it,
                    // because bindProductGroup and buildChoices read them from productGroup.items.
                    productGroup = group;
					
					productGroup.items = itemModels;
					
                    if(productGroup != null) {

                        ContentTag tag = new ContentTag();
                        tag.image = productGroup.image;
                        tag.title = productGroup.name;
                        detailWebView.setTag(tag);

                        trackScreen("Product Group Detail - " + productGroup.name);
                    }

                    bindProductGroup();
                } else {
                    // Unlike the cart callbacks there is no cart-error branch here: anything but a
                    // session error goes to showError.
                    if(error.code.equals(config.sessionErrorCode)){
                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                }
            }
        });
    }

    /**
     * Written by the gallery pager's touch listener on down and up events.
     */
    Point touchDownPoint = new Point();
    Point touchUpPoint = new Point();

    /**
     * Shared by both contact buttons; it builds a dialog whose buttons depend on which contact
     * details the config provides.
     */
    public View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // A detail counts as available only when it is non-null and not empty.
            final boolean emailAvailable = config.email != null && !config.email.equals("");
            final boolean phoneAvailable = config.phone != null && !config.phone.equals("");

            if(!emailAvailable && !phoneAvailable){
                showAlert(getString(R.string.contact_sales_cannot), getString(R.string.try_again_please));
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage("Ask some question about this?");

            // With both details the positive button calls and the neutral one emails; with one
            // detail only that action is offered as the positive button.
            if(emailAvailable && phoneAvailable){
                builder.setPositiveButton(R.string.phone_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onPhoneClick(null);
                    }
                }).setNeutralButton(R.string.send_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onEmailClick(null);
                    }
                });
            } else if(emailAvailable && !phoneAvailable){
                builder.setPositiveButton(R.string.send_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onEmailClick(null);
                    }
                });
            } else if(!emailAvailable && phoneAvailable){
                builder.setPositiveButton(R.string.phone_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onPhoneClick(null);
                    }
                });
            } else {
                return;
            }

            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog dialog = builder.create();
            dialog.show();

            // Each dialog view is looked up after show and checked for null before its text size
            // and font are set.
            TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
            if(messageText != null){
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
                messageText.setTypeface(typeface);
            }


            // button1, button2 and button3 are the platform ids of the positive, negative and
            // neutral dialog buttons.
            Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
            Button negativeButton = (Button) dialog.findViewById(android.R.id.button2);
            Button neutralButton = (Button) dialog.findViewById(android.R.id.button3);

            if(positiveButton != null){
                Typeface bold_typeface = Typeface.createFromAsset(getActivity().getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
                positiveButton.setTypeface(bold_typeface);
            }

            if(negativeButton != null){
                Typeface bold_typeface = Typeface.createFromAsset(getActivity().getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
                negativeButton.setTypeface(bold_typeface);
            }


            if(neutralButton != null){
                Typeface bold_typeface = Typeface.createFromAsset(getActivity().getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
                neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
                neutralButton.setTypeface(bold_typeface);
            }
        }
    };

    /**
     * Fills every part of the page from productGroup, then builds the choices and sets the add
     * buttons; returns early when there is no group.
     */
    private void bindProductGroup(){

        if(productGroup == null){
            return;
        }

        // The scroll view is only made visible once group data is bound.
        scrollView.setVisibility(View.VISIBLE);


        // The carousel joins each choice's gallery in item order; choices with 3, no and 2 images
        // give 5 pages. The selection callback's page index relies on this order.
        List<Gallery> carouselImages = new ArrayList<Gallery>();
        if(productGroup.items != null && productGroup.items.size() > 0) {
            for (Product2 item : productGroup.items) {
                if(item.gallery != null && item.gallery.size() > 0) {
                    carouselImages.addAll(item.gallery);
                }
            }
        }

        // With no images the pager keeps no adapter, and the indicator is not attached to it below.
        if (carouselImages.size() > 0) {
            pagerAdapter = new ProductListPagerAdapter(getChildFragmentManager(), getActivity(), carouselImages);
            galleryPager.setAdapter(pagerAdapter);
        }

        nameLabel.setText(productGroup.name);

        NumberFormat formatter = new DecimalFormat("#,##0.00");

        // Prices come as strings and are parsed every time. An unparseable or null value throws.
        // Equal min and max show one price, otherwise a range. With the pattern "#,##0.00",
        // 1234.5 prints as "1,234.50" and 0.5 prints as "0.50".
        if(Double.parseDouble(productGroup.minPriceRange) == Double.parseDouble(productGroup.maxPriceRange)){
            priceLabel.setText(String.format("%s: %s%s", getString(R.string.price), config.currency
                    , formatter.format(Double.parseDouble(productGroup.minPriceRange))));
        } else {
            // With min "10", max "25.5" and currency "$" this shows the price label followed by ":
            // $10.00 - 25.50".
            priceLabel.setText(String.format("%s: %s%s - %s", getString(R.string.price), config.currency
                    , formatter.format(Double.parseDouble(productGroup.minPriceRange))
                    , formatter.format(Double.parseDouble(productGroup.maxPriceRange))
            ));
        }
        
        if (MyApplication.getInstance().enableHtmlDetail) {
            WebSettings webSettings = detailWebView.getSettings();

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            int width;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
                Point size = new Point();
                display.getSize(size);
                width = size.x;
            }
            else{
                width = display.getWidth();// deprecated
            }

            // The detail is wrapped in a page that declares two 'CustomFont' faces, regular and
            // bold, whose relative urls point at the app's font files.
            String html = "<html> " +
                    "<head> " +
                    "<style ='text/css'> " +
                    "@font-face " +
                    "{ font-family: 'CustomFont'; font-weight: normal; font-style: normal; " +
                    "src: url('" + MyApplication.getInstance().getFontName() + "-Regular.ttf' ); } " +
                    "@font-face " +
                    "{ font-family: 'CustomFont'; font-weight: bold; font-style: normal; " +
                    "src: url('" + MyApplication.getInstance().getFontName() + "-Bold.ttf' ); } " +
                    "body {background: white; margin: 0px; font-family: 'CustomFont'; padding-top: 10px; line-height: 1.5em; font-size: 0.9em} " +
                    "a, a:hover, a:active { color: #1E90FF; text-decoration: underline;} </style></head>" +
                    "<body>" + productGroup.detail + "</body></html>";

            detailWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        } else {
            descriptionLabel.setText(productGroup.detail);
        }

        // The indicator is attached only when an adapter was set above, which means at least one
        // image exists.
        if (galleryPager.getAdapter() != null) {
            pageIndicator.setViewPager(galleryPager);
        }

        // Cart or list mode with contact shows the combined group; cart or list mode alone shows
        // only the add group; contact alone shows only the contact group; otherwise all three are
        // hidden.
        if(config.cartEnabled == 1 || config.listMode == 1){
            if(config.contactEnabled == 1){
                rootView.findViewById(R.id.viewBothButton).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.viewContactButton).setVisibility(View.GONE);
                rootView.findViewById(R.id.viewAddToCartButton).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.viewAddToCartButton).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.viewContactButton).setVisibility(View.GONE);
                rootView.findViewById(R.id.viewBothButton).setVisibility(View.GONE);
            }
        } else {
            if(config.contactEnabled == 1){
                rootView.findViewById(R.id.viewContactButton).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.viewAddToCartButton).setVisibility(View.GONE);
                rootView.findViewById(R.id.viewBothButton).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.viewContactButton).setVisibility(View.GONE);
                rootView.findViewById(R.id.viewAddToCartButton).setVisibility(View.GONE);
                rootView.findViewById(R.id.viewBothButton).setVisibility(View.GONE);
            }
        }

        // buildChoices may select a lone choice; updateCartButtons then runs again here for
        // whatever selectedChoice is at that point.
        buildChoices();
        updateCartButtons();
    }

    /**
     * Creates one view per choice in item order, wires their selection callback, and selects the
     * choice automatically when there is exactly one.
     */
    private void buildChoices(){
        // Old views are removed before the null check, so a group without items leaves the area
        // empty; choiceItemViews keeps its earlier list on that return.
        choicesLayout.removeAllViews();
        if(productGroup == null || productGroup.items == null) return;

        choiceItemViews = new ArrayList<>();

        for(final Product2 item : productGroup.items){

            ProductGroupItemView itemView = new ProductGroupItemView(getContext(), item, new ProductGroupItemView.SelectionListener() {
                @Override
                public void onItemSelected(Product2 item) {
                    selectedChoice = item;

                    NumberFormat formatter = new DecimalFormat("#,##0.00");
                    Log.i("TAG_DEBUG_FORMAT", "PRICE PROMOTION: "+selectedChoice.pricePromotion);
                    // Shows the choice's promotion price; "25" with currency "$" shows "($25.00)"
                    // after the choice label. A null or unparseable price throws here.
                    choiceLabel.setText( getString(R.string.choice) + " (" + config.currency + formatter.format(Double.parseDouble(selectedChoice.pricePromotion)) + ")" );

                    // Gallery index of the selected choice: sum of the gallery sizes of the other choices before it
                    int index = 0;
                    for(ProductGroupItemView itemView : choiceItemViews){
                        if(itemView.getProductGroupItem().uuid.equals(item.uuid)){
                            // With choices A (3 images), B (no gallery) and C, selecting C adds 3
                            // for A and nothing for B, so the pager moves to page 3, C's first
                            // image.
                            galleryPager.setCurrentItem(index);
                        } else {
                            if(itemView.getProductGroupItem().gallery != null)
                                index += itemView.getProductGroupItem().gallery.size();

                            // Every view other than the tapped one is reset to its normal look;
                            // the tapped view is not touched here.
                            itemView.showNormal();
                        }
                    }

                    // The new choice may have a different stock, so the buttons are rechecked.
                    updateCartButtons();
                }
            });

            choiceItemViews.add(itemView);
            choicesLayout.addView(itemView);
        }

        // A lone choice has handleClick called on it, as a tap would, so the user does not have to
        // pick it.
        if(choiceItemViews.size() == 1){
            ProductGroupItemView itemView = choiceItemViews.get(0);
            itemView.handleClick();
        }
    }

    /**
     * Puts both add buttons in one of three states: disabled by the stock rule, disabled because
     * the cart already holds all available quantity, or enabled with list or cart text and the add
     * listener. The buttons are looked up by id on every call.
     */
    private void updateCartButtons() {
        boolean productOutOfStock = false;

        if(config.stockControl == 1 && (
                selectedChoice == null
                        || selectedChoice.stock == 0
                        || (selectedChoice.stock == 2 && selectedChoice.quantity == 0) )){

            ((Button) rootView.findViewById(R.id.btnAddToCart)).setEnabled(false);
            ((Button) rootView.findViewById(R.id.btnAddToCart2)).setEnabled(false);
            ((Button) rootView.findViewById(R.id.btnAddToCart)).setAlpha(0.3F);
            ((Button) rootView.findViewById(R.id.btnAddToCart)).setClickable(false);
            ((Button) rootView.findViewById(R.id.btnAddToCart2)).setAlpha(0.3F);
            ((Button) rootView.findViewById(R.id.btnAddToCart2)).setClickable(false);
            ((Button) rootView.findViewById(R.id.btnAddToCart)).setOnClickListener(null);
            ((Button) rootView.findViewById(R.id.btnAddToCart2)).setOnClickListener(null);
        } else {

            // Disable the buttons when the cart already holds all of the available quantity
            if(MyApplication.cartItems != null && config.stockControl == 1 && selectedChoice.stock == 2){
                // Matches the selected choice's productUuid against each cart line's uuid; with
                // quantity 5 and 5 in the cart the available amount is 0 and the buttons are
                // disabled, with 3 in the cart it is 2 and they stay enabled.
                for(int i=0; i<MyApplication.cartItems.size(); i++){
                    CartItem2 itemToCheck = MyApplication.cartItems.get(i);

                    if(selectedChoice.productUuid.equals(itemToCheck.uuid)){
                        int availableQty = selectedChoice.quantity - itemToCheck.quantity;
                        if(availableQty <= 0){

                            productOutOfStock = true;

                            ((Button) rootView.findViewById(R.id.btnAddToCart)).setEnabled(false);
                            ((Button) rootView.findViewById(R.id.btnAddToCart2)).setEnabled(false);
                            ((Button) rootView.findViewById(R.id.btnAddToCart)).setAlpha(0.3F);
                            ((Button) rootView.findViewById(R.id.btnAddToCart)).setClickable(false);
                            ((Button) rootView.findViewById(R.id.btnAddToCart2)).setAlpha(0.3F);
                            ((Button) rootView.findViewById(R.id.btnAddToCart2)).setClickable(false);
                            ((Button) rootView.findViewById(R.id.btnAddToCart2)).setBackgroundColor(Color.parseColor("#999999"));
                            ((Button) rootView.findViewById(R.id.btnAddToCart)).setOnClickListener(null);
                            ((Button) rootView.findViewById(R.id.btnAddToCart2)).setOnClickListener(null);

                            // The first matching line that uses up the quantity is enough; the
                            // remaining cart lines are not checked.
                            break;
                        }
                    }
                }
            }


            // Reached when the stock rule passed and no cart line used up the quantity, including
            // when the cart is null or stockControl is not 1.
            if(!productOutOfStock){
                ((Button) rootView.findViewById(R.id.btnAddToCart)).setAlpha(1F);
                ((Button) rootView.findViewById(R.id.btnAddToCart)).setClickable(true);
                ((Button) rootView.findViewById(R.id.btnAddToCart2)).setAlpha(1F);
                ((Button) rootView.findViewById(R.id.btnAddToCart2)).setClickable(true);
                ((Button) rootView.findViewById(R.id.btnAddToCart)).setEnabled(true);
                ((Button) rootView.findViewById(R.id.btnAddToCart2)).setEnabled(true);
                // Undoes the grey background of the sold-out state.
                ((Button) rootView.findViewById(R.id.btnAddToCart2)).setBackground(addToCart2Background);

                // List mode relabels the same buttons; the listener attached below is the same in
                // both modes.
                if(config.listMode == 1){
                    ((Button) rootView.findViewById(R.id.btnAddToCart)).setText(R.string.add_to_list);
                    ((Button) rootView.findViewById(R.id.btnAddToCart2)).setText(R.string.add_to_list);
                } else {
                    ((Button) rootView.findViewById(R.id.btnAddToCart)).setText(R.string.add_to_cart);
                    ((Button) rootView.findViewById(R.id.btnAddToCart2)).setText(R.string.add_to_cart);
                }

                ((Button) rootView.findViewById(R.id.btnAddToCart)).setOnClickListener(addToCartListener);
                ((Button) rootView.findViewById(R.id.btnAddToCart2)).setOnClickListener(addToCartListener);
            }

        }

    }

    /**
     * Passed to every server request here; the listeners read it only when clicked or called back,
     * so its place after them does not matter.
     */
    protected String logTag = ProductGroupDetailFragment.class.getSimpleName();

    /**
     * Dials at once when CALL_PHONE is granted, otherwise asks for it with request code 9001,
     * which onRequestPermissionsResult matches to dial afterwards.
     */
    private void checkCallPermission(){
        if( ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){

            // Permission is not granted
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 9001);
        }else {
            dialPhone();
        }
    }

    /**
     * Starts a direct call to phoneUri; it rechecks the permission because it is also reached
     * after a denied request, and both a denial and any exception while starting the call show the
     * same toast.
     */
    private void dialPhone(){
        try {
            trackEvent("ui_action", "product_calling", productGroup.name);

            Intent phoneCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneUri));
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
                return;
            }


            startActivity(phoneCallIntent);
        }catch (Exception e){
            Toast.makeText(getActivity(), "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view argument is not read; the contact dialog calls this with null.
     */
    public void onPhoneClick(View v) {
        phoneUri = "tel:" + config.phone;
        checkCallPermission();
    }

    /**
     * ACTION_SENDTO with a mailto uri opens email apps only, prefilled with a subject and body
     * naming the group, and is shown through a chooser.
     */
    public void onEmailClick(View v) {
        trackEvent("ui_action", "product_group_email", productGroup.name);

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", config.email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Item Name: " + productGroup.name);
        intent.putExtra(Intent.EXTRA_TEXT, "Give me more information about this " + productGroup.name);
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * Restores the saved group, though onCreateView, which runs after onCreate, reads the
     * arguments and replaces this value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null && savedInstanceState.containsKey("Detail01Fragment:DATA")){
            productGroup = savedInstanceState.getParcelable("Detail01Fragment:DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_product_group_detail, container, false);
        // The arguments must hold a parcelable "product_group"; a null group makes
        // loadProductGroup fail on productGroup.uuid.
        productGroup = getArguments().getParcelable("product_group");

        initViews();
        // initViews has to come first because the fetch callback writes into the views; the member
        // request below runs alongside, and either may finish first.
        loadProductGroup();

        Member.loadMember(getContext(), false, logTag, new Member.MemberCallback() {
            @Override
            public void onMemberResult(Member member, List<CartItem2> memberCart, List<Discount> discounts, List<Promotion> promotions, String notice, ConfigInfo info, ApiError error) {
                if(error == null){
                    ModuleLocator.member = member;
                    MyApplication.cartItems = memberCart;
                    MyApplication.discounts = discounts;
                    MyApplication.promotions = promotions;
                    MyApplication.configInfo = info;

                    // Unlike the add-to-cart callback, this one checks floatingView, which is null
                    // outside cart and list mode.
                    if(ModuleLocator.member != null && floatingView != null){
                        floatingView.setCartCount(ModuleLocator.member.cartCount);
                    }

                } else {
                    if(error.code.equals(config.sessionErrorCode)){
                        handleSessionError(error.message);
                    } else if(error.code.equals(config.cartErrorCode)){
                        onMaintenanceError(error.message);
                    } else {
                        showMessage(error.message);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Request code 9001 dials whatever the grant result; dialPhone's own permission check turns a
     * denial into a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 9001:
                dialPhone();
                break;
        }
    }

    /**
     * Refreshes the floating banner when it exists and logs the screen, which needs productGroup
     * to be non-null.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(floatingView != null)
            floatingView.refresh();

        trackScreen("Product Group Detail - " + productGroup.name);
    }

    /**
     * Saves the current group, including any server copy, under the same key onCreate restores
     * from.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("Detail01Fragment:DATA", productGroup);
    }


    /**
     * Refreshes the floating banner whenever the fragment becomes visible to the user, for example
     * as a page in a pager.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            if(floatingView != null)
                floatingView.refresh();
        }
    }

}
