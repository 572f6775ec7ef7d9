/*
 * Shows a DatePickerDialog opened on the year, month and day taken from the arguments bundle, and
 * hands the picked date to the listener set before the dialog is created.
 */
package com.garronia.base;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class DatePickerFragment extends DialogFragment {

    DatePickerDialog.OnDateSetListener dateSetListener;
    private int year;
    private int month;
    private int day;

    public DatePickerFragment() {
    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.dateSetListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), this.dateSetListener, this.year, this.month, this.day);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // A missing key reads as 0, so set these three keys before the fragment is shown;
        // onCreateDialog reads only these fields.
        this.year = args.getInt("year");
        this.month = args.getInt("month");
        this.day = args.getInt("day");
    }
}
