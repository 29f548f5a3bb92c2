/*
 * Provides the shortcut intent, which opens VoiceCommandActivity to start a voice command.
 */
package com.gartera.timesheet.voice;

import android.content.Intent;

import com.gartera.timesheet.ShortcutActivity;

public class VoiceCommandShortcutActivity extends ShortcutActivity {
	@Override
	protected Intent createShortcutIntent () {
		return new Intent(this, VoiceCommandActivity.class);
	}
}
