/*
 * Shows a number picker for the spreadsheet column width, starting at the activity's current
 * width, and passes the chosen value back to the activity, which saves it as the default for later
 * sessions.
 */
package com.gartera.timesheet.sheet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gartera.android.app.NumberPickerDialog;
import com.gartera.android.app.OnNumberSelectedListener;
import com.gartera.timesheet.ResourceIds;

public class ColumnWidthDialogFragment
	extends DialogFragment
	implements OnNumberSelectedListener {
	
	/**
	 * setDefault is true here, so the picked width is also written to the activity's preferences
	 * and restored by onCreate.
	 */
	@Override
	public void onNumberSelected (final NumberPickerDialog dialog, final int columnWidth) {
		((SpreadsheetActivity)getActivity ()).setColumnWidth (columnWidth, true);
	}
	
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		final SpreadsheetActivity activity = (SpreadsheetActivity)getActivity ();
		// The picker allows widths from 50 to 600.
		final NumberPickerDialog dialog = new NumberPickerDialog (
				activity, this, 50, 600, activity.getColumnWidth ());
		dialog.setTitle (ResourceIds.dialog_column_width);
		return dialog;
	}
}
