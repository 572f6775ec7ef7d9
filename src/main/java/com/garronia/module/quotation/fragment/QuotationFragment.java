/*
 * Builds one quotation page. It reads the parcelled quotation from the arguments, formats one line
 * per cart item with its quantity, product name and line amount, formats the total with the same
 * money format, and fills four text views.
 */
package com.garronia.module.quotation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.base.BaseFragment;
import com.garronia.model.CartItem2;
import com.garronia.model.QuotationItem;

import java.text.DecimalFormat;

/** One page of the quotation pager (arg "quotation"): the quotation's name, code, attention, lines and total. */
public class QuotationFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_quotation, container, false);
        QuotationItem quotation = getArguments().getParcelable("quotation");
        // Grouped with two fixed decimals: 1234.5 prints as 1,234.50 and 0.5 as 0.50.
        DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.00");

        StringBuilder lines = new StringBuilder();
        for (CartItem2 line : quotation.items) {
            // The price is text, parsed and then multiplied by the quantity: quantity 3 at "2.50"
            // gives "3 x Tea  ", then the currency and 7.50. Each line ends in a newline, and
            // trim() drops the one after the last line.
            lines.append(String.format("%d x %s  %s%s\n", line.quantity, line.product.name, config.currency,
                    decimalFormat.format(Double.parseDouble(line.product.price) * line.quantity)));
        }
        ((TextView) rootView.findViewById(R.id.lblName)).setText(quotation.name);
        ((TextView) rootView.findViewById(R.id.lblDetail)).setText(String.format(getString(R.string.quotation_detail),
                quotation.code, quotation.created, quotation.attention));
        ((TextView) rootView.findViewById(R.id.lblItems)).setText(lines.toString().trim());
        ((TextView) rootView.findViewById(R.id.lblTotal)).setText(String.format("%s%s", config.currency, decimalFormat.format(quotation.total)));
        trackScreen("Quotation detail");
        return rootView;
    }
}
