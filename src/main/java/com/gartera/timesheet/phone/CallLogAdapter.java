/*
 * Binds call log rows into the standard two-line list item. The first line shows the cached
 * contact name or, when that is null, the number. The second line shows a relative date with the
 * call's duration.
 */
package com.gartera.timesheet.phone;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.format.DateUtils;
import android.view.View;

import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.StandardListItem;
import com.gartera.timesheet.TimesheetFormats;

class CallLogAdapter extends ResourceCursorAdapter {

	public CallLogAdapter(Context context) {
		// Starts with no cursor; the list fragment swaps one in when its loader finishes.
		super(context, LayoutIds.standard_list_item, null, 0/*flags*/);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		StandardListItem item = (StandardListItem)view;
		// Calls within the last two days show relative text at minute resolution. Older calls fall
		// back to an abbreviated weekday, date and time.
		CharSequence date = DateUtils.getRelativeDateTimeString(
				context,
				cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)),
				DateUtils.MINUTE_IN_MILLIS,
				DateUtils.DAY_IN_MILLIS*2,
				DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_WEEKDAY|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		// The call log stores duration in seconds, so it is scaled to milliseconds before
		// formatting.
		CharSequence duration = TimesheetFormats.formatDuration(
				context,
				cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION))*1000L,
				10);
		String name = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
		item.setText1(null != name ? name : cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
		item.setText2(context.getString(ResourceIds.format_call_times, date, duration));
	}
}
