/*
 * validate decides whether OK is accepted, and only then is apply called with the same text.
 */
package com.gartera.android.app;

public interface TextInputListener {
	boolean validate (TextInputDialog dialog, CharSequence text);

	void apply (TextInputDialog dialog, CharSequence text);
}
