/*
 * Receives the final result of the voice details broadcast. It either stores the recognizer's
 * preferred language on the service and counts down one setup step, or shows why voice commands
 * cannot run, sends an analytics event when the language is missing or unsupported, and stops the
 * service.
 */
package com.gartera.timesheet.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetApplication;

import java.util.ArrayList;

class LanguagePreferenceReceiver extends BroadcastReceiver {
  final VoiceCommandService service;

  LanguagePreferenceReceiver(VoiceCommandService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Activity.RESULT_OK != getResultCode()) {
      service.announceResource(ResourceIds.toast_no_speech_recognition);
    } else {
      Bundle extras = getResultExtras(true);
      String language = extras.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
      ArrayList<String> supportedLanguages = extras.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
      if (language == null) {
        service.announceResource(ResourceIds.toast_no_language_preference);
        TimesheetApplication.getTracker().send(MapBuilder.createEvent("speech_recognition", "no_language", null, null).build());
      } else if (supportedLanguages == null || !supportedLanguages.contains(language)
          || !service.isSupportedLanguage(VoiceCommandService.parseLocale(language))) {
        // A language passes only if the recognizer lists it as supported and its language part is
        // one the service has a parser for.
        service.announceResource(ResourceIds.toast_language_unsupported);
        TimesheetApplication.getTracker().send(MapBuilder.createEvent(
            "speech_recognition", "unsupported_language", language, null).build());
      } else {
        service.language = language;
        service.getPendingSteps().decrement();
        // Success returns before stopSelf; the failure paths never decrement, and onDestroy drains
        // the latch instead.
        return;
      }
    }
    service.stopSelf();
  }
}
