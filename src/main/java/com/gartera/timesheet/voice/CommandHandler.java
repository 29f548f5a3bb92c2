/*
 * Runs on the service's worker looper and turns each message code into a call on
 * VoiceCommandService, so setup waiting, recognition requests, recognizer replies and request
 * finishing run one at a time, in queue order, on that thread.
 */
package com.gartera.timesheet.voice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@SuppressLint("HandlerLeak")
class CommandHandler extends Handler {
  final VoiceCommandService service;

  public CommandHandler(VoiceCommandService service, Looper looper) {
    super(looper);
    this.service = service;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case VoiceCommandService.MSG_AWAIT_SETUP:
        service.awaitSetup();
        break;
      case VoiceCommandService.MSG_PROCESS_COMMAND:
        // obj carries the start intent queued by onStartCommand; recognizer replies carry a Bundle
        // in obj or an error code in arg1.
        service.sendRecognitionRequest((Intent) msg.obj);
        break;
      case VoiceCommandService.MSG_RECOGNITION_ERROR:
        service.handleRecognitionError(msg.arg1);
        break;
      case VoiceCommandService.MSG_RECOGNITION_RESULTS:
        service.handleResults((Bundle) msg.obj);
        break;
      case VoiceCommandService.MSG_FINISH_REQUEST:
        service.finishRequest();
        break;
      default:
        super.handleMessage(msg);
        break;
    }
  }
}
