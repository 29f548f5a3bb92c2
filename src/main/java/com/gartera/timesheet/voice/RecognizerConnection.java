/*
 * Links the service to the bound recognizer. Connecting stores a Messenger for it and counts down
 * one setup step; losing the connection clears it and stops the service.
 */
package com.gartera.timesheet.voice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class RecognizerConnection implements ServiceConnection {
  final VoiceCommandService service;

  RecognizerConnection(VoiceCommandService service) {
    this.service = service;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder boundService) {
    service.recognizerMessenger = new Messenger(boundService);
    service.getPendingSteps().decrement();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    service.recognizerMessenger = null;
    service.stopSelf();
  }
}
