/*
 * Callbacks an EditorFragment uses to tell its host that editing was cancelled or finished, with
 * an optional follow-up Intent.
 */
package com.gartera.timesheet;

import android.content.Intent;

public interface FragmentListener {
	public void onFragmentCancelled(EditorFragment fragment, Intent launchIntent);
	public void onFragmentFinished(EditorFragment fragment, Intent launchIntent);
}
