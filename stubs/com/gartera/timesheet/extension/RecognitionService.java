/*
 * Stand-in for the speech recognizer service of the companion extension app
 * (com.gartera.timesheet.extension, string class_recognition), which the voice commands bind by
 * Messenger: message 1 carries a RecognizerIntent and is answered with 2 (a Bundle of results
 * under SpeechRecognizer.RESULTS_RECOGNITION) or 3 (arg1 = the SpeechRecognizer error). There is
 * no microphone here: what it "hears" is the text a test or run gives it with hear().
 */
package com.gartera.timesheet.extension;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

public class RecognitionService extends Service implements Handler.Callback {

	private static final ArrayList<String> heard = new ArrayList<>();

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));

	/** The texts the next recognition returns, best first; none gives ERROR_NO_MATCH. */
	public static synchronized void hear(String... texts) {
		heard.clear();
		heard.addAll(Arrays.asList(texts));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what != 1)
			return false;
		Intent request = (Intent) msg.obj;
		Message reply;
		synchronized (RecognitionService.class) {
			if (heard.isEmpty()) {
				reply = Message.obtain(null, 3, SpeechRecognizer.ERROR_NO_MATCH, 0);
			} else {
				int max = request.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, heard.size());
				Bundle results = new Bundle();
				results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
						new ArrayList<>(heard.subList(0, Math.min(max, heard.size()))));
				reply = Message.obtain(null, 2, results);
			}
		}
		try {
			msg.replyTo.send(reply);
		} catch (RemoteException e) {
			// the caller is gone
		}
		return true;
	}
}
