/*
 * Shows report options and saved presets as two tabbed pages that are kept in step with the pager.
 * The options page asks through showReportOptions for a file chooser. The chosen file name and
 * folder then start an export, either a generic report or an IIF file, whose result comes back
 * through onResult and ends the Activity. Preset actions from the list are sent to the options
 * fragment on page 0.
 */
package com.gartera.timesheet.report;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.app.TabPagerActivity;
import com.gartera.android.util.DialogFragments;
import com.gartera.android.util.FileUtils;
import com.gartera.contract.ReportPresets;
import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.ExportTask;
import com.gartera.timesheet.FileChooserDialogFragment;
import com.gartera.timesheet.FileChooserListener;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.MenuHelper;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ResultListener;
import com.gartera.timesheet.TimesheetApplication;

public class ReportActivity extends TabPagerActivity implements
		ActionBar.TabListener, FileChooserListener, ResultListener, ReportOptionsListener,
		PresetListener {
	@Override
	public void onResult(Intent result) {
		// Sets the export's Intent as the Activity result and closes the Activity.
		Toast.makeText(this, ResourceIds.toast_report_saved, Toast.LENGTH_SHORT)
				.show();
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * which indexes the same position in the chooser's report names, so dialog_report_types must
	 * stay in the same order as dialog_report_names.
	 */
	protected String getReportType(int which) {
		return getResources().getStringArray(ArrayResources.dialog_report_types)[which];
	}

	@Override
	public void openPreset(Uri preset) {
		setPage(0, true);
		// The cast holds because createPage always makes page 0 a ReportEditFragment.
		ReportEditFragment fragment = (ReportEditFragment) getFragment(0);
		fragment.loadPresetUris(preset);
	}

	@Override
	public void editPreset(Uri preset) {
		ReportEditFragment fragment = (ReportEditFragment) getFragment(0);
		fragment.updatePreset(preset);
	}

	@Override
	public void onFileSelected(Bundle extra, int which, String filename) {
		String mimeType;
		Bundle options = extra.getBundle("options");
		// The target folder travels in the extra built by showReportOptions, which copies it from
		// the launching Intent.
		Uri parentFolder = extra.getParcelable(Intent.EXTRA_STREAM);
		ContentValues values = new ContentValues();
		// Date placeholders in the typed name are expanded before the file is created.
		values.put("_display_name",
				FileUtils.expandDatePlaceholders(filename));
		switch (options.getInt("type")) {
		case 0:
			mimeType = getReportType(which);
			values.put("mime_type", mimeType);
			// Both tasks get the same three arguments (options, folder, values), which
			// IifReportWriter.exportDocument reads in that order.
			new ExportTask(this).execute(new ReportGenerator2(this)
					.loadArguments(options), parentFolder, values);
			break;
		case 1:
			mimeType = "application/vnd.shana.informed.interchange";
			values.put("mime_type", mimeType);
			new IifReportWriter(this).execute(options, parentFolder, values);
			break;
		default:
			// An unknown type starts no export, but the event is still sent with "unknown".
			mimeType = "unknown";
			break;
		}
		TimesheetApplication.getTracker().send(
				MapBuilder.createEvent("report", "create", mimeType, null).build());
	}

	@Override
	public void onFileSelectionCancelled(Bundle extra) {
	}

	@Override
	public void showReportOptions(Bundle options) {
		Bundle extra = new Bundle();
		extra.putBundle("options", options);
		extra.putParcelable(Intent.EXTRA_STREAM, getIntent()
				.getParcelableExtra(Intent.EXTRA_STREAM));
		extra.putString("filename", getString(ResourceIds.filename_report));
		// Type 0 lets the user choose among several formats with their extensions, and type 1
		// fixes the iif extension; any other type opens no dialog.
		switch (options.getInt("type")) {
		case 0:
			extra.putInt("types", ArrayResources.dialog_report_names);
			extra.putInt("extensions", ArrayResources.dialog_report_extensions);
			DialogFragments.showDialogFragment(this,
					FileChooserDialogFragment.class, extra);
			break;
		case 1:
			extra.putString("extension", "iif");
			DialogFragments.showDialogFragment(this,
					FileChooserDialogFragment.class, extra);
			break;
		}
	}

	@Override
	public void onSavePreset(String label) {
		Uri url = ReportPresets.getContentUri(this).build();
		ReportEditFragment fragment = (ReportEditFragment) getFragment(0);
		fragment.savePreset(url, label);
	}

	@Override
	public int getPageCount() {
		return 2;
	}

	@Override
	protected Fragment createPage(int i) {
		Fragment fragment = null;
		switch (i) {
		case 0: {
			// Report Options
			Intent intent = getIntent();
			Bundle args = new Bundle();
			// The report's data URI and both choice flags come from the launching Intent, and the
			// flags default to false.
			args.putParcelable("_data", intent.getData());
			args.putBoolean("clientChoice", intent.getBooleanExtra(
					"clientChoice", false));
			args.putBoolean("timespanChoice", intent.getBooleanExtra(
					"timespanChoice", false));
			fragment = instantiateFragment(ReportEditFragment.class, args);
			break;
		}
		case 1: {
			// Preset List
			fragment = instantiateFragment(PresetListFragment.class, null);
			break;
		}
		}
		return fragment;
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, null);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.report_activity);
		// Turning a page selects the matching tab, and onTabSelected turns the page for a tab, so
		// tab positions must match page indices.
		getPager().setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getSupportActionBar().setSelectedNavigationItem(position);
			}
		});
	}

	@Override
	protected CharSequence getPageTitle(int position) {
		return getString(0 == position ? ResourceIds.title_options : ResourceIds.title_presets);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		setPage(tab.getPosition(), true);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(MenuIds.help_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		}
		return MenuHelper.handleMenuItem(this, item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs are added in page order, options first, before super.onPostCreate runs.
		actionBar.addTab(actionBar.newTab().setText(ResourceIds.title_options)
				.setTag("options").setTabListener(this));
		actionBar
				.addTab(actionBar.newTab().setText(ResourceIds.title_presets)
						.setTag("presets").setTabListener(this));
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TimesheetApplication.getTracker().send(
				MapBuilder.createAppView().set("&cd", "ReportActivity").build());
	}
}
