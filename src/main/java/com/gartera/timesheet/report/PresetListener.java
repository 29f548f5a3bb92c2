/*
 * Callbacks that the preset list sends to its host activity.
 */
package com.gartera.timesheet.report;

import android.net.Uri;

public interface PresetListener
{
	void openPreset (Uri uri);
	void editPreset (Uri uri);

	void onSavePreset (String name);
}
