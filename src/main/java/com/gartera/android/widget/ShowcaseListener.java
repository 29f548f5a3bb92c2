package com.gartera.android.widget;

/**
 * onDismissed is never called once onDismissedWithResult was.
 */
public interface ShowcaseListener {
	// The showcase went away without an answer (its window closed).
	void onDismissed(Showcase showcase);

	// The user closed the showcase: recognized when he acknowledged it or tapped the shown view.
	void onDismissedWithResult(Showcase showcase, boolean recognized);
}
