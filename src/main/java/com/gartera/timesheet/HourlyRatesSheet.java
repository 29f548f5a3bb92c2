/*
 * Maps the hourly rate table to CSV, Excel and XML documents and back. The three handle methods
 * declare the same fourteen columns in the same order, and that order fixes each value's slot in
 * the row arrays that readDocument fills from a RowReader and writeDocument hands to a RowWriter:
 * 0 name, 1 type, 2 to 4 time of day and weekdays, 5 to 8 amount of time, grouping and period, 9
 * and 10 date range, 11 tag, 12 percent, 13 amount. Reading checks each row by its type, turns
 * times into whole minutes and inserts through one compiled statement inside a single transaction.
 * Writing queries the content provider and turns minutes back into milliseconds.
 */
package com.gartera.timesheet;

import static android.text.format.DateUtils.MINUTE_IN_MILLIS;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.gartera.contract.HourlyRates;
import com.gartera.timesheet.codec.BitFlagsCodec;
import com.gartera.timesheet.codec.DecimalCodec;
import com.gartera.timesheet.codec.EnumCodec;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;
import com.gartera.timesheet.codec.StringCodec;
import com.gartera.timesheet.codec.csv.ClockDurationCodec;
import com.gartera.timesheet.codec.csv.RowSchema;
import com.gartera.timesheet.codec.csv.TimeCodec;
import com.gartera.timesheet.excel.CellStringConverter;
import com.gartera.timesheet.excel.DateCellFormat;
import com.gartera.timesheet.excel.EnumLabelCell;
import com.gartera.timesheet.excel.ExcelNumberFormat;
import com.gartera.timesheet.excel.ExcelTable;
import com.gartera.timesheet.excel.IndexLabelCell;
import com.gartera.timesheet.xml.XmlDateConverter;
import com.gartera.timesheet.xml.XmlDurationConverter;
import com.gartera.timesheet.xml.XmlTable;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;

public class HourlyRatesSheet extends DocumentHandler {

	/**
	 * The same array goes to the Weekdays converter of every format, so all formats agree on which
	 * label belongs to which position.
	 */
	private static final String[] WEEKDAY_NAMES = {
		"sun", "mon", "tue", "wed", "thu", "fri", "sat"
	}; // WEEKDAY_NAMES

	/**
	 * Positions 0 to 3 line up with the type codes that readDocument and writeDocument switch on,
	 * so this order decides which rows are time-of-day, amount-of-time, date-range or tagged.
	 */
	private static final String[] RATE_TYPES = {
		"time-of-day", "amount-of-time", "date-range", "tagged"
	}; // RATE_TYPES

	/**
	 * Position 0 is null and stands for no grouping; readDocument stores code 0 when the Group
	 * cell is empty.
	 */
	private static final String[] GROUPINGS = {
		null, "client", "project", "task"
	}; // GROUPINGS

	/**
	 * As with GROUPINGS, code 0 is the null entry, and it is the default readDocument binds for an
	 * empty Period cell.
	 */
	private static final String[] PERIODS = {
		null, "week", "day"
	}; // PERIODS

	public HourlyRatesSheet(Context context) {
		super(context);
		setSheetNameResource(ResourceIds.sheet_hourly_rates);
	} // HourlyRatesSheet

	@Override
	protected void handleCsv(RowSchema schema) {
		// Times of day are read and written in UTC, matching the UTC minute values readDocument
		// stores; the date codecs are built from the context, Percent goes through the hundredths
		// decimal codec and Amount through the plain one.
		schema
			.addColumn("Name", StringCodec.getInstance())
			.addColumn("Type", new EnumCodec(RATE_TYPES))
			.addColumn("StartTime", TimeCodec.ofTimeZone("utc"))
			.addColumn("EndTime", TimeCodec.ofTimeZone("utc"))
			.addColumn("Weekdays", new BitFlagsCodec(WEEKDAY_NAMES))
			.addColumn("MinTime", ClockDurationCodec.getInstance())
			.addColumn("MaxTime", ClockDurationCodec.getInstance())
			.addColumn("Group", new EnumCodec(GROUPINGS))
			.addColumn("Period", new EnumCodec(PERIODS))
			.addColumn("StartDate", TimeCodec.ofContext(getContext(), "utc"))
			.addColumn("EndDate", TimeCodec.ofContext(getContext(), "utc"))
			.addColumn("Tag", StringCodec.getInstance())
			.addColumn("Percent", DecimalCodec.getHundredths())
			.addColumn("Amount", DecimalCodec.getPlain());
	} // handleCsv

