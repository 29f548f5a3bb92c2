/*
 * Hosts one EditorFragment and turns its save and discard outcomes into an activity result. Menu
 * items and the back key call into the fragment through save or requestDiscard. The fragment
 * reports back through the FragmentListener callbacks, which set the result, may start a follow-up
 * Intent, and then finish.
 */
package com.gartera.timesheet;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.app.SingleFragmentActivity;

public abstract class BaseEditorActivity extends SingleFragmentActivity implements FragmentListener {

	/**
	 * Subclasses override this to seed the editor; the default null leaves the fragment without
	 * initial values.
	 */
	protected ContentValues getInitialValues(Intent intent) {
		return null;
	}

	protected EditorFragment createFragment(Class<? extends EditorFragment> fragmentClass) {
		return createFragmentWithArgs(fragmentClass, new Bundle());
	}

	protected EditorFragment createFragmentWithArgs(Class<? extends EditorFragment> fragmentClass, Bundle args) {
		final Intent intent = getIntent();
		args.putParcelable("_data", intent.getData());
		final ContentValues values = getInitialValues(intent);
		// The same values go under both keys; EditorFragment.getInitialValues reads the
		// initialValues one.
		args.putParcelable("_contentValues", values);
		args.putParcelable("initialValues", values);
		return (EditorFragment) showFragment(fragmentClass, args);
	}

	protected void requestDiscard(Intent launchIntent) {
		((EditorFragment) getFragment()).requestDiscard(launchIntent);
	}

	@Override
	public void onFragmentCancelled(EditorFragment fragment, Intent launchIntent) {
		// A launch Intent, such as the Up parent, is started before finishing, so navigation still
		// happens after a discard.
		setResult(RESULT_CANCELED, null);
		if (launchIntent != null) {
			startActivity(launchIntent);
		}
		finish();
	}

	@Override
	public void onFragmentFinished(EditorFragment fragment, Intent launchIntent) {
		// Success needs an Intent: a null one is reported as cancelled, otherwise the Intent
		// becomes the result data.
		setResult(launchIntent != null ? RESULT_OK : RESULT_CANCELED, launchIntent);
		finish();
	}

	protected void save(Intent launchIntent) {
		((EditorFragment) getFragment()).applyChanges(launchIntent);
	}

	protected void saveWithUri(Intent launchIntent, Uri uri) {
		// The URI is attached only when both are present, so a null URI never clears existing
		// data.
		if (launchIntent != null && uri != null) {
			launchIntent.setData(uri);
		}
		save(launchIntent);
	}

	//
	// Activity methods
	//

	@Override
	public void onBackPressed() {
		// Back goes through the discard confirmation instead of closing at once.
		requestDiscard(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	@TargetApi(16)
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (android.R.id.home == itemId) {
			// getParentActivityIntent exists only from API 16, so older devices discard without
			// navigating up.
			final Intent parentIntent = Build.VERSION.SDK_INT >= 16 ? getParentActivityIntent() : null;
			if (parentIntent != null) {
				parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			requestDiscard(parentIntent);
		} else if (ViewIds.discard == itemId) {
			requestDiscard(null);
		} else if (ViewIds.save == itemId) {
			// A fresh Intent is passed so that a successful finish yields RESULT_OK.
			save(new Intent());
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
