package com.gartera.android.app;

import android.os.Handler;

/**
 * One content operation on its way to the worker thread and back: the handler to answer, the caller's
 * cookie, the operation's arguments and, once done, its result (or the Throwable it failed with).
 */
class ContentOperation {
	final Handler handler;
	final Object cookie;
	final Object[] args;
	/**
	 * Not final: set after construction, once the operation has run.
	 */
	Object result;

	ContentOperation (Handler handler, Object cookie, Object... args) {
		this.handler = handler;
		this.cookie = cookie;
		this.args = args;
	}
}
