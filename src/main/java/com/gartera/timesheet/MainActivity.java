/*
 * Hosts the main tabbed screen with four pages: summary, projects, history and files. The page
 * shown last is saved to default preferences in onDestroy and restored on a fresh start. The
 * options menu starts report generation, the mileage editor, and voice, call-log and calendar
 * import, the last three only once any extension-install dialog is no longer needed. A successful
 * report switches to the files tab and can open the generated file in a chooser. Each onStart may
 * show the launch notice or the rating prompt, refreshes the media-button registration, and sends
 * an app-view hit to the analytics tracker.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.app.IndicatedTabActivity;
import com.gartera.contract.Files;
import com.gartera.contract.Reports;
import com.gartera.timesheet.calendar.EventImportActivity;
import com.gartera.timesheet.milage.MilageEditorActivity;
import com.gartera.timesheet.phone.CallImportActivity;
import com.gartera.timesheet.voice.MediaButtonReceiver;
import com.gartera.timesheet.voice.VoiceCommandActivity;

public class MainActivity extends IndicatedTabActivity implements ProjectOpenListener {
	private static final int REQUEST_CODE_VIEW_REPORT = 1;

	/**
	 * The order must match the cases in createPage and getPageTitle. The keys double as page tags,
	 * and showTab("files") relies on the last one.
	 */
	private static final String [] TAB_KEYS = { "summary", "projects", "calendar", "files" };

	@Override
	protected int getStartPosition (Bundle savedInstanceState, int savedPage) {
		// Preferences apply only on a fresh start; restored state keeps its own page. The default
		// 1 is the projects page.
		if (null == savedInstanceState) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			savedPage = prefs.getInt("initialMainTabPosition", 1);
		}
		return super.getStartPosition(savedInstanceState, savedPage);
	}

	@Override
	protected Object getPageTag (int index) {
		return TAB_KEYS[index];
	}

	@Override
	public void onProjectOpened (Uri uri) {
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	public int getPageCount () {
		return TAB_KEYS.length;
	}

	@Override
	protected Fragment createPage (int index) {
		Fragment fragment = null;
		switch (index) {
			case 0: {
				fragment = instantiateFragment(SummaryFragment.class, new Bundle());
				break;
			}
			case 1: {
				fragment = instantiateFragment(ProjectListFragment.class, new Bundle());
				break;
			}
			case 2: {
				fragment = instantiateFragment(HistoryFragment.class, new Bundle());
				break;
			}
			case 3: {
				Bundle args = new Bundle();
				args.putParcelable("_data", Files.getContentUri(this).build());
				fragment = instantiateFragment(FileListFragment.class, args);
				break;
			}
		}
		return fragment;
	}

	@Override
	protected CharSequence getPageTitle (int index) {
		CharSequence title = null;
		switch (index) {
			case 0: {
				title = getText(ResourceIds.title_overview);
				break;
			}
			case 1: {
				title = getText(ResourceIds.title_projects);
				break;
			}
			case 2: {
				title = getText(ResourceIds.title_history);
				break;
			}
			case 3: {
				title = getText(ResourceIds.title_files);
				break;
			}
		}
		return title;
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_VIEW_REPORT: {
				// Only a successful report switches tabs. The returned data intent is copied and
				// turned into a VIEW with read permission granted. setFlags replaces any flags
				// copied from data.
				if (Activity.RESULT_OK == resultCode) {
					showTab("files");
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					if (Preferences.isViewGeneratedFiles(prefs)) {
						Intent viewFile = new Intent(data);
						viewFile.setAction(Intent.ACTION_VIEW);
						viewFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(Intent.createChooser(viewFile, getText(ResourceIds.dialog_view_with)));
					}
				}
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getSupportMenuInflater().inflate(MenuIds.main_options, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onDestroy () {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// commit() writes synchronously, so the page is stored before the activity goes away.
		prefs.edit().putInt("initialMainTabPosition", getCurrentPage()).commit();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int itemId = item.getItemId();
		if (ViewIds.report == itemId) {
			Uri chooser = Reports.getContentUri(this).build();
			Uri folder = Files.getContentUri(this).build();
			Intent intent = new Intent(Intent.ACTION_RUN, chooser)
				.putExtra(Intent.EXTRA_STREAM, folder)
				.putExtra("clientChoice", true)
				.putExtra("timespanChoice", true);
			startActivityForResult(intent, REQUEST_CODE_VIEW_REPORT);
		}
		else if (ViewIds.milage == itemId) {
			startActivity(new Intent(this, MilageEditorActivity.class));
		}
		else if (ViewIds.voice_command == itemId) {
			if (null == ExtensionInstallDialog.showIfNeeded(this, 
					ResourceIds.dialog_extension_voice_commands, 
					2))
				startActivity(new Intent(this, VoiceCommandActivity.class));
		}
		else if (ViewIds.import_call == itemId) {
			if (null == ExtensionInstallDialog.showIfNeeded(this, 
					ResourceIds.dialog_extension_call_log, 
					1))
				startActivity(new Intent(this, CallImportActivity.class));
		}
		else if (ViewIds.import_event == itemId) {
			if (null == ExtensionInstallDialog.showIfNeeded(this, 
					ResourceIds.dialog_extension_calendar_import, 
					1))
				startActivity(new Intent(this, EventImportActivity.class));
		}
		else return MenuHelper.handleMenuItem(this, item);
		return true;
	}

	@Override
	public boolean onSearchRequested () {
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment instanceof SearchFragment)
			((SearchFragment)currentFragment).expandSearch();
		return false;
	}

	@Override
	protected void onStart () {
		super.onStart();
		// The rating prompt is considered only when no launch notice was shown, so each start
		// shows at most one of the two.
		if (null == LaunchNoticeDialog.createIfUpdated(this)) {
			RateAppDialog.createIfDue(this);
		}
		MediaButtonReceiver.updateRegistration(this);
		
		TimesheetApplication.getTracker().send(
				MapBuilder.createAppView()
				.set("&cd", "MainActivity")
				.build());
	}

}
