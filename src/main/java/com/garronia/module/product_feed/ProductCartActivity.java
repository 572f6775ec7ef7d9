/*
 * Loads the member, cart, discounts, promotions and config in one call and stores them in static
 * MyApplication fields. When points are enabled it also fetches the point setting, then binds the
 * screen from those fields. The discount spinner and the point field both recompute the total
 * through showTotal, which reads the same statics. checkoutAction records the chosen discount id
 * and points as MyApplication.checkout for the next screens and finishes this one, so the list
 * screens start a new cart when the user goes back.
 */
package com.garronia.module.product_feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.common.ModuleLocator;
import com.garronia.model.ApiError;
import com.garronia.model.CartItem2;
import com.garronia.model.Checkout;
import com.garronia.model.ConfigInfo;
import com.garronia.model.Discount;
import com.garronia.model.Member;
import com.garronia.model.PointSetting;
import com.garronia.model.Promotion;
import com.garronia.single_theme.AbstractActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The member's cart: its lines with quantities and the total, a discount to pick from those the
 * member is offered and points to use (when the shop has points). Checking out sets
 * MyApplication.checkout and opens the address list, or the attention list in list (quotation)
 * mode.
 */
public class ProductCartActivity extends AbstractActivity {
    /**
     * Shared by the row prices and the total, e.g. 1234.5 is shown as 1,234.50 with English
     * symbols.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.00");

    private ListView listView;
    private Spinner discountSpinner;
    private EditText pointField;
    private TextView totalLabel;

    /**
     * A session error code goes to handleSessionError, and any other error is just shown; either
     * way nothing is stored. On success the statics are replaced first. bindCart runs only once
     * the point setting is either loaded or cleared to null, so it never binds with the previous
     * load's setting.
     */
    private void loadCart() {
        Member.loadMember(this, true, tag, new Member.MemberCallback() {
            @Override
            public void onMemberResult(Member member, List<CartItem2> cart, List<Discount> discounts, List<Promotion> promotions, String notice, ConfigInfo info, ApiError error) {
                if (error != null) {
                    if (error.code.equals(config.sessionErrorCode)) {
                        handleSessionError(error.message);
                    } else {
                        showError(error.message);
                    }
                    return;
                }
                ModuleLocator.member = member;
                MyApplication.cartItems = cart;
                MyApplication.discounts = discounts;
                MyApplication.promotions = promotions;
                MyApplication.configInfo = info;
                if (MyApplication.getInstance().enablePoint) {
                    loadPointSetting();
                } else {
                    MyApplication.pointSetting = null;
                    bindCart();
                }
            }
        });
    }

    /**
     * Only reached when points are enabled. On failure the error is shown and bindCart is not
     * called.
     */
    private void loadPointSetting() {
        PointSetting.requestPointSetting(this, tag, new PointSetting.PointSettingCallback() {
            @Override
            public void onResult(PointSetting setting, ApiError error) {
                if (error != null) {
                    showError(error.message);
                    return;
                }
                MyApplication.pointSetting = setting;
                bindCart();
            }
        });
    }

    /**
     * Reads only the MyApplication statics that loadCart has just filled, so it must run after
     * them.
     */
    private void bindCart() {
        hideLoading();
        final List<CartItem2> cart = MyApplication.cartItems;
        // Each row uses the platform two-line layout: the product name, then quantity, currency
        // and price, e.g. "2 x $10.50". The price is parsed from its string form.
        listView.setAdapter(new ArrayAdapter<CartItem2>(this, android.R.layout.simple_list_item_2, android.R.id.text1, cart) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                CartItem2 line = cart.get(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(line.product.name);
                ((TextView) row.findViewById(android.R.id.text2)).setText(String.format("%d x %s%s", line.quantity,
                        config.currency, decimalFormat.format(Double.parseDouble(line.product.price))));
                return row;
            }
        });

