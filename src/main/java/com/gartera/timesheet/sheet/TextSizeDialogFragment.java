/*
 * Shows a number picker for the table's text size in points, from 4 to 48, and saves the chosen
 * size as the activity's default.
 */
package com.gartera.timesheet.sheet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gartera.android.app.NumberPickerDialog;
import com.gartera.android.app.OnNumberSelectedListener;
import com.gartera.timesheet.ResourceIds;

public class TextSizeDialogFragment
	extends DialogFragment
	implements OnNumberSelectedListener {
	
	@Override
	public void onNumberSelected (final NumberPickerDialog dialog, final int textSize) {
		((SpreadsheetActivity)getActivity ()).setTextSize ((float)textSize, true);
	}
	
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		final SpreadsheetActivity activity = (SpreadsheetActivity)getActivity ();
		final NumberPickerDialog dialog = new NumberPickerDialog (
				activity, this, 4, 48, (int)(activity.getTextSize () + 0.5f));
		dialog.setTitle (ResourceIds.dialog_text_size);
		return dialog;
	}
}
