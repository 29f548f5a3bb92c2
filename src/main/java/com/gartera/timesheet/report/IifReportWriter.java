/*
 * Exports report rows to a QuickBooks IIF file with tab-separated TIMEACT records. exportDocument
 * creates the file under a parent folder and writeReport fills it in. writeReport queries the
 * report provider with the times, tag filter and billable tags from the options bundle, writes a
 * header line and then one line per usable row in windows-1252, and sends the elapsed time to the
 * tracker. If writing fails, the new file is deleted.
 */
package com.gartera.timesheet.report;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.CursorUtils;
import com.gartera.contract.Reports;
import com.gartera.timesheet.ExportTask;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * QuickBooks IIF time activity export.
 */
public class IifReportWriter extends ExportTask {

	public IifReportWriter(Context context) {
		super(context);
	}

	/**
	 * Builds the report query from the options: billable tag ids become the special_tags
	 * parameter, and the time range and tag filter are joined into the selection.
	 */
	private Cursor queryReportRows(Bundle options) {
		final Context context = getContext();
		final ContentResolver resolver = context.getContentResolver();
		final Uri data = options.getParcelable("_data");
		// The update with force=true is sent to the data URI before the query below is built and
		// run.
		resolver.update(data.buildUpon().appendQueryParameter("force",
				"true").build(), null, null, null);
		long[] billableTagIds = options.getLongArray("billableTagIds");
		// billableTagIds must be present because its length is read; an empty array sends an empty
		// special_tags value.
		String billableTagSelection = billableTagIds.length != 0 ? context
				.getString(ResourceIds.sql_select_report_tag_billable, CursorUtils
						.inSelection("_id", billableTagIds)) : "";
		int rows = options.getInt("rows");
		Uri uri = data.buildUpon()
				.appendQueryParameter("aggregate", Integer.toString(15))
				.appendQueryParameter("columns", Integer.toString(2421))
				.appendQueryParameter("rows", Integer.toString(rows))
				.appendQueryParameter("special_tags", billableTagSelection)
				.build();
		long start = options.getLong("start");
		long end = options.getLong("end");
		int tagFilter = options.getInt("tagFilter");
		long[] filterTagIds = options.getLongArray("filterTagIds");
		// When start equals end no time range is applied, so only the tag filter restricts the
		// rows.
		return resolver.query(
				uri,
				null,
				CursorUtils.andSelection(
						start != end ? Reports.getTimeRangeSelection(start, end)
								: null, Reports.getTagFilter(tagFilter,
								filterTagIds)), null, null);
	}

	/**
	 * Appends the text with tabs as spaces and line breaks escaped, cut off
	 * after maxlen characters.
	 */
	private static final Appendable appendEscapedField(CharSequence value,
			Appendable out, int maxlen) throws IOException {
		if (value == null)
			return out;
		// maxlen is a character budget: each kept character costs 1 and an escaped line break
		// costs 2, while carriage returns are free. Once the budget goes negative, everything
		// after is dropped. Example: maxlen 3 and "ab\ncd" keep "ab", because the break would take
		// the budget to -1.
		for (int i = 0, len = value.length(); --len >= 0;) {
			char ch = value.charAt(i++);
			switch (ch) {
			case '\r':
				continue;
			case '\n':
				if ((maxlen = maxlen - 2) >= 0)
					out.append("\\n");
				break;
			case '\t':
				// A tab becomes a space and falls through to be counted like any other character.
				ch = ' ';
			default:
				if (--maxlen >= 0)
					out.append(ch);
				break;
			}
		}
		return out;
	}

	/**
	 * Appends the text on a single line; unless colon is set, stops at the
	 * first ':'.
	 */
	private static final Appendable appendField(CharSequence value,
			Appendable out, boolean colon) throws IOException {
		if (value == null)
			return out;
		for (int i = 0, len = value.length(); --len >= 0;) {
			char ch = value.charAt(i++);
			switch (ch) {
			case '\r':
				continue;
			case '\n':
			case '\t':
				ch = ' ';
				break;
			case ':':
				// writeReport joins client and project with its own ':', so a colon inside either
				// one ends that name there.
				if (!colon)
					return out;
				break;
			}
			out.append(ch);
		}
		return out;
	}

	/**
	 * The duration is in minutes: 135 becomes "2:15".
	 */
	private static final CharSequence formatDuration(long duration) {
		long hours = duration / 60L, minutes = duration - hours * 60L;
		return String.format(Locale.US, "%1$d:%2$02d", hours, minutes);
	}

