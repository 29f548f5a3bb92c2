package com.gartera.android.app;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast when run: posted by background workers to the main thread.
 */
public class ToastRunnable implements Runnable {
	private final Context context;
	private final int textId;

	public ToastRunnable (Context context, int textId) {
		this.context = context;
		this.textId = textId;
	}

	@Override
	public void run () {
		// Toasts need a thread with a Looper, which is why this is posted to the main thread.
		Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
	}
}
