/*
 * Collects a new shipping address (name, optional email, telephone and address text) and sends it
 * to AddressApi.create after validation and a confirmation dialog. onCreate inflates the layout
 * and calls initViews to bind the four fields and style the labels, then fills the address text
 * and coordinates from intent extras. saveAction checks the fields and asks for confirmation; its
 * callback either returns RESULT_OK and opens ShippingAddressListActivity or routes the error by
 * its code. config.mode decides whether the nav views show and whether leaving the screen asks
 * first.
 */
package com.garronia.module.product_feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.common.util.validation.TextValidator;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.AddressApi;
import com.garronia.model.ShippingAddress;
import com.garronia.single_theme.AbstractActivity;

import java.util.List;

public class AddNewAddressActivity extends AbstractActivity {

    private View separatorView;
    private View navView;

    private EditText nameField;
    private EditText emailField;
    private EditText telephoneField;
    private EditText addressField;

    /**
     * Coordinates arrive only as intent extras and are passed unchanged to AddressApi.create; they
     * stay empty strings when there are no extras or keys, so the call never gets null for them.
     */
    private String latitude = "";
    private String longitude = "";

    /**
     * Click handler taking the tapped View; it routes to onBackPressed so the on-screen back
     * button follows the same rules as the system back key.
     */
    public void backAction(View view) {
        onBackPressed();
    }

    @Override
    protected void initViews() {
        super.initViews();

        TextView lblNameField = (TextView) findViewById(R.id.lblNameField);
        TextView lblEmailField = (TextView) findViewById(R.id.lblEmailField);
        TextView lblTelephoneField = (TextView) findViewById(R.id.lblTelephoneField);
        TextView lblAddressField = (TextView) findViewById(R.id.lblAddressField);

        nameField = (EditText) findViewById(R.id.txtName);
        emailField = (EditText) findViewById(R.id.txtEmail);
        telephoneField = (EditText) findViewById(R.id.txtTelephone);
        addressField = (EditText) findViewById(R.id.txtShippingAddress);

        // Both faces come from assets named after the app's font name plus a suffix, e.g. a font
        // name X gives X-Regular.ttf and X-Bold.ttf.
        Typeface regularFont = Typeface.createFromAsset(getAssets(),MyApplication.getInstance().getFontName()+"-Regular.ttf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(),MyApplication.getInstance().getFontName()+"-Bold.ttf");

        ((Button) findViewById(R.id.btnBack)).setTypeface(regularFont);
        ((Button) findViewById(R.id.btnSave)).setTypeface(regularFont);

        Spanned addressLabelText = null;
        // Html.fromHtml with a mode flag exists only from API 24 (N), so older devices use the
        // one-argument form. The red asterisk marks name, telephone and address as required,
        // matching the checks in saveAction; email gets none because it is optional.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            lblNameField.setText(Html.fromHtml(getString(R.string.firstname_and_lastname_field) + " <font color='red'>*</font>", Html.FROM_HTML_MODE_COMPACT));
            lblEmailField.setText(Html.fromHtml(getString(R.string.email_address_field), Html.FROM_HTML_MODE_COMPACT));
            lblTelephoneField.setText(Html.fromHtml(getString(R.string.telephone_number_field) + " <font color='red'>*</font>", Html.FROM_HTML_MODE_COMPACT));
            addressLabelText = Html.fromHtml(getString(R.string.shipping_address_field) + " <font color='red'>*</font>", Html.FROM_HTML_MODE_COMPACT);
        } else {
            lblNameField.setText(Html.fromHtml(getString(R.string.firstname_and_lastname_field) + " <font color='red'>*</font>"));
            lblEmailField.setText(Html.fromHtml(getString(R.string.email_address_field)));
            lblTelephoneField.setText(Html.fromHtml(getString(R.string.telephone_number_field) + " <font color='red'>*</font>"));
            addressLabelText = Html.fromHtml(getString(R.string.shipping_address_field) + " <font color='red'>*</font>");
        }

        lblAddressField.setText(addressLabelText);

        navView = findViewById(R.id.viewNav);
        separatorView = findViewById(R.id.viewSeparate);

        // In mode 0 the nav bar and separator are hidden; the same mode also makes onBackPressed
        // ask before leaving.
        if (config.mode == 0) {
            navView.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }

        TextView lblNumber1 = (TextView) findViewById(R.id.lblNumber1GPS);
        TextView lblNumber2 = (TextView) findViewById(R.id.lblNumber2Address);

        lblNumber1.setTypeface(boldFont);
        lblNumber2.setTypeface(boldFont);

        lblNameField.setTypeface(boldFont);
        nameField.setTypeface(regularFont);

        lblEmailField.setTypeface(boldFont);
        emailField.setTypeface(regularFont);

        lblTelephoneField.setTypeface(boldFont);
        telephoneField.setTypeface(regularFont);

        lblAddressField.setTypeface(boldFont);
        addressField.setTypeface(regularFont);
    }

