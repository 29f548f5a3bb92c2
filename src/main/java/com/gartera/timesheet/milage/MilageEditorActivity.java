/*
 * Hosts the mileage task editor fragment under a mileage subtitle. When the fragment reports it
 * has finished, the activity shows a saved toast, starts MilageService so location tracking
 * begins, and prompts for GPS if it is off. Only then does the base class handle completion.
 * onStart reports a screen view to the application's tracker.
 */
package com.gartera.timesheet.milage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.timesheet.BaseEditorActivity;
import com.gartera.timesheet.EditorFragment;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetApplication;

public class MilageEditorActivity extends BaseEditorActivity {
	@Override
	protected Fragment createFragment (Bundle args) {
		return createTaskFragment(args);
	}

	@Override
	public void onFragmentFinished (EditorFragment fragment, Intent data) {
		Toast.makeText(this, ResourceIds.toast_task_saved, Toast.LENGTH_SHORT)
			.show();
		// The service counts open trips on its own and stops tracking again if none remain.
		MilageService.start(this);
		EnableLocationActivity.checkGpsEnabled(this);
		super.onFragmentFinished(fragment, data);
	}

	protected MileageEditFragment createTaskFragment (Bundle args) {
		return (MileageEditFragment)createFragmentWithArgs(MileageEditFragment.class, new Bundle());
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setSubtitle(ResourceIds.title_sub_milage_task);
	}

	@Override
	protected void onStart () {
	    super.onStart();
	    TimesheetApplication.getTracker()
	    	.send(MapBuilder.createAppView()
	    		.set("&cd", "MilageEditorActivity")
	            .build());
    }
}