	private void writeReport(Bundle options, OutputStream rawsink)
			throws IOException {
		long tstart = SystemClock.uptimeMillis();
		int flags = options.getInt("flags", 0);
		String me = options.getString("me");
		String taskServiceItem = options.getString("taskServiceItem");
		String taskPpayrollItem = options.getString("taskPpayrollItem");
		String rateServiceItem = options.getString("rateServiceItem");
		String ratePpayrollItem = options.getString("ratePayrollItem");
		// me fills the EMP column of every line, so it is checked before any query runs.
		if (me == null)
			throw new IllegalArgumentException("No me");

		Cursor cursor = queryReportRows(options);
		try {
			// Wraps the raw stream, and sink.close() below closes it too; on an exception the
			// stream is closed by exportDocument instead.
			OutputStreamWriter sink = new OutputStreamWriter(rawsink,
					"windows-1252");
			sink.append("!TIMEACT").append('\t');
			sink.append("DATE").append('\t');
			sink.append("JOB").append('\t');
			sink.append("EMP").append('\t');
			sink.append("ITEM").append('\t');
			sink.append("PITEM").append('\t');
			sink.append("DURATION").append('\t');
			sink.append("PROJ").append('\t');
			sink.append("NOTE").append('\t');
			sink.append("BILLINGSTATUS").append("\r\n");
			if (cursor.moveToFirst()) {
				int typeIdx = cursor.getColumnIndexOrThrow("type");
				int rstartIdx = cursor
						.getColumnIndexOrThrow("rstart");
				int rendIdx = cursor
						.getColumnIndexOrThrow("rend");
				int durationIdx = cursor
						.getColumnIndexOrThrow("duration");
				int clientIdx = cursor
						.getColumnIndexOrThrow("client");
				int projectIdx = cursor
						.getColumnIndexOrThrow("project");
				int tagsIdx = cursor
						.getColumnIndexOrThrow("tags");
				int descriptionIdx = cursor
						.getColumnIndexOrThrow("description");
				int unitIdx = cursor
						.getColumnIndexOrThrow("unit");
				Context context = getContext();
				String datePattern = context
						.getString(ResourceIds.format_quickbooks_date);
				Time myTime = new Time("UTC");
				String serviceItem, payrollItem;
				// Only type 2 and type 4 rows are written; continue moves straight to moveToNext,
				// so other types leave no line.
				do {
					switch (cursor.getInt(typeIdx)) {
					case 2:
						payrollItem = taskPpayrollItem;
						serviceItem = taskServiceItem;
						break;
					case 4:
						// The low two bits of flags choose where the row's unit goes: 1 puts it in
						// the service item, 2 in the payroll item, and otherwise both default
						// items are used.
						switch (flags & 3) {
						case 1:
							serviceItem = cursor.getString(unitIdx);
							payrollItem = ratePpayrollItem;
							break;
						case 2:
							payrollItem = cursor.getString(unitIdx);
							serviceItem = rateServiceItem;
							break;
						default:
							// use selected default
							payrollItem = ratePpayrollItem;
							serviceItem = rateServiceItem;
							break;
						}
						break;
					default:
						continue;
					}
					sink.append("TIMEACT").append('\t');

					// Start and end are stored in minutes and are scaled to milliseconds; the date
					// and note times are then formatted in UTC.
					long rstart = cursor.getLong(rstartIdx) * 60000L, rend = cursor
							.getLong(rendIdx) * 60000L;
					myTime.set(rstart);
					sink.append(myTime.format(datePattern)).append('\t');

					String client = cursor.getString(clientIdx);
					// JOB is "client:project", or empty when there is no client; a null project
					// leaves "client:".
					if (client != null) {
						String project;
						appendField(client, sink, false).append(':');
						project = cursor.getString(projectIdx);
						appendField(project, sink, false);
					}
					sink.append('\t');
					appendField(me, sink, true).append('\t');
					appendField(serviceItem, sink, true).append('\t');
					appendField(payrollItem, sink, true).append('\t');
					sink.append(formatDuration(cursor.getLong(durationIdx)))
							.append('\t');
					// The PROJ column is written empty.
					sink.append('\t');
					// The note holds the start and end times, then the description after two
					// spaces, and is limited to 1000 characters.
					CharSequence notes = DateUtils.formatDateRange(context,
							rstart, rend, DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_UTC);
					String description = cursor.getString(descriptionIdx);
					if (description != null)
						notes = notes + "  " + description;
					appendEscapedField(notes, sink, 1000).append('\t');
					// A line is billable only when it has a service item and the row's tags value
					// is not zero.
					sink.append(serviceItem != null && cursor.getInt(tagsIdx) != 0 ? "1"
							: "0");
					sink.append("\r\n");
				} while (cursor.moveToNext());
			}
			sink.close();
		} finally {
			cursor.close();
		}
		// Timing is sent only after a successful write, because exceptions skip this.
		TimesheetApplication.getTracker().send(
				MapBuilder.createTiming("report",
						Long.valueOf(SystemClock.uptimeMillis() - tstart),
						"create", null).build());
	}

	@Override
	protected Intent exportDocument(Object... args) throws IOException {
		// args are the options Bundle, the parent folder Uri and the ContentValues for the new
		// file, in that order.
		Bundle options = (Bundle) args[0];
		Uri parentFolder = (Uri) args[1];
		ContentValues values = (ContentValues) args[2];
		ContentResolver resolver = getContext().getContentResolver();
		Uri file = resolver.insert(parentFolder, values);
		OutputStream out = resolver.openOutputStream(file);
		try {
			writeReport(options, out);
		} catch (IOException | RuntimeException e) {
			out.close();
			resolver.delete(file, null, null);
			throw e;
		}
		// The returned Intent points to the new file with the mime type taken from values.
		return new Intent().setDataAndType(file,
				values.getAsString("mime_type"));
	}
}
