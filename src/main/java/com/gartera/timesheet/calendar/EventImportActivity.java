package com.gartera.timesheet.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.contract.Projects;
import com.gartera.timesheet.ExtensionInstallDialog;
import com.gartera.timesheet.ResourceIds;

/**
 * Imports a calendar event as a task (read through the extension's calendar authority);
 * enabled by the application on API 14+.
 */
public class EventImportActivity extends SingleFragmentActivity implements OnEventSelectedListener {
	/**
	 * Converts a Julian day and minute to minutes since the epoch day. EPOCH_JULIAN_DAY with
	 * minute 90 gives 90; the next day gives 1530.
	 */
	private static long toMinutes (int julianDay, int minute) {
		return (julianDay - Time.EPOCH_JULIAN_DAY) * 1440L + minute;
	}

	@Override
	protected Fragment createFragment (Bundle savedInstanceState) {
		// No fragment without the extension; onCreate then finishes.
		return ExtensionInstallDialog.getExtensionVersionCode(this) < 1 ? null
				: instantiateFragment(EventCalendarFragment.class, new Bundle());
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ExtensionInstallDialog.getExtensionVersionCode(this) < 1) {
			Toast.makeText(this, ResourceIds.toast_extension_required, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			final ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setSubtitle(ResourceIds.title_sub_event_import);
		}
	}

	/** The event becomes a new task of a project still to be picked, with the event's times (local minutes) and title. */
	@Override
	public void onEventSelected (CalendarEvent event) {
		// The project segment is "?", so the task editor asks for the project. Times travel as
		// minutes since the epoch.
		startActivity(new Intent(Intent.ACTION_INSERT, Projects.getContentUri(this).appendPath("?").appendEncodedPath("tasks").build())
				.putExtra("tstart", toMinutes(event.startDay, event.startMinute))
				.putExtra("tend", toMinutes(event.endDay, event.endMinute))
				.putExtra("summary", event.title));
	}
}
