/*
 * Stand-in for the Tracker of Google Analytics for Android v3. There is no analytics server here:
 * a hit that would be sent is written to the log, unless the app opted out or runs dry.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final GoogleAnalytics analytics;
	private final String trackingId;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		if (analytics.isSending())
			Log.i("GAV3", trackingId + " " + hit);
	}
}
