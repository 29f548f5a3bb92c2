/*
 * Asks for a preset name in a text input dialog and passes it, trimmed, to the target
 * PresetListFragment. Names made only of whitespace are rejected.
 */
package com.gartera.timesheet.report;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.gartera.android.app.TextInputDialog;
import com.gartera.android.app.TextInputListener;
import com.gartera.timesheet.ResourceIds;

public final class SavePresetDialog extends DialogFragment
	implements TextInputListener
{
	@Override
	public boolean validate (TextInputDialog dialog, CharSequence value)
	{
		// Trimmed length counts only non-whitespace ends, so "  " gives 0 and is refused.
		return TextUtils.getTrimmedLength(value) > 0;
	}

	/**
	 * The target fragment must be a PresetListFragment, or the cast throws ClassCastException.
	 */
	@Override
	public void apply (TextInputDialog dialog, CharSequence value)
	{
		((PresetListFragment)getTargetFragment()).savePreset(value.toString().trim());
	}

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState)
	{
		TextInputDialog dialog = new TextInputDialog(getActivity(), this, null);
		dialog.setTitle(ResourceIds.dialog_save_preset);
		dialog.getEditText().setHint(ResourceIds.label_name);
		return dialog;
	}
}
