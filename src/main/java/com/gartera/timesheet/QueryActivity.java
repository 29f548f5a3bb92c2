/*
 * Base for screens that delete one content item after an optional confirmation. onCreate either
 * deletes straight away under a translucent theme, or lets the subclass handleUri, which can call
 * query. QueryHandler2 then shows a ConfirmDialogFragment built from the first row, and OK leads
 * to startQuery, which issues the delete. The delete result ends the activity with RESULT_OK and
 * an Intent holding the item, or with RESULT_CANCELED.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.gartera.android.app.MenuThemes;
import com.gartera.android.util.UriUtils;

public abstract class QueryActivity extends FragmentActivity {
	private QueryHandler2 handler;

	final void startQuery(final Uri item, final String selection, final String[] selectionArgs) {
		// Starts an asynchronous delete. The cookie Intent carries the item URI and becomes the
		// result data on success.
		handler.startDelete(-1, new Intent(null, item), item, selection, selectionArgs);
	}

	protected abstract CharSequence getItemTitle(Cursor cursor);

	protected abstract CharSequence getItemMessage(Cursor cursor);

	protected void finishWithResult(Intent data) {
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	protected void cancel() {
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}

	protected boolean shouldSkipUi() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Confirmation is skipped only when the URI's last segment is numeric and the
		// confirm-delete preference is off.
		return UriUtils.isLastSegmentNumeric(getIntent().getData()) &&
				!Preferences.isConfirmDelete(prefs);
	}

	protected abstract boolean handleUri(final Uri uri, final String selection, final String[] selectionArgs);

	protected final boolean query(final Uri item, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		// The item URI doubles as the cookie, which the handler passes to the confirmation dialog.
		handler.startQuery(-1, item, item, projection, selection, selectionArgs, sortOrder);
		return true;
	}

	//
	// Activity methods
	//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		handler = new QueryHandler2(this, getContentResolver());
		final Intent intent = getIntent();
		final Uri uri = intent.getData();
		final String selection = intent.getStringExtra("selection");
		final String[] selectionArgs = intent.getStringArrayExtra("selectionArgs");

		// In the skip case the theme is set before super.onCreate so the translucent window takes
		// effect.
		if (shouldSkipUi()) {
			// keep the activity's UI from being shown
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);

			super.onCreate(savedInstanceState);
			startQuery(uri, selection, selectionArgs);
		} else {
			super.onCreate(savedInstanceState);
			// A false return means the subclass did not handle the URI, so the activity closes.
			if (!handleUri(uri, selection, selectionArgs)) {
				finish();
			}
		}
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		MenuThemes.applyIconMenuTheme(featureId, menu);

		return super.onCreatePanelMenu(featureId, menu);
	}
}
