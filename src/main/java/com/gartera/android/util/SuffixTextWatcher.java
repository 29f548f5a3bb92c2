/*
 * Keeps a fixed suffix at the end of edited text, with the cursor in front of it. After each
 * change the text gets the suffix appended if it no longer ends with it. A selection end past the
 * suffix start is then pulled back to that start. The updating flag stops the watcher from
 * reacting to its own edits.
 */
package com.gartera.android.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

public class SuffixTextWatcher implements TextWatcher {
	private boolean updating = false;
	private final String text;

	public SuffixTextWatcher(String text) {
		this.text = text;
	}

	// Ensures the editable ends with the text; returns the offset where the text starts
	private static int replaceText(Editable editable, CharSequence text) {
		final int length = editable.length();
		int editableLength = length;
		int textLength = text.length();
		// Matches characters from the end of both strings. "ab.txt" with ".txt" matches four
		// characters and returns 2. "ab.tx" mismatches at once, so ".txt" is appended and the old
		// length 5 is returned.
		while (editableLength > 0 && textLength > 0 && editable.charAt(editableLength - 1) == text.charAt(textLength - 1)) {
			--editableLength;
			--textLength;
		}
		// When the content is exactly the suffix it is cleared, so the field becomes empty instead
		// of showing only the suffix.
		if (editableLength == 0 && textLength == 0) {
			editable.clear();
		} else if (textLength > 0) {
			editable.append(text);
			editableLength = length;
		}
		return editableLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public synchronized void afterTextChanged(Editable s) {
		if (updating)
			return;
		updating = true;
		try {
			final int offset = replaceText(s, text);
			// A cursor or selection end beyond the suffix start collapses to that start.
			if (Selection.getSelectionEnd(s) > offset)
				Selection.setSelection(s, offset, offset);
		} finally {
			updating = false;
		}
	}
}