        // Index 0 is the "no discount" entry, so discount i sits at spinner position i + 1.
        // selectedDiscountId and showTotal both rely on this offset.
        List<String> discountNames = new ArrayList<>();
        discountNames.add(getString(R.string.no_discount));
        for (Discount discount : MyApplication.discounts) {
            discountNames.add(discount.name);
        }
        ArrayAdapter<String> discountAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, discountNames);
        discountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        discountSpinner.setAdapter(discountAdapter);

        // The points row is shown only when a point setting was loaded, with the member's balance
        // and the rate.
        View pointView = findViewById(R.id.viewPoint);
        pointView.setVisibility(MyApplication.pointSetting != null ? View.VISIBLE : View.GONE);
        if (MyApplication.pointSetting != null) {
            ((TextView) findViewById(R.id.lblPoint)).setText(String.format(getString(R.string.cart_use_points),
                    MyApplication.pointSetting.point, MyApplication.pointSetting.getPointRate()));
        }
        // An empty cart cannot be checked out.
        findViewById(R.id.btnCheckout).setEnabled(!cart.isEmpty());
        showTotal();
    }

    /**
     * Maps the spinner position back to a discount id, with 0 meaning none. E.g. with discounts of
     * id 7 and 9, position 2 gives 9.
     */
    private int selectedDiscountId() {
        int position = discountSpinner.getSelectedItemPosition();
        return position > 0 ? MyApplication.discounts.get(position - 1).id : 0;
    }

    /**
     * Returns 0 when points are off or the field is empty; otherwise the field's text read as an
     * integer.
     */
    private int usedPoints() {
        String text = pointField.getText().toString();
        return MyApplication.pointSetting == null || text.equals("") ? 0 : Integer.parseInt(text);
    }

    /** As the confirm screens: lines + the discount's amount − points / rate. */
    private void showTotal() {
        // E.g. lines at 10.50 x 2 and 5 x 1 give 26.00 and 3 items. The selected discount's amount
        // is then added as stored, and 200 points at rate 10 take 20 off.
        double total = 0;
        int totalItem = 0;
        for (CartItem2 line : MyApplication.cartItems) {
            total += Double.parseDouble(line.product.price) * line.quantity;
            totalItem += line.quantity;
        }
        int position = discountSpinner.getSelectedItemPosition();
        if (position > 0) {
            total += MyApplication.discounts.get(position - 1).amount;
        }
        // The rate check avoids dividing by zero. pointSetting is non-null here because usedPoints
        // returns 0 without it.
        if (usedPoints() > 0 && MyApplication.pointSetting.getPointRate() > 0) {
            total -= usedPoints() / MyApplication.pointSetting.getPointRate();
        }
        totalLabel.setText(String.format(getString(R.string.cart_total), totalItem, config.currency, decimalFormat.format(total)));
    }

    public void checkoutAction(View view) {
        // Rejects more points than the balance in the loaded setting. With no setting, the null
        // test short-circuits and the check is skipped.
        if (MyApplication.pointSetting != null && usedPoints() > MyApplication.pointSetting.point) {
            showMessage(getString(R.string.cart_not_enough_points));
            return;
        }
        MyApplication.checkout = new Checkout(selectedDiscountId(), usedPoints());
        // List mode 1 goes to the quotation attentions; any other value goes to the shipping
        // addresses.
        Intent intent = new Intent(this, config.listMode == 1 ? QuotationAttentionListActivity.class : ShippingAddressListActivity.class);
        startActivity(intent);
        // The cart is finished here; both list screens start a new cart when back is pressed.
        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.listView);
        discountSpinner = (Spinner) findViewById(R.id.spinnerDiscount);
        pointField = (EditText) findViewById(R.id.txtPoint);
        totalLabel = (TextView) findViewById(R.id.lblTotal);

        // Any change of discount recomputes the total straight away.
        discountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showTotal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        pointField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field can change before the first load has filled cartItems, which showTotal
                // iterates over.
                if (MyApplication.cartItems != null) showTotal();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_cart);
        // A restored instance skips view setup, the title and the load.
        if (isRestored) return;

        initViews();
        // List mode 1 uses the list title and any other value uses the cart title, matching where
        // checkout leads.
        setTitleText(getString(config.listMode == 1 ? R.string.cart_list_title : R.string.cart_title));
        loadCart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Cart");
    }

    @Override
    public void refresh(View view) {
        // Refresh reruns the whole chain, from the member through the point setting, and binds
        // again.
        loadCart();
    }
}
