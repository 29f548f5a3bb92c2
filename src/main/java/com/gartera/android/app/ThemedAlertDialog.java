package com.gartera.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.gartera.android.resources.Attrs;

public class ThemedAlertDialog extends AlertDialog {
	public ThemedAlertDialog (Context context, int themeResId) {
		super(context, themeResId);

		// The theme may set inverseBackgroundForced; without it the default is kept.
		applyInverseBackground(getContext());
	}

	/**
	 * Resolve an attribute in the current theme of the given context.
	 * 
	 * @param attr
	 *            The attribute resource to look for.
	 * 
	 * @return The <code>.data</code> value, or 0 if the attribute is not found.
	 */
	protected static int resolveAttributeData (Context context, int attr) {
		TypedValue v = new TypedValue();
		// Returns the resolved data, or 0 when the attribute is missing.
		return context.getTheme().resolveAttribute(attr, v, true)
				? v.data
				: 0;
	}

	/**
	 * Applies the theme's inverseBackgroundForced attribute, if present.
	 * 
	 * @param context
	 *            The Context whose theme is read.
	 */
	private void applyInverseBackground (Context context) {
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(Attrs.inverseBackgroundForced, tv, true)) {
			setInverseBackgroundForced(tv.data != 0);
		}
	}

	@Override
	protected void onStart () {
		super.onStart();
		// Lets the title panel shrink on pre-Honeycomb devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Looks up the platform's "topPanel" id by name. An id of 0 means the platform has
			// none, and nothing is changed.
			Resources r = Resources.getSystem();
			int id = r.getIdentifier("topPanel", "id", "android");
			if (0 != id) {
				View v = getWindow().getDecorView().findViewById(id);
				if (null != v) {
					v.setMinimumHeight(0);
				}
			}
		}
	}
}
