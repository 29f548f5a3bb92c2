/*
 * Startup for the app process: it sets up Google Analytics and enables optional activities when
 * the device supports them. It then starts the display, automation, media-button and MilageService
 * parts. It listens to the default shared preferences and updates the matching part when one of
 * four keys changes. The analytics objects are static and set in onCreate, so getTracker returns
 * null until onCreate has run.
 */
package com.gartera.timesheet;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.gartera.timesheet.auto.AutomationService;
import com.gartera.timesheet.calendar.CalendarExportActivity;
import com.gartera.timesheet.calendar.EventImportActivity;
import com.gartera.timesheet.calendar.EventImportShortcutActivity;
import com.gartera.timesheet.display.DisplayService;
import com.gartera.timesheet.gdrive.PickAddressActivity;
import com.gartera.timesheet.milage.MilageService;
import com.gartera.timesheet.voice.MediaButtonReceiver;

public class TimesheetApplication extends Application
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static GoogleAnalytics analytics;
	private static Tracker tracker;

	public static Tracker getTracker() {
		return tracker;
	}

	private void enableMapActivities(PackageManager packageManager) {
		try {
			// Passing false loads the class without initializing it, and when it is absent the
			// three map-based components keep their manifest state.
			Class.forName("com.google.android.maps.MapView", false, getClass().getClassLoader());
			// DONT_KILL_APP keeps the process from being killed when the component state changes.
			packageManager.setComponentEnabledSetting(
				new ComponentName(this, "com.gartera.timesheet.map.KmlViewActivity"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
			);
			packageManager.setComponentEnabledSetting(
				new ComponentName(this, "com.gartera.timesheet.map.KmlEditActivity"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
			);
			packageManager.setComponentEnabledSetting(
				new ComponentName(this, "com.gartera.timesheet.auto.PickPositionActivity"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
			);
		} catch (ClassNotFoundException e) {
			// maps library not available
		}
	}

	private void initAnalytics() {
		Resources res = getResources();
		analytics = GoogleAnalytics.getInstance(this);
		analytics.setDryRun(false);
		analytics.getLogger().setLogLevel(Logger.LogLevel.INFO);
		// Opt-out follows the "analyticsOptOut" preference, false when never set, and
		// onSharedPreferenceChanged updates it again later.
		analytics.setAppOptOut(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("analyticsOptOut", false));
		tracker = analytics.getTracker(res.getString(ResourceIds.ga_trackingId));
	}

	private void enableCalendarActivities(PackageManager packageManager) {
		// Below API 14 the four components keep their manifest state. Any failure while enabling
		// them is ignored, which leaves the later ones unchanged.
		if (Build.VERSION.SDK_INT >= 14) try {
			packageManager.setComponentEnabledSetting(
				new ComponentName(this, CalendarExportActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
			);
			packageManager.setComponentEnabledSetting(
				new ComponentName(this, EventImportActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
			);
			packageManager.setComponentEnabledSetting(
				new ComponentName(this, EventImportShortcutActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
			);
			packageManager.setComponentEnabledSetting(
				new ComponentName(this, PickAddressActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
			);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate() {
		try {
			// preload the AsyncTask class
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
		}

		super.onCreate();
		initAnalytics();
		PackageManager packageManager = getPackageManager();
		enableMapActivities(packageManager);
		enableCalendarActivities(packageManager);
		// The application object registers itself, and it lives as long as the process, so the
		// listener stays registered.
		PreferenceManager.getDefaultSharedPreferences(this)
			.registerOnSharedPreferenceChangeListener(this);
		SettingsActivity.scheduleBackup(this);
		DisplayService.start(this);
		AutomationService.startIfAutomated(this);
		MediaButtonReceiver.updateRegistration(this);
		MilageService.start(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// DisplayService receives the key and its new boolean value, while the automation and
		// media-button calls receive only the context.
		if ("notifyActiveTask".equals(key))
			DisplayService.notifyPrefChanged(this, key, sharedPreferences.getBoolean(key, false));
		else if ("automate".equals(key))
			AutomationService.startIfAutomated(this);
		else if ("mediaButton".equals(key))
			MediaButtonReceiver.updateRegistration(this);
		else if ("analyticsOptOut".equals(key))
			analytics.setAppOptOut(sharedPreferences.getBoolean(key, false));
	}

}
