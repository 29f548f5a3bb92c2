/*
 * Builds an alert dialog with two date pickers, each under its label and stacked vertically, and
 * reports both dates to the listener when OK is pressed; Cancel only dismisses it.
 */
package com.gartera.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartera.timesheet.ResourceIds;

/**
 * Dialog picking a period: its first and its last day.
 */
public class DateRangePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final OnDateRangeSetListener listener;
	private final DatePicker start, end;

	/**
	 * Months follow DatePicker's convention, starting at 0 for January, both here and in what the
	 * listener receives.
	 */
	public DateRangePickerDialog (Context context, OnDateRangeSetListener listener, int startYear, int startMonth, int startDay,
			int endYear, int endMonth, int endDay) {
		super(context);
		this.listener = listener;
		start = createPicker(context, startYear, startMonth, startDay);
		end = createPicker(context, endYear, endMonth, endDay);
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(createLabel(context, ResourceIds.dialog_period_start));
		layout.addView(start);
		layout.addView(createLabel(context, ResourceIds.dialog_period_end));
		layout.addView(end);
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getText(ResourceIds.dialog_ok), this);
		// With no listener here, Cancel only dismisses, so onClick below is reached from the OK
		// button alone.
		setButton(BUTTON_NEGATIVE, context.getText(ResourceIds.dialog_cancel), (OnClickListener)null);
	}

	private static DatePicker createPicker (Context context, int year, int month, int day) {
		final DatePicker picker = new DatePicker(context);
		// Hides the calendar so each picker shows only its spinners and both fit in one dialog.
		picker.setCalendarViewShown(false);
		picker.init(year, month, day, null);
		return picker;
	}

	private static TextView createLabel (Context context, int textId) {
		final TextView label = new TextView(context);
		label.setText(textId);
		return label;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		// Clearing focus first ends any edit still open in a picker's text field, so the values
		// read next include it.
		start.clearFocus();
		end.clearFocus();
		listener.onDateRangeSet(this, start.getYear(), start.getMonth(), start.getDayOfMonth(),
				end.getYear(), end.getMonth(), end.getDayOfMonth());
	}
}
