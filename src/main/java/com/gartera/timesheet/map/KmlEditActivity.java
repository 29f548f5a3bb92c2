/*
 * Map activity for editing a KML document. On ACTION_EDIT it starts from the intent's document,
 * and otherwise from a fresh one. Placemarks are added by search or map taps, and edited or
 * deleted through a balloon context menu. Saving asks for a file name when the intent action is
 * ACTION_INSERT. Otherwise it writes back to the intent's data URI after storing the current map
 * view in the document. Leaving by back or home reports RESULT_CANCELED.
 */
package com.gartera.timesheet.map;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.maps.MapController;
import com.gartera.android.app.FileChooserDialog;
import com.gartera.android.util.ViewHelper;
import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetApplication;
import com.gartera.timesheet.ViewIds;

public class KmlEditActivity extends MapBaseActivity {

	@Override
	protected ItemListOverlay createOverlay(Drawable defaultMarker) {
		return createEditOverlay(defaultMarker);
	}

	@Override
	protected void handleIntent(Intent intent) {
		if (Intent.ACTION_EDIT.equals(intent.getAction())) {
			super.handleIntent(intent);
		} else {
			// A new document gets its timesheet element up front, and the action bar shows the
			// activity title.
			KmlDocument document = new KmlDocument();
			document.ensureTimesheet();
			setDocument(document);
			getSupportActionBar().setTitle(getTitle());
		}
	}

	@Override
	protected void moveToAddress(Address address) {
		super.moveToAddress(address);

		// The placemark joins both the document and the edit overlay, so the map and the saved
		// file stay in step; the map then centres on it at zoom 20.
		PlacemarkElement mark = PlacemarkElement.fromAddress(address);
		getDocument().ensureTimesheet().appendChild(mark);
		((ItemizedEditOverlay)getItemOverlay()).addItem((PlacemarkOverlayItem)mark.getOverlayItem());

		MapController controller = getMapController();
		controller.animateTo(((PlacemarkOverlayItem)mark.getOverlayItem()).getPoint());
		controller.setZoom(20);
	}

	protected ItemizedEditOverlay createEditOverlay(Drawable defaultMarker) {
		return new KmlEditOverlay(this, defaultMarker, getMapView(), null);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, null);
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Cast to PlacemarkMenuInfo, the type Balloon.getContextMenuInfo returns.
		PlacemarkMenuInfo menuInfo = (PlacemarkMenuInfo)item.getMenuInfo();

		boolean consumed = true;
		int itemId = item.getItemId();
		if (ViewIds.edit == itemId) {
			// dialog 1: placemark editor
			removeDialog(1);
			showDialog(1);
		} else if (ViewIds.delete == itemId) {
			((ItemizedEditOverlay)getItemOverlay()).removeItem((PlacemarkOverlayItem)menuInfo.overlayItem);
			getMapView().invalidate();
		} else {
			consumed = super.onContextItemSelected(item);
		}

		return consumed;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(MenuIds.map_edit_actions, menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2:
				// Dialog 2 offers the kml name and extension arrays with an untitled default name;
				// dialog 1 edits the balloon view currently held by the overlay.
				dialog = new FileChooserDialog(this, new SaveFormatListener(this), ArrayResources.dialog_kml_names,
						ArrayResources.dialog_kml_extensions, getString(ResourceIds.filename_untitled));
				break;
			case 1:
				BalloonEditDialog balloonDialog = new BalloonEditDialog(this, new BalloonEditHandler(this),
						(Balloon)((ItemizedEditOverlay)getItemOverlay()).getBalloonView());
				balloonDialog.setTitle(ResourceIds.title_placemark);
				dialog = balloonDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Save is enabled here, on top of what the base menu sets up.
		ViewHelper.setItemEnabled(menu, ViewIds.save, true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		boolean consumed = true;
		int itemId = item.getItemId();
		if (android.R.id.home == itemId) {
			setResult(RESULT_CANCELED, null);
			finish();
		} else if (ViewIds.save == itemId) {
			Intent intent = getIntent();
			if (Intent.ACTION_INSERT.equals(intent.getAction())) {
				// dialog 2: save as new file
				removeDialog(2);
				showDialog(2);
			} else {
				// store the map view state in the document before saving
				getDocument().saveView(getMapView());

				// The KMZ flag is set only when the intent's MIME type matches exactly; the task
				// gets the target URI, a null second argument and the document.
				SaveKmlTask task = new SaveKmlTask(this, "application/vnd.google-earth.kmz".equals(intent.getType()));
				task.execute(intent.getData(), null, getDocument());
			}
		} else {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sends an app-view hit to the analytics tracker, tagged with this activity's name, each
		// time the activity starts.
		TimesheetApplication.getTracker().send(MapBuilder.createAppView().set("&cd", "KmlEditActivity").build());
	}
}