	@Override
	protected void handleExcel(ExcelTable table) {
		final Context context = getContext();
		// Used only to look up the user's currency for the Amount column format.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Time-of-day cells follow the device's 12- or 24-hour clock setting.
		final boolean _24hour = DateFormat.is24HourFormat(context);
		table
			.addColumn("Name", CellStringConverter.getInstance())
			.addColumn("Type", new EnumLabelCell(RATE_TYPES))
			.addColumn("StartTime", DateCellFormat.ofTime("utc", _24hour))
			.addColumn("EndTime", DateCellFormat.ofTime("utc", _24hour))
			.addColumn("Weekdays", new IndexLabelCell(WEEKDAY_NAMES))
			.addColumn("MinTime", DateCellFormat.ofDuration())
			.addColumn("MaxTime", DateCellFormat.ofDuration())
			.addColumn("Group", new EnumLabelCell(GROUPINGS))
			.addColumn("Period", new EnumLabelCell(PERIODS))
			.addColumn("StartDate", DateCellFormat.ofDateTime("utc"))
			.addColumn("EndDate", DateCellFormat.ofDateTime("utc"))
			.addColumn("Tag", CellStringConverter.getInstance())
			.addColumn("Percent", ExcelNumberFormat.ofPercent())
			.addColumn("Amount", ExcelNumberFormat.ofCurrency(Preferences.getCurrency(prefs)));
	} // handleExcel

	@Override
	protected void handleXml(XmlTable table) {
		// XML uses unqualified element names for the columns under the schema-qualified root and
		// row names; unlike the CSV mapping, percent here goes through the plain decimal codec.
		table
			.setRootName(schemaName("HourlyRates"))
			.setRowName(schemaName("HourlyRate"))
			.addColumn(unqualifiedName("name"), StringCodec.getInstance())
			.addColumn(unqualifiedName("type"), new EnumCodec(RATE_TYPES))
			.addColumn(unqualifiedName("startTime"), XmlDateConverter.time("utc"))
			.addColumn(unqualifiedName("endTime"), XmlDateConverter.time("utc"))
			.addColumn(unqualifiedName("weekdays"), new BitFlagsCodec(WEEKDAY_NAMES))
			.addColumn(unqualifiedName("minTime"), XmlDurationConverter.getInstance())
			.addColumn(unqualifiedName("maxTime"), XmlDurationConverter.getInstance())
			.addColumn(unqualifiedName("group"), new EnumCodec(GROUPINGS))
			.addColumn(unqualifiedName("period"), new EnumCodec(PERIODS))
			.addColumn(unqualifiedName("startDate"), XmlDateConverter.dateTime("utc"))
			.addColumn(unqualifiedName("endDate"), XmlDateConverter.dateTime("utc"))
			.addColumn(unqualifiedName("tag"), StringCodec.getInstance())
			.addColumn(unqualifiedName("percent"), DecimalCodec.getPlain())
			.addColumn(unqualifiedName("amount"), DecimalCodec.getPlain());
	} // handleXml

