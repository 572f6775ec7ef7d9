package com.garronia.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.garronia.app.R;

/**
 * NumberPicker subclass that gives its inner EditText a custom typeface and a fixed text size of
 * 25 as the child is attached.
 */
public class NumberPickerPlus extends NumberPicker {
    Typeface typeface;

    public NumberPickerPlus(Context context) {
        super(context);
    }

    public NumberPickerPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the attribute-taking constructors read a font; the one-argument constructor leaves
        // typeface null, so children keep the default face.
        initAttributes(context, attrs);
    }

    public NumberPickerPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs)
    {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);

        // first styleable attribute holds the font's asset path
        String fontName = attributes.getString(R.styleable.TextViewPlus_customFont);
        loadTypeface(context, fontName);
        // NumberPicker added its children in its own constructor, before the font was read.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) ((EditText) getChildAt(i)).setTypeface(typeface);
        }

        // The TypedArray is recycled only after the font path is read from it.
        attributes.recycle();
    }

    /**
     * Returns false and leaves typeface unchanged when the asset cannot be loaded, for example on
     * a null or missing path.
     */
    public boolean loadTypeface(Context context, String fontFilePath) {
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), fontFilePath);
            return true;
        } catch (Exception e) {
            Log.e("NumberPickerPlus", "Could not get typeface: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void addView(View child) {
        // NumberPicker adds its children during its own construction, before initAttributes has
        // run, so typeface may still be null here; initAttributes sets it on them afterwards.
        super.addView(child);
        if (child instanceof EditText) {
            ((EditText) child).setTextSize(25);
            ((EditText) child).setTypeface(typeface);
        }
    }
}
