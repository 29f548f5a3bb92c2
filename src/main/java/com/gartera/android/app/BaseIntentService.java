package com.gartera.android.app;

import android.app.IntentService;

/**
 * Service that handles its intents one at a time on a worker thread.
 */
public abstract class BaseIntentService extends IntentService {
	/**
	 * name labels the worker thread that IntentService starts.
	 */
	public BaseIntentService (String name) {
		super(name);
	}
}
