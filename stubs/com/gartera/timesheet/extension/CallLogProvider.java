/*
 * Stand-in for the phone's call log (android.provider.CallLog.Calls) as the companion extension
 * app opens it to the app at the string authority_call_log: the table calls with the columns
 * the call import reads (number, date, duration, name, type). See TableProvider.
 */
package com.gartera.timesheet.extension;

public class CallLogProvider extends TableProvider {
	@Override
	protected String[] schema () {
		return new String[] {
			"create table calls (_id integer primary key, number text, date integer, duration integer, name text, type integer)" };
	}
}
