package com.gartera.timesheet.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.google.a.a.a.aq;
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
        TimesheetApplication.getTracker().a(aq.a("speech_recognition", "no_language", null, null).a());
      } else if (supportedLanguages == null || !supportedLanguages.contains(language)
          || !service.isSupportedLanguage(VoiceCommandService.parseLocale(language))) {
        service.announceResource(ResourceIds.toast_language_unsupported);
        TimesheetApplication.getTracker().a(aq.a(
            "speech_recognition", "unsupported_language", language, null).a());
      } else {
        service.language = language;
        service.getPendingSteps().decrement();
        return;
      }
    }
    service.stopSelf();
  }
}
