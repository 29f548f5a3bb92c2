/*
 * Text key listener for URI-style fields that drops the slash, backslash and numpad divide keys.
 * Every other key is passed to TextKeyListener with the given capitalization and autotext
 * settings.
 */
package com.gartera.android.util;

import android.text.Editable;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.View;

public class FilteredKeyListener extends TextKeyListener {

	/**
	 * Both key-down and key-up consult this, so a subclass can block further key codes by
	 * overriding it.
	 */
	protected boolean isAllowedKey(int code) {
		switch (code) {
		case KeyEvent.KEYCODE_BACKSLASH:
		case KeyEvent.KEYCODE_SLASH:
		case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
			return false;
		}
		return true;
	}

	public FilteredKeyListener(Capitalize cap, boolean autoText) {
		super(cap, autoText);
	}

	@Override
	public int getInputType() {
		// Tells input methods the field holds URI text.
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
	}

	// Disallowed keys are consumed so they never reach the text
	@Override
	public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
		return isAllowedKey(keyCode) ? super.onKeyDown(view, content, keyCode, event) : true;
	}

	@Override
	public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
		return isAllowedKey(keyCode) ? super.onKeyUp(view, content, keyCode, event) : true;
	}
}
