/*
 * Turns headset media-button presses into voice commands. updateRegistration switches the receiver
 * on or off from a user preference and the installed extension's version code, both by changing
 * the manifest component's enabled state and by registering it with AudioManager. onReceive starts
 * VoiceCommandService when a play/pause or headset-hook key comes in as anything other than a
 * key-down event.
 */
package com.gartera.timesheet.voice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.gartera.timesheet.ExtensionInstallDialog;
import com.gartera.timesheet.Preferences;

public class MediaButtonReceiver extends BroadcastReceiver {
	public static void updateRegistration (Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Both conditions must hold; with the preference on but an extension version code below 2,
		// the receiver is unregistered and its component returned to its default state.
		if (Preferences.isMediaButtonEnabled(preferences) && ExtensionInstallDialog.getExtensionVersionCode(context) >= 2) {
			// Enabling happens before registering here, and below unregistering happens before the
			// component state is reset, so this method never registers a component it has just
			// disabled.
			setComponentEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
			registerButtonReceiver(context);
		}
		else {
			unregisterButtonReceiver(context);
			setComponentEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
		}
	}

	private static void setComponentEnabled (Context context, int enabled) {
		PackageManager pm = context.getPackageManager();
		ComponentName r = new ComponentName(context, MediaButtonReceiver.class);
		// DONT_KILL_APP keeps the app's process alive while the component state changes.
		pm.setComponentEnabledSetting(r, enabled, PackageManager.DONT_KILL_APP);
	}

	private static void registerButtonReceiver (Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		ComponentName r = new ComponentName(context, MediaButtonReceiver.class);
		am.registerMediaButtonEventReceiver(r);
	}

	private static void unregisterButtonReceiver (Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		ComponentName r = new ComponentName(context, MediaButtonReceiver.class);
		am.unregisterMediaButtonEventReceiver(r);
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// A missing key event is dropped, and key-down events are skipped, so one press starts
			// the service once rather than on both press and release.
			if (null == keyEvent || KeyEvent.ACTION_DOWN == keyEvent.getAction())
				return;
			// Any other key code is ignored and the broadcast passes on unchanged.
			switch (keyEvent.getKeyCode()) {
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				case KeyEvent.KEYCODE_HEADSETHOOK:
					Intent i = new Intent("com.gartera.timesheet.intent.action.VOICE_COMMAND").setClass(context, VoiceCommandService.class);
					context.startService(i);
					// abortBroadcast is only valid on an ordered broadcast; aborting stops
					// receivers later in the order from also acting on this key.
					if (isOrderedBroadcast())
						abortBroadcast();
					break;
			}
		}
	}
}
