/*
 * Starts VoiceCommandService after checking that speech recognition is available and offering the
 * extension dialog if it is needed. It logs a screen view on every start, plus an event and a
 * toast when recognition is missing. Each dialog callback below finishes the activity.
 */
package com.gartera.timesheet.voice;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.timesheet.ExtensionDialogListener;
import com.gartera.timesheet.ExtensionInstallDialog;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetApplication;

public class VoiceCommandActivity extends FragmentActivity implements ExtensionDialogListener {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TimesheetApplication.getTracker().send(
				MapBuilder.createAppView().set("&cd", "VoiceCommandActivity").build());
		if (!SpeechRecognizer.isRecognitionAvailable(this)) {
			TimesheetApplication.getTracker().send(
					MapBuilder.createEvent("speech_recognition", "unsupported", null, null).build());
			Toast.makeText(this, ResourceIds.toast_no_speech_recognition, Toast.LENGTH_SHORT).show();
			finish();
		}
		else if (null == ExtensionInstallDialog.showIfNeeded(this, ResourceIds.toast_extension_required, 2)) {
			Intent i = new Intent("com.gartera.timesheet.intent.action.VOICE_COMMAND").setClass(this, VoiceCommandService.class);
			startService(i);
			finish();
		}
	}

	@Override
	public void onNotNow (Bundle args) {
		finish();
	}

	@Override
	public void onDismissed (Bundle args) {
		finish();
	}

	@Override
	public void onInstallRequested (Bundle args) {
		finish();
	}

}
