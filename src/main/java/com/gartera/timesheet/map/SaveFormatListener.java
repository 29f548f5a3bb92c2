/*
 * Handles the save dialog's choice: picks the MIME type by the selected index, records the current
 * viewpoint in the document, and starts a save task that writes to the intent's data URI.
 */
package com.gartera.timesheet.map;

import android.content.ContentValues;
import android.content.res.Resources;

import com.gartera.android.app.FileChooserDialog;
import com.gartera.android.app.OnFileSelectedListener;
import com.gartera.android.util.FileUtils;
import com.gartera.timesheet.ArrayResources;

class SaveFormatListener implements OnFileSelectedListener
{
	final KmlEditActivity activity;

	SaveFormatListener (KmlEditActivity activity)
	{
		super ();
		this.activity = activity;
	}

	@Override
	public void onFileSelected (FileChooserDialog dialog, int which, String displayName)
	{
		Resources r = activity.getResources ();
		String mimeType = r.getStringArray (ArrayResources.dialog_kml_types)[which];

		ContentValues values = new ContentValues ();
		// Date placeholders in the chosen name are expanded before the row is inserted.
		values.put ("_display_name", FileUtils.expandDatePlaceholders (displayName));
		values.put ("mime_type", mimeType);

		activity.getDocument ().saveView (activity.getMapView ());

		// Arguments follow the order that SaveKmlTask.save reads: target URI, new row values,
		// document; the KMZ type turns on compression.
		new SaveKmlTask (activity, "application/vnd.google-earth.kmz".equals (mimeType)).execute (
				activity.getIntent ().getData (), values, activity.getDocument ());
	}
}
