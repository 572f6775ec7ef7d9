/*
 * Shows the order passed in the "order" intent extra, then asks the server for the payment methods
 * and lists them by name. onCreate fills the detail text and starts loadPaymentMethods. refresh
 * sends the same request again, and howToPaymentAction only opens the payment guide.
 */
package com.garronia.module.product_feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.model.ApiError;
import com.garronia.model.Order;
import com.garronia.model.PaymentMethod;
import com.garronia.module.order.HowToPaymentActivity;
import com.garronia.single_theme.AbstractActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The order went through (extra "order"): its code, items and total, the ways to pay
 * (PaymentMethod.requestPaymentMethods) and a button to the how-to-payment page.
 */
public class OrderSuccessActivity extends AbstractActivity {

    /**
     * On error only the message is shown and the list is left untouched. On success the loading
     * state is hidden and a new adapter of method names replaces any earlier one, so a refresh
     * does not add duplicate rows.
     */
    private void loadPaymentMethods() {
        PaymentMethod.requestPaymentMethods(this, tag, new PaymentMethod.PaymentMethodCallback() {
            @Override
            public void onResult(List<PaymentMethod> methods, ApiError error) {
                if (error != null) {
                    showError(error.message);
                    return;
                }
                hideLoading();
                List<String> names = new ArrayList<>();
                for (PaymentMethod method : methods) {
                    names.add(method.getName());
                }
                ((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<>(OrderSuccessActivity.this,
                        android.R.layout.simple_list_item_1, names));
            }
        });
    }

    public void howToPaymentAction(View view) {
        startActivity(new Intent(this, HowToPaymentActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        // A restored instance sets the layout but returns before reading the extra, filling the
        // text or sending the request.
        if (isRestored) return;

        // The total below is printed with grouping and two decimals, e.g. 1234.5 as 1,234.50 with
        // English symbols.
        Order order = getIntent().getParcelableExtra("order");
        ((TextView) findViewById(R.id.lblDetail)).setText(String.format(getString(R.string.order_success_detail),
                order.code, order.quantity, config.currency, new DecimalFormat("###,###,##0.00").format(order.total)));
        setTitleText(getString(R.string.order_success));
        loadPaymentMethods();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Order success");
    }

    @Override
    public void refresh(View view) {
        loadPaymentMethods();
    }
}
