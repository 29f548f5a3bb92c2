/*
 * Hosts the call log list and turns a picked call into a new timesheet task. The list fragment
 * reports a click through importCall, which rounds the call's start and end with the user's time
 * preferences, then launches an insert intent carrying both times in minutes and a summary. If the
 * extension version check fails, onCreate shows a toast and closes the activity; otherwise it sets
 * up the action bar for up navigation.
 */
package com.gartera.timesheet.phone;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.contract.Projects;
import com.gartera.timesheet.ExtensionInstallDialog;
import com.gartera.timesheet.MenuHelper;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetApplication;

public class CallImportActivity extends SingleFragmentActivity implements CallImportListener {

	@Override
	protected Fragment onCreateFragment(Bundle savedInstanceState) {
		return createFragment(savedInstanceState);
	}

	@Override
	public void importCall(String number, long date, long duration, String name) {
		Context context = this;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The fields are filled in the default zone, then reread as UTC, so normalized holds the
		// local wall-clock time expressed as UTC millis; for example, 09:00 local becomes 09:00
		// UTC.
		Time time = new Time();
		time.set(date);
		time.timezone = Time.TIMEZONE_UTC;
		time.gmtoff = 0;
		long normalized = time.normalize(true);
		long tstart = Preferences.floorTime(prefs, normalized);
		// The end is the start of the call plus its duration in milliseconds, rounded with tstart
		// passed along as the range start.
		long tend = Preferences.roundTimeInRange(prefs, normalized+duration, tstart);

		// The project segment of the URI is a literal "?". tstart and tend are sent as whole
		// minutes because integer division drops any seconds left over.
		Intent it = new Intent(Intent.ACTION_INSERT, Projects.getContentUri(context).appendPath("?").appendEncodedPath("tasks").build());
		it.putExtra("tstart", tstart/DateUtils.MINUTE_IN_MILLIS);
		it.putExtra("tend", tend/DateUtils.MINUTE_IN_MILLIS);
		// The summary uses the cached contact name when there is one, and falls back to the raw
		// number when the name is null or empty.
		if (TextUtils.isEmpty(name))
			it.putExtra("summary", getString(ResourceIds.format_call_summary, number));
		else
			it.putExtra("summary", getString(ResourceIds.format_call_summary, name));
		
		startActivity(it);
	}

	protected CallLogListFragment createFragment(Bundle args) {
		return (CallLogListFragment)instantiateFragment(CallLogListFragment.class, new Bundle());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A version code below 1 shows a toast and finishes; the action bar setup in the else
		// branch is then skipped.
		if (ExtensionInstallDialog.getExtensionVersionCode(this) < 1) {
			Toast.makeText(this, ResourceIds.toast_extension_required, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			final ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setSubtitle(ResourceIds.title_sub_call_import);
		}
	}

	@Override
	@TargetApi(16)
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// NEW_TASK with CLEAR_TOP brings back the parent activity, and finish() removes this one;
		// getParentActivityIntent needs API 16.
		if (android.R.id.home == item.getItemId()) {
			// Same as the up button...
			startActivity(getParentActivityIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			handled = true;
		} else {
			handled = MenuHelper.handleMenuItem(this, item);
		}
		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sends a screen view named after this activity each time it becomes visible.
		TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "CallImportActivity").build());
	}
}
