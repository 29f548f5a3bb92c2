/*
 * Callback by which the call list passes a chosen call to its host.
 */
package com.gartera.timesheet.phone;

public interface CallImportListener {
	public void importCall(String number, long date, long duration, String name);
}
