/*
 * Receives the first and last day picked in a DateRangePickerDialog.
 */
package com.gartera.android.app;

public interface OnDateRangeSetListener {
	void onDateRangeSet (DateRangePickerDialog dateRangePicker, int startYear, int startMonth, int startDay,
			int endYear, int endMonth, int endDay);
}