    @Override
    public void onBackPressed() {
        // Mode 0 asks first and then opens the address list explicitly; any other mode closes at
        // once without a dialog.
        if (config.mode == 0) {
            showConfirm(getString(R.string.back_to_address_list_confirm_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(AddNewAddressActivity.this, ShippingAddressListActivity.class);

                    startActivity(intent);
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);

        tag = AddNewAddressActivity.class.getSimpleName();

        // On a restored instance the method stops before initViews, so the field references and
        // the extras prefill are not set up here.
        if (isRestored) {
            return;
        }

        initViews();

        setTitleText(getString(R.string.new_address));

        Bundle extra = getIntent().getExtras();
        // A missing key yields null from getString, which is mapped to an empty string.
        if (extra != null) {
            addressField.setText(extra.getString("address") == null ? "" : extra.getString("address"));

            latitude = extra.getString("latitude") == null ? "" : extra.getString("latitude");
            longitude = extra.getString("longitude") == null ? "" : extra.getString("longitude");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu selections are consumed here; only home does
        // anything.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        trackScreen("Add new shipping address");
    }

    public void saveAction(View view) {
        // Required fields are compared exactly with the empty string, so text made only of spaces
        // passes.
        if (
           nameField.getText().toString().equals("") ||
           telephoneField.getText().toString().equals("") ||
           addressField.getText().toString().equals("")
        ) {
            showMessage(getString(R.string.error_enter_all_required_field));
            return;
        }

        // Email is optional and is validated only when something was typed.
        if (!emailField.getText().toString().equals("")) {
            if (!TextValidator.isValidEmail(emailField.getText().toString())) {
                showAlert(getString(R.string.error_invalid_email_address), getString(R.string.error_invalid_email_address_desc));
                return;
            }
        }

        showConfirm(getString(R.string.order_shipment_address_save_ask), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddressApi.AddressCallback addressCallback = new AddressApi.AddressCallback() {
                    @Override
                    public void onResult(List<ShippingAddress> addresses, ApiError error) {
                        if (error == null) {
                            setResult(RESULT_OK);
                            // finish only schedules the close, so the list screen below still
                            // starts, and a waiting caller sees RESULT_OK.
                            finish();

                            Intent intent = new Intent(AddNewAddressActivity.this, ShippingAddressListActivity.class);
                            startActivity(intent);
                        } else {
                            // Error codes are matched against config in order, duplicate first and
                            // then other; anything else falls to a generic alert with the returned
                            // message.
                            if (error.code.equals(config.duplicateErrorCode) ) {
                                handleDuplicate(error.message);
                                return;
                            }
                            if (error.code.equals(config.otherErrorCode)) {
                                handleOther(error.message);
                                return;
                            }

                            showAlert("Cannot create the new address!", error.message);
                        }
                    }
                };
                // Field values are read when the dialog's listener runs, not when Save was
                // pressed, and are sent with the stored coordinates and tag.
                AddressApi.create(
                        AddNewAddressActivity.this,
                        nameField.getText().toString(),
                        emailField.getText().toString(),
                        telephoneField.getText().toString(),
                        addressField.getText().toString(),
                        latitude,
                        longitude,
                        tag,
                        addressCallback
                );
            }
        });
    }
}
