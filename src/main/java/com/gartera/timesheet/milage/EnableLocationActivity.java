/*
 * Starts a dialog-only activity that prompts the user to enable GPS, but only when the GPS
 * provider is switched off.
 */
package com.gartera.timesheet.milage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gartera.android.util.DialogFragments;

@SuppressLint("Registered")
public class EnableLocationActivity extends FragmentActivity {
	public static void checkGpsEnabled (Context context) {
		final LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Nothing is shown when the location service is unavailable or GPS is already enabled.
		if (null == locationManager || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return;
		context.startActivity(
			new Intent(context, EnableLocationActivity.class));
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog fragment is the activity's only content, and it finishes the activity when it
		// is dismissed.
		DialogFragments.showDialogFragment(this, EnableGpsDialogFragment.class, null);
	}
}
