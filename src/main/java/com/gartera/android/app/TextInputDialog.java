/*
 * Asks for text in an alert dialog and lets a TextInputListener validate and apply it. OK gets its
 * click handler in onStart, so a rejected value keeps the dialog open. On success the order is
 * validate, then apply, then dismiss. Editor actions take the same OK path, and the text is
 * carried across recreation in the saved-state bundle.
 */
package com.gartera.android.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;

public class TextInputDialog extends AlertDialog implements DialogInterface.OnClickListener, TextView.OnEditorActionListener {
	private final TextInputListener listener;
	private final EditText editText;

	@SuppressLint("InflateParams")
	public TextInputDialog (Context context, TextInputListener listener, CharSequence initialText) {
		super(context);
		this.listener = listener;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			setIcon(DrawableResources.ic_dialog_menu_generic);
		// The OK button is created with no handler; its real handler is attached in onStart.
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(ResourceIds.dialog_ok), (DialogInterface.OnClickListener)null);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(ResourceIds.dialog_cancel), this);
		View v = LayoutInflater.from(context).inflate(LayoutIds.edit_text_dialog, null);
		editText = (EditText)v.findViewById(android.R.id.text1);
		setView(v, 0, 0, 0, 0);
	}

	public EditText getEditText () {
		return editText;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		switch (which) {
			// Without a listener, OK simply dismisses the dialog.
			case DialogInterface.BUTTON_POSITIVE: {
				Editable text = editText.getText();
				if (null != listener) {
					if (listener.validate(this, text)) {
						listener.apply(this, text);
					} else {
						// Rejected text keeps the dialog open and returns focus to the field so it
						// can be corrected.
						editText.requestFocus();
						return;
					}
				}
				// dismiss is used rather than cancel, so cancel listeners fire only for Cancel.
				dismiss();
				break;
			}
			case DialogInterface.BUTTON_NEGATIVE:
				cancel();
				break;
		}
	}

	@Override
	public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
			// An unspecified action counts only on key down, and then falls through to the submit
			// cases; key up and any other action return false.
			case EditorInfo.IME_ACTION_UNSPECIFIED:
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					break;
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_DONE:
			case EditorInfo.IME_ACTION_SEARCH:
			case EditorInfo.IME_ACTION_SEND:
				onClick(this, DialogInterface.BUTTON_POSITIVE);
				return true;
		}
		return false;
	}

	@Override
	public void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		editText.setText(savedInstanceState.getCharSequence("text"));
	}

	@Override
	public Bundle onSaveInstanceState () {
		Bundle state = super.onSaveInstanceState();
		state.putCharSequence("text", editText.getText());
		return state;
	}

	@Override
	public void onStart () {
		super.onStart();
		// Replacing the button's listener skips AlertDialog's automatic dismiss on click, so only
		// onClick decides whether to close; the keyboard is shown straight away.
		getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OkClickListener(this));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
