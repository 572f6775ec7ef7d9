/*
 * Shows the final review before an order is placed: the chosen shipping address, the item count
 * and the payable total, then sends the order once the user confirms. onCreate first checks the
 * shared cart state in MyApplication (checkout, cartItems, discounts and pointSetting) and the
 * "shipping_address" extra. Only then does it call initViews, which reads both. The confirm button
 * runs sendOrderAction and then submitOrder, whose callback either clears the shared cart and
 * opens the success screen with the returned order, or handles the error. Going back asks first,
 * then reopens the address list and finishes this screen.
 */
package com.garronia.module.product_feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.CartItem2;
import com.garronia.model.Discount;
import com.garronia.model.Order;
import com.garronia.model.Member;
import com.garronia.model.ShippingAddress;
import com.garronia.single_theme.AbstractActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConfirmOrderActivity extends AbstractActivity {

    /**
     * Parcelable read from the "shipping_address" extra in onCreate. initViews and submitOrder
     * both dereference it, so neither may run before it is set.
     */
    private ShippingAddress shippingAddress;
    /**
     * Assigned in initViews. Its text is read only when submitOrder runs, not when the screen
     * opens.
     */
    private EditText messageField;

    /**
     * Finishes right after starting the list, so this screen is not left on the back stack beneath
     * it.
     */
    private void openShippingAddressList() {
        Intent intent = new Intent(this, ShippingAddressListActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reached only from the confirm dialog in sendOrderAction. On success the callback resets the
     * shared checkout state before leaving, so later screens find empty lists rather than null
     * ones.
     */
    private void submitOrder() {
        // The code is the default value. For example, with apiVersion 5 an address whose id is 12
        // is sent as "12".
        String shippingValue = shippingAddress.code;

        // settings older than version 6 identify the address by its numeric id
        if (config.apiVersion < 6)
            shippingValue = String.valueOf(shippingAddress.id);

        Member.sendOrder(this, shippingValue, messageField.getText().toString(),
                tag, new Member.OrderCallback() {
            @Override
            public void onResult(Order order, ApiError errorData) {
                if (errorData == null) {
                    // checkout becomes null while the lists become new empty ArrayLists. onCreate
                    // sends a null checkout or an empty cart back to the cart, so reopening this
                    // screen after success redirects there.
                    MyApplication.checkout = null;
                    MyApplication.cartItems = new ArrayList<>();
                    MyApplication.discounts = new ArrayList<>();
                    Intent intent = new Intent(ConfirmOrderActivity.this, OrderSuccessActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                    finish();
                } else {
                    // The session-expired and account-blocked codes come from config and are
                    // tested before the fixed codes, so they win if they ever coincide.
                    if (errorData.code.equals(config.sessionErrorCode)) {
                        handleSessionError(errorData.message);
                    } else if (errorData.code.equals(config.accountBlockedCode)) {
                        onAccountBlocked(errorData.message);
                    } else if (errorData.code.equals("7003") || errorData.code.equals("7004")) {
                        // For codes 7003 or 7004, dismissing the alert opens the cart and finishes
                        // this activity. The last branch only shows the message and keeps this
                        // screen.
                        showAlertWithAction(getString(R.string.order_confirm_failed), errorData.message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(ConfirmOrderActivity.this, ProductCartActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        showAlert(getString(R.string.order_confirm_failed), errorData.message);

                    }
                }
            }
        });
    }

    /**
     * The View argument is ignored; the back button passes null.
     */
    public void backAction(View v) {
        onBackPressed();
    }

    @Override
    protected void initViews() {
        // The view lookups below rely on the layout that onCreate set before it called initViews.
        super.initViews();

        TextView lblDeliveryName = (TextView) findViewById(R.id.lblName);
        TextView lblDeliveryEmail = (TextView) findViewById(R.id.lblEmail);
        TextView lblDeliveryTel =  (TextView) findViewById(R.id.lblTelephone);
        TextView lblDeliveryAddress = (TextView) findViewById(R.id.lblAddress);
        TextView lblTotalPrice = (TextView) findViewById(R.id.lblTotalPrice);
        TextView lblTotalItem = (TextView) findViewById(R.id.lblTotalItem);
        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
        ImageView btnConfirm = (ImageView) findViewById(R.id.btnConfirm);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction(null);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrderAction(null);
            }
        });

        lblDeliveryName.setText(shippingAddress.name);
        lblDeliveryEmail.setText(shippingAddress.email);
        lblDeliveryTel.setText(shippingAddress.telephone);
        lblDeliveryAddress.setText(shippingAddress.address);

        // Both faces are loaded from assets named after the app font; a font name F gives
        // F-Bold.ttf and F-Regular.ttf. Every label below uses bold, and only the message field
        // uses regular.
        Typeface myTypefaceBold = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
        Typeface myTypefaceRegular = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");

        TextView lblTotalItemLabel = (TextView) findViewById(R.id.lblTotalItemLabel);
        TextView lblTotalPriceLabel = (TextView) findViewById(R.id.lblTotalPriceLabel);
        TextView lblMessageLabel = (TextView) findViewById(R.id.lblMessageLabel);
        lblTotalItemLabel.setTypeface(myTypefaceBold);
        lblTotalPriceLabel.setTypeface(myTypefaceBold);
        lblMessageLabel.setTypeface(myTypefaceBold);
        lblTotalItem.setTypeface(myTypefaceBold);
        lblTotalPrice.setTypeface(myTypefaceBold);
        lblDeliveryAddress.setTypeface(myTypefaceBold);
        lblDeliveryName.setTypeface(myTypefaceBold);
        lblDeliveryEmail.setTypeface(myTypefaceBold);
        lblDeliveryTel.setTypeface(myTypefaceBold);

        messageField = (EditText) findViewById(R.id.txtMessage);
        messageField.setTypeface(myTypefaceRegular);

        // Relies on onCreate having checked that checkout and cartItems are present. Each price
        // string is parsed and multiplied by its quantity. For example, "100.00"×2 and "50"×1 give
        // a total of 250 and a totalItem of 3. A price that is not a number makes parseDouble
        // throw.
        int numCartItem = MyApplication.cartItems.size();
        double total = 0;
        int totalItem = 0;

        for (int i = 0; i < numCartItem; i++) {
            CartItem2 cartItem = MyApplication.cartItems.get(i);
            total += Double.parseDouble(cartItem.product.price) * cartItem.quantity;
            totalItem += cartItem.quantity;
        }

        lblTotalItem.setText(String.valueOf(totalItem));

        // Only the first discount whose id equals checkout.discountId is applied. Its amount is
        // added as stored, so its sign decides whether the total falls: an amount of -20 turns 250
        // into 230. With no match the total is unchanged.
        int numDiscount = MyApplication.discounts.size();
        for (int i = 0; i < numDiscount; i++) {
            Discount discount = MyApplication.discounts.get(i);
            if (discount.id == MyApplication.checkout.discountId) {
                total += discount.amount;
                break;
            }
        }

        // Points convert by integer division, which drops any remainder: 250 points at rate 100
        // give 2, so 230 becomes 228. A rate of zero or below, or no used points, leaves this at 0
        // and avoids dividing by zero.
        int pointDiscount = 0;
        if (MyApplication.checkout.usedPoints > 0 && MyApplication.pointSetting.getPointRate() > 0) {
            pointDiscount = MyApplication.checkout.usedPoints / MyApplication.pointSetting.getPointRate();
        }

        // The pattern always prints two decimals and a leading zero below 1, for example 1234.5
        // gives "1,234.50" and 0.5 gives "0.50".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        String strTotalPrice = decimalFormat.format(total - pointDiscount);

        // The currency is put in front with no space, so "$" and 228 give "$228.00".
        lblTotalPrice.setText(String.format("%s%s", config.currency, strTotalPrice));
    }

    @Override
    public void onBackPressed() {
        // The back button, the system back and the home item all end here. The screen is left only
        // through the listener passed to showConfirm.
        showConfirm(getString(R.string.cart_back_to_review_address_ask),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openShippingAddressList();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        // Set before the early returns, so the tag is in place even on a restored instance.
        tag = ConfirmOrderActivity.class.getSimpleName();

        // isRestored is checked before the extras or cart are read; the layout is already set
        // by this point.
        if (isRestored) {
            return;
        }

        Bundle extras = getIntent().getExtras();

        // Checked before the extra is read. Without a checkout, or with an empty cart, the screen
        // goes to the cart and finishes, because initViews would dereference checkout and read the
        // cart.
        if (MyApplication.checkout == null || MyApplication.cartItems == null
                || MyApplication.cartItems.size() <= 0) {
            Intent intent = new Intent(ConfirmOrderActivity.this, ProductCartActivity.class);
            startActivity(intent);
            finish();

            return;
        }

        if (!extras.containsKey("shipping_address")) {
            // The list opens, and this activity finishes, once the alert is dismissed.
            showAlertWithAction(getString(R.string.error_invalid_shipping_address),
                    getString(R.string.error_invalid_shipping_address_desc), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openShippingAddressList();
                        }
                    });
            return;
        }

        // Must be set before initViews, which fills the address labels from it.
        shippingAddress = extras.getParcelable("shipping_address");

        initViews();
        setTitleText(getString(R.string.order_confirm));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle the home (up) button
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        // Returns true for every item, so any menu event is consumed, not only home.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only when the screen is first created.
        trackScreen("Confirm Order - Checkout Cart");
    }

    /**
     * The View argument is unused; the confirm button passes null. Nothing is sent until the
     * dialog listener calls submitOrder.
     */
    public void sendOrderAction(View v) {
        showConfirm(getString(R.string.order_confirm_ask),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitOrder();
                    }
                });
    }
}
