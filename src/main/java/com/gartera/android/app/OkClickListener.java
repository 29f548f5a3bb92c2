/*
 * Routes a click on the positive button to TextInputDialog.onClick as BUTTON_POSITIVE, so
 * validation decides whether the dialog closes.
 */
package com.gartera.android.app;

import android.content.DialogInterface;
import android.view.View;

class OkClickListener implements View.OnClickListener {
	final TextInputDialog dialog;

	OkClickListener (TextInputDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick (View v) {
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
