/*
 * Formats Long millisecond durations as text through TimesheetFormats.formatDuration, using the
 * stored Context and style and mapping null to null. Parsing is not supported: parseDuration
 * throws UnsupportedOperationException, which CsvReader reports as a RowException.
 */
package com.gartera.timesheet.codec;

import android.content.Context;

import com.gartera.timesheet.TimesheetFormats;

public class DurationCodec implements Codec {
	private final Context context;
	private final int style;

	public DurationCodec (Context context, int style) {
		this.context = context;
		this.style = style;
	}

	@Override
	public Object format (RowWriter writer, Object value) {
		return formatDuration(writer, (Long) value);
	}

	@Override
	public Object parse (RowReader reader, Object value) {
		return parseDuration(reader, (CharSequence) value);
	}

	public CharSequence formatDuration (RowWriter writer, Long value) {
		return value == null ? null : TimesheetFormats.formatDuration(context, value, style);
	}

	public Long parseDuration (RowReader reader, CharSequence text) {
		throw new UnsupportedOperationException();
	}
}
