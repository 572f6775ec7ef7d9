/*
 * Builds one labelled form row. The input widget depends on which add…Field method is called: an
 * EditText for text, email and multi-line text, a button that opens a date picker, a single-choice
 * Spinner, or a MultiChoiceSpinner. Each add method records the key, label, type tag, required
 * flag and starting value, then appends its widget to contentView. Listeners on the widget keep
 * value, values or valueDate current, so the getters return what the user last entered. Each
 * instance is set up for one field; a second add call would append another widget and overwrite
 * the shared fields.
 */
package com.garronia.component;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.base.DatePickerFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FormFieldView extends LinearLayout {

    private View rootView;
    private Context context;
    private String key;
    private MyApplication app;
    private String label;
    /**
     * Type tag written by each add method: "text", "date", "single_choose", "multiple_choose",
     * "email" or "textarea". setError reads it, so it must be set before setError is called.
     */
    private String type;
    private Typeface typeface;
    /**
     * Only the text, email and text-area methods create this EditText; for other types it stays
     * null, which is why setError checks the type first.
     */
    private EditText inputView;
    private TextView labelView;
    private LinearLayout contentView;
    /**
     * Current answer for text, email, text-area and single-choice fields; date and multiple-choice
     * fields leave it untouched.
     */
    private String value;
    /**
     * Selected labels of a multiple-choice field, in item-list order rather than the order they
     * were ticked.
     */
    private String[] values;
    /**
     * Chosen date for date fields; null means no date has been picked yet.
     */
    private Date valueDate;
    private boolean required = false;

    /**
     * Loads the regular font for inputs and the bold one for the label from assets named after the
     * application's font name plus "-Regular.ttf" or "-Bold.ttf". Inflating with this view as the
     * root attaches the layout to it, so contentView and labelView are children of this row.
     */
    public FormFieldView(Context context) {
        super(context);
        this.context = context;
        this.typeface = Typeface.createFromAsset(this.context.getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        Typeface typefaceLabel = Typeface.createFromAsset(this.context.getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = (MyApplication) this.context.getApplicationContext();
        rootView = inflater.inflate(R.layout.view_form_field, this);
        contentView = (LinearLayout) rootView.findViewById(R.id.contentView);
        labelView = (TextView) rootView.findViewById(R.id.lblFormFieldLabel);
        labelView.setTypeface(typefaceLabel);
    }

    /**
     * Same as the four-argument form with an empty starting text.
     */
    public void addTextField(String key, String fieldLabel, boolean required) {
        addTextField(key, fieldLabel, required, "");
    }

    /**
     * A single-line text field; value starts as fillValue and follows every edit.
     */
    public void addTextField(String key, String fieldLabel, boolean required, String fillValue) {
        this.type = "text";
        this.label = fieldLabel;
        this.key = key;
        this.value = fillValue;
        this.required = required;

        // A required text field gets a red asterisk; the other field types show the plain label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The label is parsed as HTML, so markup inside fieldLabel is rendered rather than
            // shown literally.
            labelView.setText(Html.fromHtml(fieldLabel + (required ? " <span style='color: red;'>*</span>" : ""), Html.FROM_HTML_MODE_COMPACT));
        } else {
            // The two-argument fromHtml overload does not exist below API 24, so the older form is
            // used there.
            labelView.setText(Html.fromHtml(fieldLabel + (required ? " <span style='color: red;'>*</span>" : "")));
        }
        inputView = new EditText(context);
        LayoutParams inputLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Left and right margins use the medium gap, and top and bottom use the plain gap.
        // getDimension returns pixels as a float, and the cast drops the fraction.
        inputLayoutParams.setMargins((int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap), (int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap));
        inputView.setLayoutParams(inputLayoutParams);
        inputView.setTypeface(this.typeface);
        // The size from getDimension is already in pixels, so it is set with the pixel unit;
        // passing it as sp would scale it a second time.
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
        // The text is set before the watcher is attached, so filling the field does not go through
        // afterTextChanged; value was already set from fillValue above.
        inputView.setText(fillValue);
        inputView.setMaxLines(1);
        inputView.setBackgroundResource(R.drawable.bg_white_edittext_container_drop_shadow);
        inputView.setTextColor(Color.BLACK);
        // ContextCompat.getColor is used from API 23; older releases fall back to
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            inputView.setHintTextColor(ContextCompat.getColor(context, R.color.black_alpha_color));
        } else {
            inputView.setHintTextColor(getResources().getColor(R.color.black_alpha_color));
        }
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so getValue returns the text as currently shown,
                // including an empty string once the field is cleared.
                value = s.toString();
            }
        });
        contentView.addView(inputView);
    }

    /**
     * A date field shown as a button. Tapping it opens a DatePickerFragment at the current choice,
     * and the picked day becomes valueDate.
     */
    public void addDateField(String key, String fieldLabel, boolean required, Date fillValueDate) {
        this.type = "date";
        this.key = key;
        this.label = fieldLabel;
        this.valueDate = fillValueDate;
        this.required = required;

        labelView.setText(fieldLabel);
        SimpleDateFormat dateFormat = new SimpleDateFormat("y-M-d");
        // Display pattern with abbreviated month name, day and year in the default locale. It is
        // final because the click and date listeners below use it.
        final SimpleDateFormat dateFormatDisplay = new SimpleDateFormat("MMM d, y");
        final Button btnSelectDate = new Button(context);
        LayoutParams inputLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inputLayoutParams.setMargins((int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap), (int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap));
        btnSelectDate.setLayoutParams(inputLayoutParams);
        btnSelectDate.setTypeface(this.typeface);
        btnSelectDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
        btnSelectDate.setTextColor(Color.BLACK);
        // With no starting date, the button shows the placeholder string resource instead of a
        // date.
        if (valueDate == null) {
            btnSelectDate.setText(R.string.please_choose_date);
        } else {
            btnSelectDate.setText(dateFormatDisplay.format(valueDate));
        }
        contentView.addView(btnSelectDate);
        btnSelectDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //create DatePickerFragment
                DatePickerFragment newFragment = new DatePickerFragment();
                //create args and set it to fragment
                Bundle args = new Bundle();
                // The picker opens on valueDate when one exists, otherwise on today's date.
                Calendar c = Calendar.getInstance();
                if (valueDate != null) {
                    c.setTime(valueDate);
                }
                int yy = c.get(Calendar.YEAR);
                // Calendar months are zero-based, the same numbering DatePicker uses, so the month
                // is passed on unchanged.
                int mm = c.get(Calendar.MONTH);
                int dd = c.get(Calendar.DAY_OF_MONTH);
                args.putInt("year",yy);
                args.putInt("month",mm);
                args.putInt("day",dd);
                newFragment.setArguments(args);

                newFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // A fresh Calendar is taken from the current moment and only year, month
                        // and day are replaced, so valueDate carries the current time of day, not
                        // midnight.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DATE, day);

                        valueDate = c.getTime();

                        if (valueDate == null) {
                            btnSelectDate.setText(R.string.please_choose_date);
                        } else {
                            btnSelectDate.setText(dateFormatDisplay.format(valueDate));
                        }
                    }
                });
                // The constructor's context must be an AppCompatActivity, because its support
                // fragment manager hosts the picker; any other context makes this cast fail.
                newFragment.show(((AppCompatActivity)context).getSupportFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * With an empty fill value the first item is preselected, unless one label is itself empty.
     */
    public void addSingleChoiceField(String key, String fieldLabel, boolean required, final String[] itemLabels) {
        addSingleChoiceField(key, fieldLabel, required, itemLabels, "");
    }

    /**
     * A dropdown of itemLabels; value holds the label of the selected row.
     */
    public void addSingleChoiceField(String key, String fieldLabel, boolean required, final String[] itemLabels, String fillValue) {
        this.type = "single_choose";
        this.key = key;
        this.label = fieldLabel;
        this.required = required;

        labelView.setText(fieldLabel);
        List<String> spinnerArray =  new ArrayList<String>();
        int selectedIndex = 0;
        // Finds the row to preselect; the loop has no break, so the last matching label wins. For
        // labels {"A","B","C"} and fillValue "B", selectedIndex becomes 1; an unknown fillValue
        // leaves it at 0.
        for (int i = 0; i < itemLabels.length; i++) {
            if (itemLabels[i].equals(fillValue)) {
                selectedIndex = i;
            }
            spinnerArray.add(itemLabels[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinnerView = new Spinner(context);
        LayoutParams inputLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inputLayoutParams.setMargins((int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap), (int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap));
        spinnerView.setLayoutParams(inputLayoutParams);
        spinnerView.setAdapter(adapter);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the row position back to its label, which works because the adapter rows
                // are in itemLabels order.
                FormFieldView.this.value = itemLabels[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection reported, value falls back to the first label, or to an empty
                // string when there are no items.
                FormFieldView.this.value = (itemLabels.length == 0 ? "" : itemLabels[0]);
            }
        });
        // Setting value here lets getValue return the preselected label before the spinner
        // delivers its first selection callback. With no items, value keeps whatever it held
        // before.
        if (itemLabels.length > 0) {
            this.value = itemLabels[selectedIndex];
            if (selectedIndex < itemLabels.length) {
                spinnerView.setSelection(selectedIndex);
            }
        }
        contentView.addView(spinnerView);
    }

    /**
     * A multi-select field. values starts as the fillValues array itself and is replaced by a
     * fresh array each time the dialog closes.
     */
    public void addMultipleChoiceField(String key, String fieldLabel, boolean required, final String[] itemLabels, String[] fillValues) {
        this.type = "multiple_choose";
        this.key = key;
        this.label = fieldLabel;
        this.values = fillValues;
        this.required = required;

        labelView.setText(fieldLabel);
        List<String> spinnerArray =  new ArrayList<String>();
        for (int i = 0; i < itemLabels.length; i++) {
            spinnerArray.add(itemLabels[i]);
        }
        MultiChoiceSpinner spinnerView = new MultiChoiceSpinner(context);
        LayoutParams inputLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inputLayoutParams.setMargins((int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap), (int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap));
        spinnerView.setLayoutParams(inputLayoutParams);
        // fillValues decides which boxes start checked; the listener gets one flag per item in
        // itemLabels order.
        spinnerView.setChoices(spinnerArray, fillValues, new MultiChoiceSpinner.OnChoicesChangedListener() {
            @Override
            public void onChoicesChanged(boolean[] checked) {
                // Uses two passes: the first counts checked items so the array can be sized
                // exactly, and the second copies their labels. Flags {true,false,true} over
                // {"Red","Green","Blue"} give values {"Red","Blue"}.
                int itemCheckedCount = 0;
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        itemCheckedCount++;
                    }
                }
                FormFieldView.this.values = new String[itemCheckedCount];
                int positionInValues = 0;
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        FormFieldView.this.values[positionInValues] = itemLabels[i];
                        positionInValues++;
                    }
                }
            }
        });
        contentView.addView(spinnerView);
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Same as the four-argument form with an empty starting text.
     */
    public void addEmailField(String key, String fieldLabel, boolean required) {
        addEmailField(key, fieldLabel, required, "");
    }

    /**
     * Like the text field, but with a plain label and an email keyboard.
     */
    public void addEmailField(String key, String fieldLabel, boolean required, String fillValue) {
        this.type = "email";
        this.key = key;
        this.label = fieldLabel;
        this.value = fillValue;
        this.required = required;

        labelView.setText(fieldLabel);
        inputView = new EditText(context);
        LayoutParams inputLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inputLayoutParams.setMargins((int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap), (int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap));
        inputView.setLayoutParams(inputLayoutParams);
        inputView.setTypeface(this.typeface);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
        inputView.setText(fillValue);
        inputView.setMaxLines(1);
        inputView.setBackgroundResource(R.drawable.bg_white_edittext_container_drop_shadow);
        inputView.setTextColor(Color.BLACK);
        // This only selects the email keyboard layout; the entered text is not checked here.
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (Build.VERSION.SDK_INT >= 23) {
            inputView.setHintTextColor(ContextCompat.getColor(context, R.color.black_alpha_color));
        } else {
            inputView.setHintTextColor(getResources().getColor(R.color.black_alpha_color));
        }
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                value = s.toString();
            }
        });
        contentView.addView(inputView);
    }

    /**
     * Starts with nothing checked.
     */
    public void addMultipleChoiceField(String key, String fieldLabel, boolean required, final String[] itemLabels) {
        addMultipleChoiceField(key, fieldLabel, required, itemLabels, new String[]{});
    }

    public void addTextAreaField(String key, String fieldLabel, boolean required) {
        addTextAreaField(key, fieldLabel, required, "");
    }

    /**
     * A multi-line field: text starts at the top edge, the box is at least three lines tall, and,
     * unlike the single-line fields, no maximum line count is set.
     */
    public void addTextAreaField(String key, String fieldLabel, boolean required, String fillValue) {
        this.type = "textarea";
        this.key = key;
        this.label = fieldLabel;
        this.value = fillValue;
        this.required = required;

        labelView.setText(fieldLabel);
        inputView = new EditText(context);
        LayoutParams inputLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inputLayoutParams.setMargins((int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap), (int)getResources().getDimension(R.dimen.medium_margin_gap), (int)getResources().getDimension(R.dimen.margin_gap));
        inputView.setLayoutParams(inputLayoutParams);
        inputView.setTypeface(this.typeface);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
        inputView.setGravity(Gravity.TOP);
        inputView.setText(fillValue);
        inputView.setMinLines(3);
        inputView.setBackgroundResource(R.drawable.bg_white_edittext_container_drop_shadow);
        inputView.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= 23) {
            inputView.setHintTextColor(ContextCompat.getColor(context, R.color.black_alpha_color));
        } else {
            inputView.setHintTextColor(getResources().getColor(R.color.black_alpha_color));
        }
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                value = s.toString();
            }
        });
        contentView.addView(inputView);
    }

    /**
     * Starts with no date, so the button shows the placeholder.
     */
    public void addDateField(String key, String fieldLabel, boolean required) {
        addDateField(key, fieldLabel, required, null);
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    /**
     * Date and multiple-choice fields do not write this; read getValueDate or getValues for them.
     */
    public String getValue() {
        return value;
    }

    public Date getValueDate() {
        return valueDate;
    }

    /**
     * The array reflects the user's ticks only after the choice dialog has closed at least once;
     * before that it is the fill array.
     */
    public String[] getValues() {
        return values;
    }

    /**
     * Only the EditText-based types can show an error; for date and choice fields the message is
     * ignored.
     */
    public void setError(String errorMessage) {
        if (this.type.equals("text") || this.type.equals("textarea") || this.type.equals("email")) {
            this.inputView.setError(errorMessage);
        }
    }
}
