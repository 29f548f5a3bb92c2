/*
 * Answers a create-shortcut request without showing UI. It builds the shortcut Intent, name and
 * icon, returns them as RESULT_OK and finishes.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ShortcutActivity extends Activity {
	protected abstract Intent createShortcutIntent ();

	/**
	 * Defaults to the activity title; subclasses may override this or the icon.
	 */
	protected String getShortcutName () {
		return getTitle().toString();
	}

	protected int getShortcutIcon () {
		return DrawableResources.ic_launcher;
	}

	//
	// Activity methods
	//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Activity activity = this;
		// fromContext records the icon as a resource of this app's package.
		final Intent shortcut = new Intent()
			.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createShortcutIntent())
			.putExtra(Intent.EXTRA_SHORTCUT_NAME, getShortcutName())
			.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, getShortcutIcon()));

		setResult(Activity.RESULT_OK, shortcut);
		finish();
	}
}