	@SuppressLint("StringFormatMatches")
	@Override
	protected void readDocument(RowReader reader) throws IOException {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Amounts are rounded to the currency's usual number of decimals, for example 2 for a
		// currency with cents.
		final int fracDigits = Preferences.getCurrency(prefs).getDefaultFractionDigits();

		final Resources r = getContext().getResources();
		final SQLiteDatabase db = getDatabase();
		// One transaction covers every row and any tags created for them; if anything throws
		// before setTransactionSuccessful, endTransaction rolls back every insert from this
		// document.
		db.beginTransaction();
		try {
			final ContentValues values = new ContentValues();
			// The insert SQL comes from a string resource formatted with a fragment built from the
			// table and column names, and it is compiled once and reused for each row.
			final SQLiteStatement stmt = db.compileStatement(r.getString(ResourceIds.sql_insert_hourly_rates,
				r.getString(ResourceIds.sql_name_suffix, "hourly_rates", "name")));

			final Object[] row = new Object[16];
			// The loop runs until readRow returns null, refilling the same row array each time.
			while (null != reader.readRow(row)) {
				// Clearing first leaves each parameter the current type does not set as NULL, so
				// values bound for an earlier row of another type do not carry over.
				stmt.clearBindings();
				final String name = (String)row[0];
				if (null == name)
					throwCellError(reader, 0, "No %s on line %d");
				// The statement takes the name in its first five parameters.
				stmt.bindString(1, name);
				stmt.bindString(2, name);
				stmt.bindString(3, name);
				stmt.bindString(4, name);
				stmt.bindString(5, name);

				final Integer type = (Integer)row[1];
				if (null == type)
					throwCellError(reader, 1, "No %s on line %d");
				// A type outside 0 to 3 binds nothing beyond type, percent and amount, since the
				// switch has no default.
				stmt.bindLong(6, type);
				switch (type) {
					case 0: { // time of day
						Long millis = asLong(row[2], null);
						if (null == millis)
							throwCellError(reader, 2, "No %s on line %d");
						// Times of day become minutes since midnight UTC, truncated; 13:45 is
						// 49,500,000 ms, which gives minute 825.
						final long minuteBegin = millis / MINUTE_IN_MILLIS;
						if (minuteBegin < 0 || minuteBegin > 1440)
							throwCellError(reader, 2, "Illegal %s on line %d");
						stmt.bindLong(7, minuteBegin);
						millis = asLong(row[3], null);
						if (null == millis)
							throwCellError(reader, 3, "No %s on line %d");
						long minuteEnd = millis / MINUTE_IN_MILLIS;
						// an end at 00:00 means midnight at the end of the day
						if (0 == minuteEnd)
							minuteEnd += 24 * 60;
						// The range must lie within one day: 22:00 to 00:00 is 1320 to 1440 and
						// passes, but 22:00 to 06:00 gives 360, which is not after 1320 and is
						// rejected.
						if (minuteEnd <= minuteBegin || minuteEnd > 1440)
							throwCellError(reader, 3, "Illegal %s on line %d");
						stmt.bindLong(8, minuteEnd);
						Integer weekdays = (Integer)row[4];
						if (null == weekdays)
							throwCellError(reader, 4, "No %s on line %d");
						// Weekdays is bound as the integer the Weekdays converter produced.
						stmt.bindLong(9, weekdays);
						break;
					}
					case 1: { // amount of time
						Long millis = asLong(row[5], null);
						if (null == millis)
							throwCellError(reader, 5, "No %s on line %d");
						final long minuteLow = millis / MINUTE_IN_MILLIS;
						// The lower bound may be zero but not negative.
						if (minuteLow < 0)
							throwCellError(reader, 5, "Illegal %s on line %d");
						stmt.bindLong(7, minuteLow);
						millis = asLong(row[6], null);
						// The maximum is optional; when it is absent parameter 8 stays NULL, and
						// when present it must be greater than the minimum.
						if (null != millis) {
							final long minuteHigh = millis / MINUTE_IN_MILLIS;
							if (minuteHigh <= minuteLow)
								throwCellError(reader, 6, "Illegal %s on line %d");
							stmt.bindLong(8, minuteHigh);
						}
						// Empty Group and Period cells default to code 0, the null entry of
						// GROUPINGS and PERIODS.
						stmt.bindLong(10, asInteger(row[7], 0));
						stmt.bindLong(11, asInteger(row[8], 0));
						break;
					}
					case 2: { // date range
						Long millis = asLong(row[9], null);
						if (null == millis)
							throwCellError(reader, 9, "No %s on line %d");
						// Dates are stored as minutes since the epoch in UTC, and the end must
						// come strictly after the start.
						final long minuteBegin = millis / MINUTE_IN_MILLIS;
						if (minuteBegin < 0)
							throwCellError(reader, 9, "Illegal %s on line %d");
						stmt.bindLong(7, minuteBegin);
						millis = asLong(row[10], null);
						if (null == millis)
							throwCellError(reader, 10, "No %s on line %d");
						final long minuteEnd = millis / MINUTE_IN_MILLIS;
						if (minuteEnd <= minuteBegin)
							throwCellError(reader, 10, "Illegal %s on line %d");
						stmt.bindLong(8, minuteEnd);
						break;
					}
					case 3: { // tagged
						final String title = (String)row[11];
						if (null == title)
							throwCellError(reader, 11, "No %s on line %d");
						long tagId;
						// Tags are matched by exact title; a missing one is created in the same
						// transaction so the rate can point to its row id.
						final Cursor tag = db.rawQuery("select _id from tags where title=?", new String[] { title });
						try {
							if (tag.moveToFirst()) {
								tagId = tag.getLong(0);
							} else {
								values.clear();
								values.put("title", title);
								tagId = db.insert("tags", null, values);
								// db.insert reports failure as -1, which is turned into an
								// exception so the whole import rolls back.
								if (-1 == tagId)
									throw new SQLiteException("Insert failed: tags");
							}
						} finally {
							tag.close();
						}
						stmt.bindLong(12, tagId);
						break;
					}
				}
				// Percent and amount apply to every type; an empty cell counts as zero and a
				// negative one is rejected.
				BigDecimal percent = asDecimal(row[12], BigDecimal.ZERO);
				if (percent.compareTo(BigDecimal.ZERO) < 0)
					throwCellError(reader, 12, "Negative %s on line %d");
				// Percent is bound as parameter 14 and amount as 13, the reverse of their column
				// order.
				stmt.bindString(14, percent.toPlainString());

				BigDecimal amount = asDecimal(row[13], BigDecimal.ZERO);
				if (amount.compareTo(BigDecimal.ZERO) < 0)
					throwCellError(reader, 13, "Negative %s on line %d");
				// With 2 fraction digits, 12.345 becomes 12.35 and 10.00 becomes 10, so the stored
				// text has no trailing zeros; toPlainString keeps a value such as 100 out of
				// exponent notation.
				amount = amount.setScale(fracDigits, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
				stmt.bindString(13, amount.toPlainString());

				// executeInsert returns -1 on failure, which aborts the import and rolls back.
				if (-1 == stmt.executeInsert())
					throw new SQLiteException("Insert failed: hourly_rates");
				stmt.clearBindings();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	} // handlePdf

	@Override
	protected void writeDocument(RowWriter writer) throws IOException {
		// Rows come from the content provider, not from the database handle used for reading, so
		// the columns are looked up by name, including tag_title for tagged rates.
		final Uri uri = HourlyRates.getContentUri(getContext()).build();
		final Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		try {
			final int idxName = cursor.getColumnIndexOrThrow("name");
			final int idxType = cursor.getColumnIndexOrThrow("type");
			final int idxLow = cursor.getColumnIndexOrThrow("low");
			final int idxHigh = cursor.getColumnIndexOrThrow("high");
			final int idxWeekdays = cursor.getColumnIndexOrThrow("weekdays");
			final int idxGrouping = cursor.getColumnIndexOrThrow("grouping");
			final int idxPeriod = cursor.getColumnIndexOrThrow("period");
			final int idxTagTitle = cursor.getColumnIndexOrThrow("tag_title");
			final int idxFactor = cursor.getColumnIndexOrThrow("factor");
			final int idxAmount = cursor.getColumnIndexOrThrow("amount");

			final Object[] row = new Object[16];
			while (cursor.moveToNext()) {
				// Clearing each time keeps slots filled by an earlier row of another type from
				// being written again.
				Arrays.fill(row, null);

				row[0] = cursor.getString(idxName);

				final int type = cursor.getInt(idxType);
				row[1] = type;
				switch (type) {
					case 0: // time of day
						// Stored minutes go back to milliseconds; minute 1440 becomes 86,400,000
						// ms, and readDocument accepts that again as the end of the day.
						row[2] = cursor.getLong(idxLow) * MINUTE_IN_MILLIS;
						row[3] = cursor.getLong(idxHigh) * MINUTE_IN_MILLIS;
						row[4] = cursor.getInt(idxWeekdays);
						break;
					case 1: // amount of time
						row[5] = cursor.getLong(idxLow) * MINUTE_IN_MILLIS;
						// An open-ended amount of time leaves the MaxTime slot empty.
						if (!cursor.isNull(idxHigh))
							row[6] = cursor.getLong(idxHigh) * MINUTE_IN_MILLIS;
						row[7] = cursor.getInt(idxGrouping);
						row[8] = cursor.getInt(idxPeriod);
						break;
					case 2: // date range
						row[9] = cursor.getLong(idxLow) * MINUTE_IN_MILLIS;
						row[10] = cursor.getLong(idxHigh) * MINUTE_IN_MILLIS;
						break;
					case 3: // tagged
						row[11] = cursor.getString(idxTagTitle);
						break;
					default:
						// A type code outside 0 to 3 stops the export.
						throw new IllegalStateException("type");
				}

				// Factor and amount are stored as text and parsed back into exact decimals for
				// slots 12 and 13.
				row[12] = new BigDecimal(cursor.getString(idxFactor));
				row[13] = new BigDecimal(cursor.getString(idxAmount));

				writer.writeRow(row);
			}
		} finally {
			cursor.close();
		}
	} // writeDocument

} // HourlyRatesSheet
