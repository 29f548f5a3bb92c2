/*
 * Runs inserts and updates off the main thread for an EditorActivity and reports each outcome back
 * to it. Only token -1, the token EditorActivity uses, is handled; other tokens are ignored. The
 * cookie is the identity Intent given at start time. It is passed back to save or saveWithUri on
 * success, and to rethrow when the operation fails.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.gartera.android.app.AsyncContentWorker;

@SuppressLint("HandlerLeak")
class QueryHandler extends AsyncContentWorker {
	/**
	 * Held strongly, so the activity stays reachable until pending callbacks are delivered.
	 */
	final EditorActivity owner;

	public QueryHandler (EditorActivity owner, ContentResolver cr) {
		super(cr);
		this.owner = owner;
	}

	@Override
	protected void onUpdateComplete (int token, Object cookie, int result) {
		switch (token) {
			case -1: {
				owner.save((Intent) cookie);
				break;
			}
		}
	}

	@Override
	protected void onInsertComplete (int token, Object cookie, Uri uri) {
		switch (token) {
			case -1: {
				// The URI of the new row is handed on so the editor can save against it.
				owner.saveWithUri((Intent) cookie, uri);
				break;
			}
		}
	}

	@Override
	protected void handleInsertError (int token, Object cookie, Throwable exception) {
		switch (token) {
			case -1: {
				owner.rethrow((Intent) cookie, exception);
				break;
			}
		}
	}

	@Override
	protected void handleUpdateError (int token, Object cookie, Throwable exception) {
		switch (token) {
			case -1: {
				owner.rethrow((Intent) cookie, exception);
				break;
			}
		}
	}
}
