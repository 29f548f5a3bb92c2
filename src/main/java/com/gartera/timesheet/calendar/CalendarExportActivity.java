package com.gartera.timesheet.calendar;

import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.gartera.timesheet.ExtensionInstallDialog;
import com.gartera.timesheet.ResourceIds;

/**
 * Settings entry "calendarExport": exports tasks to a calendar through the extension;
 * enabled by the application on API 14+.
 */
public class CalendarExportActivity extends SherlockFragmentActivity {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ExtensionInstallDialog.getExtensionVersionCode(this) < 1) {
			Toast.makeText(this, ResourceIds.toast_extension_required, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle(ResourceIds.activity_calendar_export);
		}
	}
}
