/*
 * Signals a malformed row or cell as an IOException, optionally carrying the runtime exception
 * that a codec raised.
 */
package com.gartera.timesheet.codec;

import java.io.IOException;

public class RowException extends IOException {

	public RowException (String detailMessage) {
		super(detailMessage);
	}

	public RowException (String detailMessage, Throwable throwable) {
		super(detailMessage);
		initCause(throwable);
	}

	/**
	 * getMessage returns null here, because the cause is attached with initCause and not through a
	 * constructor that copies its text.
	 */
	public RowException (Throwable throwable) {
		initCause(throwable);
	}
}
