/*
 * Completes text-to-speech setup once the engine reports initialization. It applies the locale and
 * registers the service as the utterance completion listener. Only when both succeed does it mark
 * TTS ready and count down a setup step.
 */
package com.gartera.timesheet.voice;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

class TtsInitListener implements TextToSpeech.OnInitListener {
  final VoiceCommandService service;
  private final Locale locale;

  TtsInitListener(VoiceCommandService service, Locale locale) {
    this.service = service;
    this.locale = locale;
  }

  @Override
  public void onInit(int status) {
    if (status == TextToSpeech.SUCCESS) {
      switch (service.tts.setLanguage(locale)) {
        case TextToSpeech.LANG_AVAILABLE:
        case TextToSpeech.LANG_COUNTRY_AVAILABLE:
        case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
          if (service.tts.setOnUtteranceCompletedListener(service) == TextToSpeech.SUCCESS) {
            service.ttsReady = true;
            service.getPendingSteps().decrement();
            return;
          }
          Log.e(VoiceCommandService.TAG, "TextToSpeech.setOnUtteranceCompletedListener failed");
          break;
        default:
          Log.e(VoiceCommandService.TAG, "TextToSpeech.setLanguage failed");
          break;
      }
    } else {
      Log.e(VoiceCommandService.TAG, "TextToSpeech.onInit failed: " + status);
    }
    // Reached on any failure: a tone generator replaces speech so playTone still gives feedback,
    // and the step is still counted down so setup can complete without TTS.
    service.toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    service.getPendingSteps().decrement();
  }
}
