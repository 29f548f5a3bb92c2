/*
 * Keeps an ongoing notification in step with the project data. start() and notifyPrefChanged start
 * or stop the service from a boolean. While the service runs, a content observer on the projects
 * URI calls update() on every change, and each start command calls it too. update() shows the
 * first project with a running break or task, or cancels the notification when there is none.
 * onDestroy unregisters the observer and removes the notification.
 */
package com.gartera.timesheet.display;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.gartera.contract.Projects;
import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;

/**
 * Shows the running task or break as an ongoing notification, as long as the preference
 * notifyActiveTask is on; follows the changes of the projects.
 */
public class DisplayService extends Service {
	/**
	 * There is one id, so at most one project is shown at a time, and each notify replaces the
	 * last one.
	 */
	private static final int NOTIFICATION_ID = 1;

	private ContentObserver observer;

	public static void start (Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		notifyPrefChanged(context, "notifyActiveTask", Preferences.isNotifyActiveTask(prefs));
	}

	/**
	 * The key is not read; only value decides whether the service is started or stopped.
	 */
	public static void notifyPrefChanged (Context context, String key, boolean value) {
		Intent intent = new Intent(context, DisplayService.class);
		if (value)
			context.startService(intent);
		else
			context.stopService(intent);
	}

	private void update () {
		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Cursor cursor = getContentResolver().query(Projects.getContentUri(this).build(),
				new String[] { "_id", "title", "tasks__id", "tstart", "breaks__id", "bstart" }, null, null, null);
		try {
			while (null != cursor && cursor.moveToNext()) {
				// Columns 4 and 2 are breaks__id and tasks__id. A break wins over a task in the
				// same row, and then its start comes from bstart (5) rather than tstart (3).
				boolean onBreak = !cursor.isNull(4);
				if (onBreak || !cursor.isNull(2)) {
					manager.notify(NOTIFICATION_ID, createNotification(cursor.getLong(0), cursor.getString(1),
							cursor.getLong(onBreak ? 5 : 3), onBreak));
					// Stops at the first active project, so later rows are never looked at.
					return;
				}
			}
			// Reached only when no row has a break or task.
			manager.cancel(NOTIFICATION_ID);
		} finally {
			if (null != cursor)
				cursor.close();
		}
	}

	/**
	 * startMinute is in minutes since the epoch, so setWhen gets minutes × 60,000 ms. With
	 * setUsesChronometer, the notification counts up from that time.
	 */
	private Notification createNotification (long projectId, String title, long startMinute, boolean onBreak) {
		Intent view = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Projects.getContentUri(this).build(), projectId));
		Notification.Builder builder = new Notification.Builder(this)
			.setSmallIcon(onBreak ? DrawableResources.ic_notify_active_break : DrawableResources.ic_notify_active_task)
			.setContentTitle(getString(onBreak ? ResourceIds.notify_break : ResourceIds.notify_task, title))
			.setWhen(startMinute * DateUtils.MINUTE_IN_MILLIS)
			.setUsesChronometer(true)
			.setOngoing(true)
			.setContentIntent(PendingIntent.getActivity(this, 0, view,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		if (Preferences.isNotifyUseLed(PreferenceManager.getDefaultSharedPreferences(this)))
			builder.setLights(0xff00ff00, 500, 4500);
		return builder.getNotification();
	}

	@Override
	public IBinder onBind (Intent intent) {
		return null;
	}

	@Override
	public void onCreate () {
		super.onCreate();
		// The Handler is created in onCreate, so onChange, and with it update(), runs on the
		// thread that created the service.
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange (boolean selfChange) {
				update();
			}
		};
		// notifyForDescendants is true, so changes under any project URI also trigger update().
		getContentResolver().registerContentObserver(Projects.getContentUri(this).build(), true, observer);
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		update();
		// START_STICKY lets the system restart the service after killing it, and onStartCommand
		// then refreshes the notification again.
		return START_STICKY;
	}

	@Override
	public void onDestroy () {
		getContentResolver().unregisterContentObserver(observer);
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		super.onDestroy();
	}
}
