/*
 * Builds a clickable text chip for one Product2 item and draws its name struck through when stock
 * control marks the item unavailable. initView creates the title TextView and sets its font,
 * background and margins. A click goes through handleClick, which repeats the stock test; for an
 * available item it notifies the SelectionListener and switches the chip to the selected look.
 * Switching back to the normal look is left to callers through showNormal.
 */
package com.garronia.module.product_group.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Product2;

public class ProductGroupItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the item when the user picks an available chip.
     */
    public interface SelectionListener{
        void onItemSelected(Product2 item);
    }

    Product2 item;
    TextView titleView;
    private ProductGroupItemView.SelectionListener listener;

    public ProductGroupItemView(Context context, Product2 item, ProductGroupItemView.SelectionListener listener) {
        super(context);
        this.listener = listener;
        this.item = item;
        initView();
    }

    private void initView() {
        titleView = new TextView(getContext());
        titleView.setText(item.name);

        int stockControl = MyApplication.getConfig().stockControl;
        // An item counts as unavailable only when stockControl is 1 and either stock is 0, or
        // stock is 2 with quantity 0. For example, stock 2 with quantity 3 is drawn normally.
        if(stockControl == 1 && (item.stock == 0 || (item.stock == 2 && item.quantity == 0))) {
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // This branch sets the flags to their current value, so available items keep the plain
            // text style.
            titleView.setPaintFlags(titleView.getPaintFlags());
        }


        setBackgroundResource(R.drawable.bg_choice_item);

        // The font is loaded from an asset named after the application's font name plus
        // "-Regular.ttf".
        Typeface regular = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        titleView.setTypeface(regular);
        showNormal();


        setClickable(true);
        setFocusable(true);

        // A view that has just been built and not yet attached has no layout params, so new
        // wrap-content params are created in that case.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if(layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        Resources r = getContext().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.normal_margin_gap), r.getDisplayMetrics());

        // the computed dimension is not applied; a fixed margin is used
        int margin_gap = 25;
        Log.i("TAG_DEBUG_MARGIN", "MARGIN: " + margin_gap);

        // Only the right and bottom margins are set, so the gap appears between neighbouring
        // chips.
        layoutParams.setMargins(0, 0, margin_gap, margin_gap);
        setLayoutParams(layoutParams);


        addView(titleView);

        setOnClickListener(this);
    }

    public void showSelected() {
        setBackgroundResource(R.drawable.bg_choice_selected_item);
        titleView.setTextColor(Color.WHITE);
    }

    public void showNormal() {
        setBackgroundResource(R.drawable.bg_choice_item);
        titleView.setTextColor(Color.BLACK);
    }

    public void handleClick() {
        int stockControl = MyApplication.getConfig().stockControl;
        // The same availability test as initView, so a struck-through item ignores clicks and
        // never reaches the listener.
        if(stockControl == 1 && (item.stock == 0 || (item.stock == 2 && item.quantity == 0))) {
            return;
        }
        // The listener is called before the chip changes to the selected look, and it must not be
        // null.
        listener.onItemSelected(item);
        showSelected();
    }

    public Product2 getProductGroupItem() {
        return item;
    }

    @Override
    public void onClick(View view) {
        handleClick();
    }
}
