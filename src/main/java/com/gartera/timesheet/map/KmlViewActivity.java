/*
 * Read-only map activity for a KML document: its overlay has no drag or tap-to-add editing, a
 * found address only moves the map there at zoom 20, and the send action is enabled.
 */
package com.gartera.timesheet.map;

import android.graphics.drawable.Drawable;
import android.location.Address;

import com.actionbarsherlock.view.Menu;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.gartera.android.util.ViewHelper;
import com.gartera.timesheet.TimesheetApplication;
import com.gartera.timesheet.ViewIds;

public class KmlViewActivity extends MapBaseActivity {

	@Override
	protected ItemListOverlay createOverlay(Drawable defaultMarker) {
		return new ItemListOverlay(defaultMarker, getMapView(), null);
	}

	@Override
	protected void moveToAddress(Address address) {
		super.moveToAddress(address);

		MapController controller = getMapController();
		// Degrees become integer microdegrees by multiplying by 1E6 and truncating, e.g. latitude
		// 12.5 gives 12500000.
		controller.animateTo(new GeoPoint((int)(address.getLatitude() * 1E6), (int)(address.getLongitude() * 1E6)));
		controller.setZoom(20);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		ViewHelper.setItemEnabled(menu, ViewIds.send, true);

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "KmlViewActivity").build());
	}
}
