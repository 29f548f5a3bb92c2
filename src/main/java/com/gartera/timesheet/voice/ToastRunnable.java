/*
 * Shows a toast with the given text and duration when run; the service posts it to the main thread
 * from its worker.
 */
package com.gartera.timesheet.voice;

import android.widget.Toast;

class ToastRunnable implements Runnable {
  final VoiceCommandService service;
  private final CharSequence text;
  private final int duration;

  ToastRunnable(VoiceCommandService service, CharSequence text, int duration) {
    this.service = service;
    this.text = text;
    this.duration = duration;
  }

  @Override
  public void run() {
    Toast.makeText(service, text, duration).show();
  }
}
