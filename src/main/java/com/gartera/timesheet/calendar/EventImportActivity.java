package com.gartera.timesheet.calendar;

import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.gartera.timesheet.ExtensionInstallDialog;
import com.gartera.timesheet.ResourceIds;

/**
 * Imports a calendar event as a task (read through the extension's calendar authority);
 * enabled by the application on API 14+.
 */
public class EventImportActivity extends SherlockFragmentActivity {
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
}
