/*
 * Map screen for choosing a circular area. A radius overlay is centred from the starting intent,
 * from each new intent or from an address search, and OK returns its centre in degrees together
 * with its radius. Up and back both return RESULT_CANCELED, and OK without a centre shows a toast
 * and keeps the screen open. The remaining actions toggle the my-location, satellite and traffic
 * layers.
 */
package com.gartera.timesheet.auto;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.gartera.timesheet.MenuHelper;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;
import com.gartera.timesheet.map.SearchMapActivity;

public class PickPositionActivity extends SearchMapActivity {
	private RadiusOverlay overlay;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The overlay has to exist before applyIntent, which writes its radius and centre.
		overlay = new RadiusOverlay(this);
		getMapView().getOverlays().add(overlay);
		applyIntent(getIntent());
	}

	@Override
	public void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, later getIntent calls would still return the intent that created the
		// activity.
		setIntent(intent);
		applyIntent(intent);
	}

	protected void applyIntent (Intent intent) {
		// The radius defaults to 100 when the extra is absent.
		overlay.setRadius(intent.getFloatExtra("radius", 100));
		if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
			// The map API works in microdegrees, so degrees are multiplied by 1e6 and truncated;
			// for example, 48.8566 becomes 48856600.
			final GeoPoint center = new GeoPoint(
					(int) (intent.getDoubleExtra("latitude", 0) * 1e6),
					(int) (intent.getDoubleExtra("longitude", 0) * 1e6));
			overlay.setCenter(center);
			overlay.zoomToRadius(getMapView());
		} else {
			// Without both coordinates the centre is cleared and the map redrawn without zooming.
			overlay.setCenter(null);
			getMapView().invalidate();
		}
	}

	@Override
	public void onBackPressed () {
		setResult(RESULT_CANCELED, null);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		final int itemId = item.getItemId();
		if (android.R.id.home==itemId) {
			setResult(RESULT_CANCELED, null);
			finish();
		} else if (ViewIds.ok == itemId) {
			final GeoPoint location = overlay.getCenter();
			if (null!=location) {
				setResult(RESULT_OK,
						new Intent()
								.putExtra("latitude", location.getLatitudeE6()/1e6)
								.putExtra("longitude", location.getLongitudeE6()/1e6)
								.putExtra("radius", overlay.getRadius()));
				finish();
			} else {
				Toast.makeText(this, ResourceIds.toast_no_location,
						Toast.LENGTH_SHORT).show();
			}
		} else if (ViewIds.my_location == itemId) {
			setMyLocationEnabled(!isMyLocationEnabled(), true);
		} else if (ViewIds.satellite == itemId) {
			setSatelliteEnabled(!isSatelliteEnabled(), true);
		} else if (ViewIds.traffic == itemId) {
			setTrafficEnabled(!isTrafficEnabled(), true);
		} else if (!MenuHelper.handleMenuItem(this, item))
			return false;
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(MenuIds.map_pick_options, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void moveToAddress (Address address) {
		super.moveToAddress(address);
		// After the map moves to the found address, the overlay is centred there and the zoom is
		// fitted to the radius.
		final GeoPoint pos = new GeoPoint(
				(int) (address.getLatitude() * 1e6),
				(int) (address.getLongitude() * 1e6));
		overlay.setCenter(pos);
		overlay.zoomToRadius(getMapView());
	}
}
