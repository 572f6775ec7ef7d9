/*
 * Builds dialog-style list rows in which each label from the string array gets the app's regular
 * font, a medium text size and an icon beside it. Icons are matched to labels by position, so the
 * icon array needs at least as many entries as the labels.
 */
package com.garronia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.application.MyApplication;

import java.util.Arrays;
import java.util.List;

public class IconTextAdapter extends ArrayAdapter<String> {

    private List<Integer> icons;
    private Typeface typeface;

    public IconTextAdapter(Context context, String[] data, Integer[] icons) {
        super(context, android.R.layout.select_dialog_item, data);
        this.icons = Arrays.asList(icons);
        typeface = Typeface.createFromAsset(context.getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setTypeface(typeface);
        // getDimension returns pixels, so the size is applied in pixel units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_medium));

        /*put the images on the text view */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and later the icon goes on the start side, which follows the layout
            // direction; older versions always place it on the left.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icons.get(position), 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
        }

        // 12 dp is converted to pixels for the current density, e.g. 24 px at density 2.0.
        textView.setCompoundDrawablePadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
        return view;
    }
}
