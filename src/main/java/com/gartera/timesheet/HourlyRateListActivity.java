/*
 * Hosts the hourly-rate list fragment and handles the actions that come out of it. Picking a rate
 * opens an edit intent for its URI. The import menu item starts a chooser, and a successful result
 * runs ImportFileTask against the hourly-rate import URI. The export item shows a
 * FileChooserDialogFragment, and the chosen type and name then drive an ExportTask over an
 * HourlyRatesSheet. onResult receives the intent for a generated file and opens it only when the
 * view-generated-files preference is on, and each start reports a screen view to analytics.
 */
package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.android.util.DialogFragments;
import com.gartera.contract.HourlyRates;
import com.gartera.contract.Files;

public class HourlyRateListActivity extends SingleFragmentActivity implements HourlyRateSelectionListener, FileChooserListener, ResultListener {
	/**
	 * Request code that links the import chooser started from the menu to its handling in
	 * onActivityResult.
	 */
	private static final int REQUEST_IMPORT = 1;

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return createListFragment(savedInstanceState);
	}

	@Override
	public void onResult(final Intent result) {
		// Show generated file if the preference is set
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The incoming intent is reused with only its action changed to ACTION_VIEW, so its data
		// and other fields stay as the caller built them.
		if (Preferences.isViewGeneratedFiles(prefs))
			startActivity(result.setAction(Intent.ACTION_VIEW));
	}

	@Override
	public void onHourlyRatePicked(final Uri item) {
		startActivity(new Intent(Intent.ACTION_EDIT, item));
	}

	protected HourlyRateListFragment createListFragment(final Bundle savedInstanceState) {
		// The fragment gets a null argument bundle, and savedInstanceState is not used here.
		return (HourlyRateListFragment) instantiateFragment(HourlyRateListFragment.class, null);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_IMPORT:
			// A cancelled chooser starts no task; on success the task gets the hourly-rate import
			// URI first and then the document URI the chooser returned.
			if (resultCode == RESULT_OK)
				new ImportFileTask(this).execute(HourlyRates.getImportUri(this)
						.build(), data.getData());
			break;
		default:
			// Any request code other than REQUEST_IMPORT goes to the base class unchanged.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		if (android.R.id.home == itemId) {
			// Up relaunches the parent with CLEAR_TOP so activities above an existing parent
			// instance are dropped, then finishes this one.
			startActivity(getParentActivityIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			return true;
		} else if (ViewIds.import_ == itemId) {
			startActivityForResult(ImportFileTask.createImportIntent(this), REQUEST_IMPORT);
			return true;
		} else if (ViewIds.export == itemId) {
			final Bundle args = new Bundle();
			// The dialog receives resource ids rather than the arrays, plus a default file name,
			// and its choice comes back through onFileSelected.
			args.putInt("types", ArrayResources.dialog_export_names);
			args.putInt("extensions", ArrayResources.dialog_export_extensions);
			args.putString("filename", getString(ResourceIds.filename_hourly_rates));
			DialogFragments.showDialogFragment(this, FileChooserDialogFragment.class, args);
			return true;
		} else {
			return MenuHelper.handleMenuItem(this, item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "HourlyRateListActivity").build());
	}

	/**
	 * Called to export data to a backing store.
	 */
	@Override
	public void onFileSelected(final Bundle extras, final int which, final String filename) {
		// which indexes dialog_export_types, so that array must match the dialog's name array
		// entry by entry; for example which 1 selects the second MIME type.
		final String mimeType = getResources().getStringArray(ArrayResources.dialog_export_types)[which];
		// The export target is a new document under the Files content URI, described only by its
		// display name and MIME type columns.
		final Uri fileUri = Files.getContentUri(this).build();
		final ContentValues values = new ContentValues();
		values.put(DocumentsContract.Document.COLUMN_DISPLAY_NAME, filename);
		values.put(DocumentsContract.Document.COLUMN_MIME_TYPE, mimeType);
		new ExportTask(this).execute(new HourlyRatesSheet(this), fileUri, values);
	}

	/**
	 * Nothing has been started before the chooser closes, so a cancel needs no work.
	 */
	@Override
	public void onFileSelectionCancelled(final Bundle extras) {
	}
}
