/*
 * Stand-in for Google Analytics for Android v3 (libGoogleAnalyticsServices), which no package
 * registry serves. It holds the app's trackers and the opt-out flag; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private final Logger logger = new Logger();
	private boolean dryRun;
	private boolean appOptOut;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	public Logger getLogger() {
		return logger;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(this, trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}

	boolean isSending() {
		return !dryRun && !appOptOut;
	}
}
