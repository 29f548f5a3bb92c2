/*
 * Reacts to package-install broadcasts while a settings screen is open. When the added package is
 * the extension, it re-enables the preferences that need it and removes the entry that offers to
 * install it.
 */
package com.gartera.timesheet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;

class ExtensionInstallReceiver extends BroadcastReceiver {

	final SettingsActivity activity;

	ExtensionInstallReceiver (SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		// Package-added broadcasts carry a package: URI, so its scheme-specific part is the bare
		// package name.
		if (activity.getString(ResourceIds.extension_pkg)
					.equals(intent.getData().getSchemeSpecificPart()))
		{
			Preference pref = activity.findPreference("calendarExport");
			// Each lookup is null-checked because only one preference screen is loaded at a time;
			// clearing the summary removes the requires-extension note that disablePreference set.
			if (pref != null) {
				pref.setEnabled(true);
				pref.setSummary(null);
			}
			pref = activity.findPreference("useContactOrganization");
			if (pref != null) {
				pref.setEnabled(true);
				pref.setSummary(null);
			}
			final PreferenceCategory cat = (PreferenceCategory)activity.findPreference("extra");
			if (cat != null) {
				final Preference extension = activity.findPreference("extension");
				if (extension != null) {
					cat.removePreference(extension);
				}
			}
		}
	}

}
