/*
 * Shows a Spinner whose tap opens a dialog of checkboxes instead of a dropdown. setChoices must
 * run first: it stores the items, builds the checked array from the preselected labels and sets a
 * one-row adapter holding a summary text. The dialog edits that same checked array in place. When
 * it closes by OK or by cancelling, onCancel rebuilds the summary and hands the array to the
 * listener.
 */
package com.garronia.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

public class MultiChoiceSpinner extends Spinner implements DialogInterface.OnCancelListener, DialogInterface.OnMultiChoiceClickListener{
		
		private List<String> items;
		/**
		 * One flag per item, in items order; the dialog writes to it directly.
		 */
		private boolean[] checked;
		private OnChoicesChangedListener listener;
		private String placeholder;
		private String allLabel = "All";
	
		public MultiChoiceSpinner(Context context)
		{
			super(context);
		}
		
		
		public void setChoices(List<String> choices, String[] selectedItems, OnChoicesChangedListener listener)
		{
			//so you'd like to show "All" when ever it's appropriate.
            items = choices;
            placeholder = "Please choose";
			this.listener = listener;
			
			boolean allchecked = false;
			boolean anyChecked = false;
	        StringBuffer summary = new StringBuffer();
	        checked = new boolean[choices.size()];
	        for (int i=0; i< choices.size(); i++)
	        {
	        	String currItem = choices.get(i);
	        	// Each item whose text equals any selected label is checked, and labels not among
	        	// the choices are ignored. The summary follows choice order: choices
	        	// {"Red","Green","Blue"} with {"Blue","Red"} give "Red, Blue".
	        	for (int j = 0; j < selectedItems.length; j++) {
	        		if (selectedItems[j].equals(currItem)) {
			            anyChecked = true;
	        			summary.append(choices.get(i)).append(", ");
			            checked[i] = true;
	        		}
	        	}
	        }
            
	        // With no choices, this loop never finds an unchecked item, so the prompt becomes
	        // "All".
	        allchecked = true;
	        for (int j = 0; j < checked.length; j++) {
	        	if (!checked[j]) {
	        		allchecked = false;
	        		break;
	        	}
	        }
	        
	        String prompt = placeholder;
	        if(!allchecked && anyChecked) {
	            // Drops the trailing ", " left by the last append.
	            if(summary.length() > 2)
	                summary.setLength(summary.length() - 2);
	            prompt = summary.toString();
	        } else if (allchecked) {
	            prompt = allLabel;
	        } else if (!anyChecked) {
                prompt = placeholder;
            }
            
            // The adapter holds only the prompt, so the spinner's single row is that text.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{ prompt });
            this.setAdapter(adapter);
				
		}
		
		@Override
		public void onCancel(DialogInterface dialog)
		{
	        //refresh text on spinner
	        boolean allChecked = true;
            boolean noneChecked = true;
	        StringBuffer spinnerBuffer = new StringBuffer();
	        for (int i=0; i< items.size(); i++)
	        {
	            if (checked[i])
	            {
	            	noneChecked = false;
	            	spinnerBuffer.append(items.get(i));
			        spinnerBuffer.append(", ");
	            } else {
	            	allChecked = false;
	            }
	        }
            String spinnerText;
            // Unlike setChoices, an empty item list counts as none checked here and shows the
            // placeholder.
            if(noneChecked){
                spinnerText = placeholder;
            } else if(!allChecked) {
                if(spinnerBuffer.length() > 2)
                    spinnerBuffer.setLength(spinnerBuffer.length() - 2);
                spinnerText = spinnerBuffer.toString();
            } else {
                spinnerText = allLabel;
            }
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{ spinnerText });
	        this.setAdapter(adapter);
	        // The listener receives the live checked array, not a copy.
	        listener.onChoicesChanged(checked);
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked)
		{
			if (isChecked)
		        checked[which] = true;
			else
				checked[which] = false;
		}
		
		@Override
		public boolean performClick()
		{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	        // Passing checked opens the dialog with the current ticks, and onClick writes new
	        // ticks straight into it.
	        builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), checked, this);
	    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	    	{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// OK cancels the dialog, so both OK and a cancel reach onCancel.
					dialog.cancel();
				}
			});
	        builder.setOnCancelListener(this);
	        builder.show();
			return true;
		}
		
		public interface OnChoicesChangedListener
		{
			void onChoicesChanged(boolean[] selected);
		}

	}
