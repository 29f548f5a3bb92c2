/*
 * Base for background services that report progress through notifications and results through a
 * ResultReceiver carried in the start intent. All three notification styles go through
 * postNotification. Posting under the same tag and id replaces an earlier notification, so an
 * ongoing notification can be swapped for a dismissible or alert one. getContentIntent supplies
 * the tap action from the intent extra.
 */
package com.gartera.timesheet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.gartera.android.app.BaseIntentService;

public abstract class NotifyingIntentService extends BaseIntentService {


	public NotifyingIntentService (final String name) {
		super(name);
		// Turns on intent redelivery, so an intent whose handling was cut short can be delivered
		// again.
		setIntentRedelivery(true);
	}


	protected static void sendResult (final Intent intent, final int resultCode, final Intent result) {
		// Without a receiver extra the result is dropped. Otherwise the result intent travels
		// under EXTRA_INTENT together with the code.
		final ResultReceiver resultReceiver = intent.getParcelableExtra("com.gartera.timesheet.intent.extra.RESULT_RECEIVER");
		if (null!=resultReceiver) {
			final Bundle resultData = new Bundle();
			resultData.putParcelable(android.content.Intent.EXTRA_INTENT, result);
			resultReceiver.send(resultCode, resultData);
		}
	}


	protected void showOngoingNotification (final String tag, final int id, final int iconId, final int titleId, final CharSequence message, final PendingIntent contentIntent) {
		// Cannot be swiped away; an indeterminate progress bar and the default light are its only
		// signals.
		final Notification notification = new Notification.Builder(this)
				.setOngoing(true)
				.setProgress(0, 0, true)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setSmallIcon(iconId)
				.setContentTitle(getText(titleId))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.build();
		postNotification(tag, id, notification);
	}
	
	
	protected void postNotification (final String tag, final int id, final Notification notification) {
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(tag, id, notification);
	}

	
	protected PendingIntent getContentIntent (final Intent intent) {
		PendingIntent contentIntent = intent.getParcelableExtra("com.gartera.timesheet.intent.extra.CONTENT_INTENT");
		// Before Ice Cream Sandwich, a missing content intent is replaced with one wrapping an
		// empty Intent. Later releases may return null.
		if (null==contentIntent && Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		return contentIntent;
	}
	
	
	protected void showDismissibleNotification (final String tag, final int id, final int iconId, final int titleId, final CharSequence message, final PendingIntent contentIntent) {
		// Cancels itself on tap, removes the progress bar by giving it a maximum of 0, and uses no
		// default sound, vibration or light.
		final Notification notification = new Notification.Builder(this)
				.setAutoCancel(true)
				.setOngoing(false)
				.setProgress(0, 0, false)
				.setDefaults(0)
				.setSmallIcon(iconId)
				.setContentTitle(getText(titleId))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.build();
		postNotification(tag, id, notification);
	}


	protected void showAlertNotification (final String tag, final int id, final int iconId, final int titleId, final CharSequence message, final PendingIntent contentIntent) {
		// Same as the dismissible form, but with every default sound, vibration and light.
		final Notification notification = new Notification.Builder(this)
				.setAutoCancel(true)
				.setOngoing(false)
				.setProgress(0, 0, false)
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(iconId)
				.setContentTitle(getText(titleId))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.build();
		postNotification(tag, id, notification);
	}	
}
