/*
 * Lets the user pick a note text size and hands it to the hosting NotepadActivity; both methods
 * cast the activity, so any other host fails with a ClassCastException.
 */
package com.gartera.timesheet.note;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gartera.android.app.NumberPickerDialog;
import com.gartera.android.app.OnNumberSelectedListener;
import com.gartera.timesheet.ResourceIds;

public class TextSizeDialogFragment extends DialogFragment implements OnNumberSelectedListener {

	@Override
	public void onNumberSelected(NumberPickerDialog dialog, int value) {
		NotepadActivity activity = (NotepadActivity)getActivity();
		activity.setTextSize(value, true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		NotepadActivity activity = (NotepadActivity)getActivity();
		// Offers 4 to 48; adding 0.5 before the int cast rounds the current size, so 13.6 sp opens
		// at 14.
		NumberPickerDialog dialog = new NumberPickerDialog(
				activity,
				this,
				4,
				48,
				(int)(activity.getTextSizeSp()+0.5f));
		dialog.setTitle(ResourceIds.dialog_text_size);
		return dialog;
	}
}
