/*
 * Shows the final review before a quotation is requested: the chosen attention contact, the item
 * count and a total computed from the shared cart, plus a required name field. onCreate checks
 * MyApplication's checkout and cart and the "attention" extra before calling initViews, which
 * reads them all. requestQuotationAction rejects an empty name and asks for confirmation.
 * submitQuotation then sends the attention code and the name. On success the shared cart state is
 * reset and the quotation is passed to the success screen; going back asks first, then reopens the
 * attention list.
 */
package com.garronia.module.product_feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.garronia.model.Member;
import com.garronia.model.QuotationAttention;
import com.garronia.model.QuotationItem;
import com.garronia.single_theme.AbstractActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConfirmRequestQuotationActivity extends AbstractActivity {

    /**
     * Parcelable read from the "attention" extra. initViews and submitQuotation both read it, so
     * it must be set before either runs.
     */
    private QuotationAttention attention;
    /**
     * Assigned in initViews. requestQuotationAction checks it before the dialog, and
     * submitQuotation reads its text again when sending.
     */
    private EditText nameInput;

    /**
     * Finishes right after starting the list, so this screen is not left on the back stack beneath
     * it.
     */
    private void openAttentionList() {
        Intent intent = new Intent(this, QuotationAttentionListActivity.class);
        startActivity(intent);
        finish();
    }

    private void submitQuotation() {
        // The attention is always sent by its code; there is no switch on apiVersion here.
        Member.requestQuotation(this, attention.code, nameInput.getText().toString(), tag,
                new Member.QuotationCallback() {
            @Override
            public void onResult(QuotationItem quotation, ApiError errorData) {
                if (errorData == null) {
                    // Clears the shared state: checkout becomes null and the lists become fresh
                    // empty lists, so reopening this confirmation screen redirects to the cart.
                    MyApplication.checkout = null;
                    MyApplication.cartItems = new ArrayList<>();
                    MyApplication.discounts = new ArrayList<>();
                    Intent intent = new Intent(ConfirmRequestQuotationActivity.this, QuotationSuccessActivity.class);
                    intent.putExtra("quotation", quotation);
                    startActivity(intent);
                    finish();
                } else {
                    if (errorData.code.equals(config.sessionErrorCode)) {
                        handleSessionError(errorData.message);
                    } else if (errorData.code.equals(config.accountBlockedCode)) {
                        onAccountBlocked(errorData.message);
                    } else if (errorData.code.equals("7003") || errorData.code.equals("7004")) {
                        // For codes 7003 or 7004, dismissing the alert opens the cart and finishes
                        // this activity. Unmatched codes fall through to the plain alert below.
                        showAlertWithAction(getString(R.string.quotation_confirm_failed), errorData.message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(ConfirmRequestQuotationActivity.this, ProductCartActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        // Other errors keep the user here.
                        showAlert(getString(R.string.quotation_confirm_failed), errorData.message);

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
        super.initViews();

        // Fonts are loaded from assets named after the app font with the -Regular.ttf and
        // -Bold.ttf suffixes. The name label, the input and the detail use regular; the headings
        // and totals use bold.
        Typeface myTypefaceRegular = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        Typeface myTypefaceBold = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");

        TextView lblNameField = (TextView) findViewById(R.id.lblNameField);
        TextView lblAttentionTo = (TextView) findViewById(R.id.lblAttentionTo);
        TextView lblAttentionDetail = (TextView) findViewById(R.id.lblAttentionDetail);
        TextView lblTotalPrice = (TextView) findViewById(R.id.lblTotalPrice);
        TextView lblTotalItem = (TextView) findViewById(R.id.lblTotalItem);

        // Html.fromHtml with a mode flag exists only from API 24 (N), so older releases use the
        // one-argument form. Both render the label followed by a red asterisk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lblNameField.setText(Html.fromHtml(getString(R.string.quotation_name_field) + " <font color='red'>*</font>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            lblNameField.setText(Html.fromHtml(getString(R.string.quotation_name_field) + " <font color='red'>*</font>"));
        }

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
                requestQuotationAction(null);
            }
        });

        // The name always comes first. Tax ID, address, telephone and email are then appended in
        // that order, each on its own line, and only when non-null and non-empty. For example,
        // name "Acme", taxId "123", no address and telephone "555" give the lines "Acme", "Tax ID:
        // 123" and "555".
        String strAttentionDetail = attention.name;

        if (attention.taxId != null && !attention.taxId.equals(""))
            strAttentionDetail = strAttentionDetail + System.getProperty("line.separator") + "Tax ID: " + attention.taxId;

        if (attention.address != null && !attention.address.equals(""))
            strAttentionDetail = strAttentionDetail + System.getProperty("line.separator") + attention.address;

        if (attention.telephone != null && !attention.telephone.equals(""))
            strAttentionDetail = strAttentionDetail + System.getProperty("line.separator") + attention.telephone;

        if (attention.email != null && !attention.email.equals(""))
            strAttentionDetail = strAttentionDetail + System.getProperty("line.separator") + attention.email;

        lblAttentionDetail.setText(strAttentionDetail);

        nameInput = (EditText) findViewById(R.id.txtName);

        // The total is built as on the order screen: each parsed price times its quantity. For
        // example, "40"×3 gives a total of 120 and a totalItem of 3. A price that is not a number
        // makes parseDouble throw, and the loop relies on onCreate having checked checkout and
        // cartItems.
        int numCartItem = MyApplication.cartItems.size();
        double total = 0;
        int totalItem = 0;

        for (int i = 0; i < numCartItem; i++) {
            CartItem2 cartItem = MyApplication.cartItems.get(i);
            total += Double.parseDouble(cartItem.product.price) * cartItem.quantity;
            totalItem += cartItem.quantity;
        }

        lblTotalItem.setText(String.valueOf(totalItem));

        // Adds only the first discount whose id matches checkout.discountId, with its stored sign:
        // an amount of -10 turns 120 into 110.
        int numDiscount = MyApplication.discounts.size();
        for (int i = 0; i < numDiscount; i++) {
            Discount discount = MyApplication.discounts.get(i);
            if (discount.id == MyApplication.checkout.discountId) {
                total += discount.amount;
                break;
            }
        }

        // Integer division drops the remainder: 150 points at rate 100 give 1, so 110 becomes 109
        // and is shown as the currency followed by "109.00". A rate of zero or below skips the
        // division.
        int pointDiscount = 0;

        if (MyApplication.checkout.usedPoints > 0 && MyApplication.pointSetting.getPointRate() > 0)
            pointDiscount = MyApplication.checkout.usedPoints / MyApplication.pointSetting.getPointRate();

        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        String strTotalPrice = decimalFormat.format(total - pointDiscount);

        lblTotalPrice.setText(String.format("%s%s", config.currency, strTotalPrice));

        // The two field labels looked up inline here are only styled, never given text.
        lblNameField.setTypeface(myTypefaceRegular);
        nameInput.setTypeface(myTypefaceRegular);
        lblAttentionDetail.setTypeface(myTypefaceRegular);
        lblAttentionTo.setTypeface(myTypefaceBold);
        lblTotalItem.setTypeface(myTypefaceBold);
        ((TextView) findViewById(R.id.lblTotalItemField)).setTypeface(myTypefaceBold);
        lblTotalPrice.setTypeface(myTypefaceBold);
        ((TextView) findViewById(R.id.lblTotalPriceField)).setTypeface(myTypefaceBold);

    }

    @Override
    public void onBackPressed() {
        // The back button, the system back and the home item all end here. The screen is left only
        // through the listener given to showConfirm.
        showConfirm(getString(R.string.cart_back_to_review_attention_ask),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAttentionList();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_quotation);
        // Set before the early returns, so the tag is in place even on a restored instance.
        tag = ConfirmRequestQuotationActivity.class.getSimpleName();

        if (isRestored) {
            return;
        }

        Bundle extras = getIntent().getExtras();

        // Redirects to the cart and finishes when there is no checkout or the cart is empty,
        // before initViews could dereference them.
        if (MyApplication.checkout == null || MyApplication.cartItems == null
                || MyApplication.cartItems.size() <= 0) {
            Intent intent = new Intent(ConfirmRequestQuotationActivity.this, ProductCartActivity.class);
            startActivity(intent);
            finish();

            return;
        }

        if (!extras.containsKey("attention")) {
            // The list opens, and this activity finishes, once the alert is dismissed.
            showAlertWithAction(getString(R.string.error_invalid_quotation_attention),
                    getString(R.string.error_invalid_quotation_attention_desc), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openAttentionList();
                        }
                    });
            return;
        }

        // Must be assigned before initViews, which builds the detail text from it.
        attention = extras.getParcelable("attention");

        initViews();
        setTitleText(getString(R.string.quotation_confirm));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle the home (up) button
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        // Consumes every menu item, not only home.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume.
        trackScreen("Confirm requesting a quotation");
    }

    public void requestQuotationAction(View v) {
        // TextUtils.isEmpty is true for null or zero length, so a name made only of spaces passes.
        // The check runs before the dialog, so an empty name never reaches submitQuotation.
        if (TextUtils.isEmpty(nameInput.getText())) {
            showMessage(getString(R.string.quotation_name_required));
            return;
        }
        showConfirm(getString(R.string.quotation_confirm_ask),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitQuotation();
                    }
                });
    }
}
