package com.gartera.android.util;

import android.os.AsyncTask;

// An AsyncTask whose background work may fail: the result goes to onResult, a failure to onError.
public abstract class TryAsyncTask extends AsyncTask<Object, Object, Object> {
	private Throwable error;

	protected abstract Object tryInBackground(Object... params) throws Exception;

	@Override
	protected Object doInBackground(Object... params) {
		// Only Exceptions are caught; an Error still escapes the worker.
		try {
			return tryInBackground(params);
		} catch (Exception e) {
			// Set on the worker; AsyncTask makes it visible to onPostExecute on the main thread.
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// A failure wins; the result is then null.
		if (null != error)
			onError(error);
		else
			onResult(result);
	}

	protected void onResult(Object result) {
	}

	protected void onError(Throwable t) {
	}

	public Throwable getError() {
		return error;
	}
}
