/*
 * Collects a quotation attention (a required name plus optional tax ID, email, telephone and
 * address) and submits it through AddressApi.createAttention after validation and a confirmation
 * dialog. onCreate inflates the layout and calls initViews, which binds the five fields and
 * applies the bold face to labels and inputs alike. saveAction validates the fields and asks for
 * confirmation; its callback either returns RESULT_OK and opens QuotationAttentionListActivity or
 * routes the error by its code. Leaving the screen always goes through a confirmation that reopens
 * the attention list.
 */
package com.garronia.module.product_feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.garronia.model.QuotationAttention;
import com.garronia.single_theme.AbstractActivity;

import java.util.List;

public class AddNewAttentionActivity extends AbstractActivity {

    private EditText nameField;

    private EditText taxIdField;
    private EditText emailField;
    private EditText telephoneField;
    private EditText addressField;

    /**
     * Click handler for the on-screen back button; it shares the confirmation in onBackPressed.
     */
    public void backAction(View view) {
        onBackPressed();
    }

    @Override
    protected void initViews() {
        super.initViews();

        TextView lblAttentionToField = (TextView) findViewById(R.id.lblAttentionField);
        nameField = (EditText) findViewById(R.id.txtName);
        taxIdField = (EditText) findViewById(R.id.txtTaxID);

        emailField = (EditText) findViewById(R.id.txtEmail);
        telephoneField = (EditText) findViewById(R.id.txtTelephone);
        addressField = (EditText) findViewById(R.id.txtShippingAddress);

        Typeface regularFont = Typeface.createFromAsset(getAssets(),MyApplication.getInstance().getFontName()+"-Regular.ttf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(),MyApplication.getInstance().getFontName()+"-Bold.ttf");

        ((Button) findViewById(R.id.btnBack)).setTypeface(regularFont);
        ((Button) findViewById(R.id.btnSave)).setTypeface(regularFont);

        ((TextView) findViewById(R.id.lblTaxIDLabel)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.lblEmailLabel)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.lblTelephoneLabel)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.lblAddressLabel)).setTypeface(boldFont);

        // Unlike the address screen, the input fields use the bold face too.
        nameField.setTypeface(boldFont);
        taxIdField.setTypeface(boldFont);
        emailField.setTypeface(boldFont);
        telephoneField.setTypeface(boldFont);
        addressField.setTypeface(boldFont);
        lblAttentionToField.setTypeface(boldFont);


        Spanned attentionLabelText = null;
        // Only the attention label gets the red asterisk and the API 24 check, since name is the
        // sole required field in saveAction; the other labels keep their layout text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            attentionLabelText = Html.fromHtml(getString(R.string.attention_to) + " <font color='red'>*</font>", Html.FROM_HTML_MODE_COMPACT);
        } else {
            attentionLabelText = Html.fromHtml(getString(R.string.attention_to) + " <font color='red'>*</font>");
        }

        lblAttentionToField.setText(attentionLabelText);
    }

    @Override
    public void onBackPressed() {
        // There is no mode check here: every back press or home tap shows the dialog, and its
        // listener opens the attention list and closes this screen.
        showConfirm(getString(R.string.back_to_attention_list_confirm_msg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AddNewAttentionActivity.this, QuotationAttentionListActivity.class);

                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_new_attention);

        tag = AddNewAttentionActivity.class.getSimpleName();

        // A restored instance skips initViews, so this method leaves the field references unset.
        if (isRestored) {
            return;
        }

        initViews();

        setTitleText(getString(R.string.new_quotation_attention));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        trackScreen("Add new attention");
    }

    public void saveAction(View view) {
        // Only the name is required; it is compared exactly with the empty string, so spaces alone
        // pass.
        if (nameField.getText().toString().equals("")) {
            showMessage(getString(R.string.error_enter_all_required_field));
            return;
        }

        // An empty email is let through; any typed email must pass TextValidator.
        if (!TextUtils.isEmpty(emailField.getText().toString())) {
            if (!TextValidator.isValidEmail(emailField.getText().toString())) {
                showAlert(getString(R.string.error_invalid_email_address), getString(R.string.error_invalid_email_address_desc));
                return;
            }
        }

        showConfirm(getString(R.string.order_quotation_attention_save_ask), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddressApi.AttentionCallback attentionCallback = new AddressApi.AttentionCallback() {
                    @Override
                    public void onResult(List<QuotationAttention> attentions, ApiError error) {
                        if (error == null) {
                            setResult(RESULT_OK);
                            // finish does not end the method, so the list activity still starts,
                            // and RESULT_OK reaches any caller waiting for a result.
                            finish();

                            Intent intent = new Intent(AddNewAttentionActivity.this, QuotationAttentionListActivity.class);
                            startActivity(intent);
                        } else {
                            // The duplicate code is checked before the other code; unmatched codes
                            // get a generic alert with the returned message.
                            if (error.code.equals(config.duplicateErrorCode) ) {
                                handleDuplicate(error.message);
                                return;
                            }
                            if (error.code.equals(config.otherErrorCode)) {
                                handleOther(error.message);
                                return;
                            }

                            showAlert("Cannot create the new attention!", error.message);
                        }
                    }
                };
                // The tax ID goes after the address here, not in the order the fields are
                // declared; all values are read when the dialog listener runs.
                AddressApi.createAttention(
                        AddNewAttentionActivity.this,
                        nameField.getText().toString(),
                        emailField.getText().toString(),
                        telephoneField.getText().toString(),
                        addressField.getText().toString(),
                        taxIdField.getText().toString(),
                        tag,
                        attentionCallback
                );
            }
        });
    }
}
