/*
 * Hosts AutomationEditFragment, seeds a new automation with the launching intent's project_id
 * extra when there is one, and shows a toast once the fragment reports the save finished.
 */
package com.gartera.timesheet.auto;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.gartera.timesheet.BaseEditorActivity;
import com.gartera.timesheet.EditorFragment;
import com.gartera.timesheet.ResourceIds;

/** Inserts (INSERT on the automations) or edits (EDIT on one) an automation. */
public class AutomationEditorActivity extends BaseEditorActivity {
	@Override
	protected ContentValues getInitialValues (Intent intent) {
		final ContentValues values = new ContentValues();
		// Only a present extra is copied, so the -1 default never reaches the values.
		if (intent.hasExtra("project_id"))
			values.put("project_id", intent.getLongExtra("project_id", -1));
		return values;
	}

	@Override
	protected Fragment createFragment (Bundle savedInstanceState) {
		// A fragment is created only on a fresh start; with saved state this returns null.
		return null == savedInstanceState ? createFragment(AutomationEditFragment.class) : null;
	}

	@Override
	public void onFragmentFinished (EditorFragment fragment, Intent launchIntent) {
		super.onFragmentFinished(fragment, launchIntent);
		Toast.makeText(this, ResourceIds.toast_automation_saved, Toast.LENGTH_SHORT).show();
	}
}
