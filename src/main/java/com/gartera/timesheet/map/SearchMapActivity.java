/*
 * Base map activity with a collapsible address search and three map toggles. Search text flows
 * from the search view listeners into the package-visible query field. That field survives
 * recreation through saved state and re-expands the search item when the menu is rebuilt. A
 * geocode result reaches moveToAddress, which subclasses extend after this version collapses the
 * search. My-location, satellite and traffic settings are read from the "map" preferences at
 * creation without being rewritten, and menu toggles flip and persist them.
 */
package com.gartera.timesheet.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;
import com.gartera.android.app.MenuThemes;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;

public class SearchMapActivity extends SherlockMapActivity {
	
	/**
	 * Builds a geo URI from microdegree coordinates. For example, 12500000 and 3000000 with label
	 * "A B" and zoom 15 give geo:12.5,3.0?q=12.5,3.0(A%20B)&z=15. An empty label drops the
	 * parenthesised part, and zoom -1 drops the z parameter.
	 */
	public static Uri buildGeoUri(GeoPoint geoPoint, String label, int zoom) {
		StringBuilder sb = new StringBuilder();
		sb.append("geo:").append(geoPoint.getLatitudeE6() / 1e6).append(",").append(geoPoint.getLongitudeE6() / 1e6);
		sb.append("?q=").append(geoPoint.getLatitudeE6() / 1e6).append(",").append(geoPoint.getLongitudeE6() / 1e6);
		if (!TextUtils.isEmpty(label)) {
			sb.append('(').append(Uri.encode(label)).append(')');
		}
		if (-1 != zoom) {
			sb.append("&z=").append(zoom);
		}
		return Uri.parse(sb.toString());
	}
	
	private ExtendedMapView mapView;
	private MyLocationOverlay myLocationOverlay;
	/**
	 * Shared with the search listeners: searchItem stays null until the options menu finds a
	 * search item, and query holds the last submitted text.
	 */
	MenuItem searchItem;
	String query;

	protected void moveToAddress(Address address) {
		if (null != searchItem) {
			searchItem.collapseActionView();
		}
	}

	public ExtendedMapView getMapView() {
		return mapView;
	}

	public MapController getMapController() {
		return mapView.getController();
	}

	public void initSearchView(SearchView searchView) {
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint(getText(ResourceIds.title_search_addresses));
		searchView.setQuery(query, false);
		searchView.setOnQueryTextListener(new SearchQueryListener(this));
		searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
	}

	public boolean isMyLocationEnabled() {
		return (null != myLocationOverlay);
	}

	public boolean isSatelliteEnabled() {
		return mapView.isSatellite();
	}

	public boolean isTrafficEnabled() {
		return mapView.isTraffic();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Passing store as false applies a setting without writing preferences, as onCreate does when
	 * restoring. The overlay is only built or torn down when the requested state differs from the
	 * current one, so repeated calls do nothing; a new overlay goes to index 0 of the overlay
	 * list.
	 */
	public void setMyLocationEnabled(boolean myLocationEnabled, boolean store) {
		if (store) {
			// persist setting
			SharedPreferences.Editor ed = getSharedPreferences("map", Context.MODE_PRIVATE).edit();
			ed.putBoolean("myLocation", myLocationEnabled);
			ed.commit();
		}

		if (myLocationEnabled != (null != myLocationOverlay)) {
			if (myLocationEnabled) {
				myLocationOverlay = new MyLocationOverlay(this, mapView);
				myLocationOverlay.enableMyLocation();
				myLocationOverlay.enableCompass();
				mapView.getOverlays().add(0, myLocationOverlay);
			} else {
				myLocationOverlay.disableMyLocation();
				myLocationOverlay.disableCompass();
				mapView.getOverlays().remove(myLocationOverlay);
				myLocationOverlay = null;
			}

			mapView.invalidate();
		}
	}

	public void setSatelliteEnabled(boolean satelliteEnabled, boolean store) {
		if (store) {
			// persist setting
			SharedPreferences.Editor ed = getSharedPreferences("map", Context.MODE_PRIVATE).edit();
			ed.putBoolean("satellite", satelliteEnabled);
			ed.commit();
		}

		mapView.setSatellite(satelliteEnabled);
	}

	public void setTrafficEnabled(boolean trafficEnabled, boolean store) {
		if (store) {
			// persist setting
			SharedPreferences.Editor ed = getSharedPreferences("map", Context.MODE_PRIVATE).edit();
			ed.putBoolean("traffic", trafficEnabled);
			ed.commit();
		}

		mapView.setTraffic(trafficEnabled);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Zoom controls are kept from auto-hiding and shown without taking focus, then the map
		// itself requests focus.
		mapView.getZoomButtonsController().setAutoDismissed(false);
		mapView.displayZoomControls(false);
		mapView.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null != savedInstanceState) {
			query = savedInstanceState.getString("query");
		}

		setContentView(LayoutIds.map_activity);
		// The layout must hold an ExtendedMapView with this id, or the cast fails; the toggles
		// below need mapView assigned first.
		mapView = (ExtendedMapView)findViewById(ViewIds.map);
		mapView.setBuiltInZoomControls(true);

		final SharedPreferences sp = getSharedPreferences("map", Context.MODE_PRIVATE);
		setMyLocationEnabled(sp.getBoolean("myLocation", false), false);
		setSatelliteEnabled(sp.getBoolean("satellite", false), false);
		setTrafficEnabled(sp.getBoolean("traffic", false), false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		searchItem = menu.findItem(ViewIds.search);
		if (null != searchItem) {
			initSearchView((SearchView)searchItem.getActionView());
			// A query restored from saved state reopens the search field so the user sees it
			// again.
			if (!TextUtils.isEmpty(query)) {
				searchItem.expandActionView();
			}
		}

		return true;
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, android.view.Menu menu) {
		MenuThemes.applyIconMenuTheme(featureId, menu);
		return super.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		int itemId = item.getItemId();
		if (ViewIds.my_location == itemId) {
			setMyLocationEnabled(!isMyLocationEnabled(), true);
		} else if (ViewIds.satellite == itemId) {
			setSatelliteEnabled(!isSatelliteEnabled(), true);
		} else if (ViewIds.traffic == itemId) {
			setTrafficEnabled(!isTrafficEnabled(), true);
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("query", query);
	}

	/**
	 * Always returns true, so the search request is consumed even when no search item exists.
	 */
	@Override
	public boolean onSearchRequested() {
		if (null != searchItem) {
			searchItem.expandActionView();
		}
		return true;
	}

}
