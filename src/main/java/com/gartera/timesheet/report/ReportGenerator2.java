/*
 * Turns time-tracking report data into a table for CSV, HTML, PDF, Excel or XML output.
 * loadArguments must run first: every other method reads the fields it fills from the Bundle. A
 * format hook declares the columns selected by the columns bitmask, and writeDocument queries the
 * content provider and fills each row in that same column order. A row is written for each cursor
 * row, followed by optional subtotal, tax and total rows chosen by the rows bitmask. If a column
 * is added or moved in one hook, every other hook and each fill block in writeDocument must change
 * with it.
 */
package com.gartera.timesheet.report;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.NumberUtils;
import com.gartera.contract.Reports;
import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.DocumentHandler;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetApplication;
import com.gartera.timesheet.codec.BitFlagsCodec;
import com.gartera.timesheet.codec.ContextDateCodec;
import com.gartera.timesheet.codec.DecimalCodec;
import com.gartera.timesheet.codec.DurationCodec;
import com.gartera.timesheet.codec.RowBuilder;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;
import com.gartera.timesheet.codec.StringCodec;
import com.gartera.timesheet.codec.csv.ClockDurationCodec;
import com.gartera.timesheet.codec.csv.RowSchema;
import com.gartera.timesheet.codec.csv.TimeCodec;
import com.gartera.timesheet.excel.CellStringConverter;
import com.gartera.timesheet.excel.DateCellFormat;
import com.gartera.timesheet.excel.ExcelNumberFormat;
import com.gartera.timesheet.excel.ExcelTable;
import com.gartera.timesheet.excel.IndexLabelCell;
import com.gartera.timesheet.codec.html.BaseTable;
import com.gartera.timesheet.codec.html.HtmlTable;
import com.gartera.timesheet.codec.pdf.PdfStyle;
import com.gartera.timesheet.codec.pdf.PdfTable;
import com.gartera.timesheet.codec.pdf.PdfTableBase;
import com.gartera.timesheet.xml.XmlDateConverter;
import com.gartera.timesheet.xml.XmlDurationConverter;
import com.gartera.timesheet.xml.XmlTable;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

public class ReportGenerator2 extends DocumentHandler {

	/**
	 * English names for the XML type column. The rows that writeDocument adds use types 16, 32 and
	 * 64, whose bit positions 4, 5 and 6 are the indexes of "subtotal", "tax" and "total" here.
	 */
	private static final String[] rowTypes = { "break", "task", "hourly-rate", "expense", "subtotal", "tax", "total" };

	/**
	 * Content URI that is both updated and queried by rejectUnsupportedType.
	 */
	private Uri data;
	/**
	 * Range bounds passed to Reports.getTimeRangeSelection; when start equals end, no time
	 * selection is applied.
	 */
	private long start;
	private long end;

	/**
	 * Bit 4 selects date-only output and bit 8 selects time-only output; bit 4 wins if both are
	 * set, and with neither the full date and time are shown.
	 */
	private int flags;
	private int tagFilter;
	private long[] filterTagIds;

	/**
	 * Sent to the provider as the "aggregate" query parameter.
	 */
	private int group;
	/**
	 * Column bitmask. 1792 (256|512|1024) covers the description variants and 6144 (2048|4096)
	 * covers the unit variants, so either one column shows if any of its bits is set.
	 */
	private int columns;
	/**
	 * Extra-row bitmask: 32 adds a subtotal row, 64 a tax row and 128 a total row.
	 */
	private int rows;
	/**
	 * Written into the "me" column of every row, including the generated ones.
	 */
	private String me;

	/**
	 * -1 means no tax; 0 subtracts the tax, 1 adds it and 2 pulls it out of a tax-inclusive total
	 * (see writeDocument).
	 */
	private int taxMode;
	/**
	 * A fraction, not a percent: it is multiplied into the total and formatted with a percent
	 * formatter, so 0.19 prints as 19%.
	 */
	private BigDecimal taxRate;
	/**
	 * When null, writeDocument takes the name from report_tax_names at index taxMode.
	 */
	private String taxName;

	/**
	 * Passed to the HTML/PDF ReportGenerator; getPdfOptions also drops PDF layout areas when lead,
	 * recipient or sender is null.
	 */
	private String heading;
	private String lead;
	private String recipient;
	private String sender;

	public ReportGenerator2(Context context) {
		super(context);
		setSheetNameResource(ResourceIds.report_sheet);
	}

	/**
	 * A multi-bit flag passes if any one of its bits is set. For example, with columns = 512,
	 * hasColumn(1792) is true because 1792 & 512 = 512.
	 */
	private boolean hasColumn(int flag) {
		return 0 != (columns & flag);
	}

	private boolean hasRow(int flag) {
		return 0 != (rows & flag);
	}

	/**
	 * First sends an update with force=true to the same URI, then queries it. The selection ANDs
	 * the optional time range with the tag filter, and the URI carries the group, column and row
	 * masks.
	 */
	private Cursor rejectUnsupportedType() {
		ContentResolver provider = getContentResolver();
		provider.update(
			data.buildUpon()
				.appendQueryParameter("force", "true")
				.build(),
			null, null, null);
		return provider.query(
			data.buildUpon()
				.appendQueryParameter("aggregate", Integer.toString(group))
				.appendQueryParameter("columns", Integer.toString(columns))
				.appendQueryParameter("rows", Integer.toString(rows))
				.build(),
			null,
			CursorUtils.andSelection(
				start != end ? Reports.getTimeRangeSelection(start, end) : null,
				Reports.getTagFilter(tagFilter, filterTagIds)),
			null, null);
	}

	/**
	 * Reads all report settings and returns this so it can be chained. taxRate is set only when a
	 * taxMode is given and taxPct is present; otherwise taxMode falls back to -1, and a tax row
	 * then makes writeDocument throw. A taxPct that is not a decimal string makes the BigDecimal
	 * constructor throw NumberFormatException.
	 */
	public ReportGenerator2 loadArguments(Bundle args) {
		data = args.getParcelable("_data");
		start = args.getLong("start");
		end = args.getLong("end");
		flags = args.getInt("flags");
		tagFilter = args.getInt("tagFilter");
		filterTagIds = args.getLongArray("filterTagIds");

		group = args.getInt("group");
		columns = args.getInt("columns");
		rows = args.getInt("rows");
		me = args.getString("me");

		taxMode = args.getInt("taxMode", -1);
		taxName = args.getString("taxName");
		final String taxPct = args.getString("taxPct");
		if (-1 != taxMode && null != taxPct)
			taxRate = new BigDecimal(taxPct);
		else
			taxMode = -1;

		heading = args.getString("heading");
		lead = args.getString("lead");
		recipient = args.getString("recipient");
		sender = args.getString("sender");

		return this;
	}

	/**
	 * Columns are added in the fixed order that writeDocument fills data, and times are formatted
	 * in UTC. The type column maps values through the localized report_row_types array.
	 */
	@Override
	protected void handleCsv(RowSchema schema) {
		final Context context = getContext();
		final Resources res = context.getResources();
		// Currency comes from the default shared preferences and drives the price and amount
		// codecs.
		final Currency currency = Preferences.getCurrency(PreferenceManager.getDefaultSharedPreferences(context));
		final TimeCodec timeCodec;
		if (0 != (flags & 4))
			timeCodec = TimeCodec.ofDateFormat(context, "UTC");
		else if (0 != (flags & 8))
			timeCodec = TimeCodec.ofTimeFormat(context, "UTC");
		else
			timeCodec = TimeCodec.ofContext(context, "UTC");
		if (hasColumn(1))
			schema.addColumn(res.getString(ResourceIds.label_start), timeCodec);
		if (hasColumn(2))
			schema.addColumn(res.getString(ResourceIds.label_end), timeCodec);
		if (hasColumn(4))
			schema.addColumn(res.getString(ResourceIds.label_duration), ClockDurationCodec.getInstance());
		if (hasColumn(8))
			schema.addColumn(res.getString(ResourceIds.label_me), StringCodec.getInstance());
		if (hasColumn(16))
			schema.addColumn(res.getString(ResourceIds.label_client), StringCodec.getInstance());
		if (hasColumn(32))
			schema.addColumn(res.getString(ResourceIds.label_project), StringCodec.getInstance());
		if (hasColumn(64))
			schema.addColumn(res.getString(ResourceIds.label_tags), StringCodec.getInstance());
		if (hasColumn(128))
			schema.addColumn(res.getString(ResourceIds.label_type), new BitFlagsCodec(res.getStringArray(ArrayResources.report_row_types)));
		// One description column stands for all three description bits; writeDocument decides per
		// row whether to fill it.
		if (hasColumn(1792))
			schema.addColumn(res.getString(ResourceIds.label_description), StringCodec.getInstance());
		if (hasColumn(6144))
			schema.addColumn(res.getString(ResourceIds.label_unit), StringCodec.getInstance());
		if (hasColumn(8192))
			schema.addColumn(res.getString(ResourceIds.label_quantity), DecimalCodec.ofNumber());
		if (hasColumn(16384))
			schema.addColumn(res.getString(ResourceIds.label_price), DecimalCodec.ofCurrency(currency));
		if (hasColumn(32768))
			schema.addColumn(res.getString(ResourceIds.label_amount), DecimalCodec.ofCurrency(currency));
	}

	/**
	 * Same columns and order as handleCsv. An HtmlTable additionally gets a ReportGenerator
	 * decorator built from the heading, lead, recipient and sender. Duration uses the duration
	 * format stored in preferences, and the numeric columns get "nowrap right" classes.
	 */
	@Override
	protected void handleHtml(BaseTable table) {
		final Context context = getContext();
		final Resources res = context.getResources();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final Currency currency = Preferences.getCurrency(preferences);
		if (table instanceof HtmlTable)
			((HtmlTable) table).setDecorator(new ReportGenerator(context, heading, lead, recipient, sender));
		final ContextDateCodec dateCodec;
		if (0 != (flags & 4))
			dateCodec = ContextDateCodec.ofDateFormat(context, "UTC");
		else if (0 != (flags & 8))
			dateCodec = ContextDateCodec.ofTimeFormat(context, "UTC");
		else
			dateCodec = ContextDateCodec.ofContext(context, "UTC");
		if (hasColumn(1))
			table.addColumn(res.getString(ResourceIds.label_start), dateCodec, "nowrap");
		if (hasColumn(2))
			table.addColumn(res.getString(ResourceIds.label_end), dateCodec, "nowrap");
		if (hasColumn(4))
			table.addColumn(res.getString(ResourceIds.label_duration), new DurationCodec(context, Preferences.getDurationFormat(preferences)), "nowrap");
		if (hasColumn(8))
			table.addColumn(res.getString(ResourceIds.label_me), StringCodec.getInstance());
		if (hasColumn(16))
			table.addColumn(res.getString(ResourceIds.label_client), StringCodec.getInstance());
		if (hasColumn(32))
			table.addColumn(res.getString(ResourceIds.label_project), StringCodec.getInstance());
		if (hasColumn(64))
			table.addColumn(res.getString(ResourceIds.label_tags), StringCodec.getInstance());
		if (hasColumn(128))
			table.addColumn(res.getString(ResourceIds.label_type), new BitFlagsCodec(res.getStringArray(ArrayResources.report_row_types)));
		if (hasColumn(1792))
			table.addColumn(res.getString(ResourceIds.label_description), StringCodec.getInstance());
		if (hasColumn(6144))
			table.addColumn(res.getString(ResourceIds.label_unit), StringCodec.getInstance());
		if (hasColumn(8192))
			table.addColumn(res.getString(ResourceIds.label_quantity), DecimalCodec.ofNumber(), "nowrap right");
		if (hasColumn(16384))
			table.addColumn(res.getString(ResourceIds.label_price), DecimalCodec.ofCurrency(currency), "nowrap right");
		if (hasColumn(32768))
			table.addColumn(res.getString(ResourceIds.label_amount), DecimalCodec.ofCurrency(currency), "nowrap right");
	}

	/**
	 * Same columns and order as the other hooks, each with a width and one more numeric argument.
	 * A PdfTable gets a ReportGenerator listener. Date columns are 80 wide when they show both
	 * date and time and 60 when they show only one part.
	 */
	@Override
	protected void handlePdf(PdfTableBase table) {
		final Context context = getContext();
		final Resources res = context.getResources();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final Currency currency = Preferences.getCurrency(preferences);
		if (table instanceof PdfTable)
			((PdfTable) table).setListener(new ReportGenerator(context, heading, lead, recipient, sender));
		final ContextDateCodec dateCodec;
		final float dateColumnWidth;
		if (0 != (flags & 4)) {
			dateCodec = ContextDateCodec.ofDateFormat(context, "UTC");
			dateColumnWidth = 60f;
		} else if (0 != (flags & 8)) {
			dateCodec = ContextDateCodec.ofTimeFormat(context, "UTC");
			dateColumnWidth = 60f;
		} else {
			dateCodec = ContextDateCodec.ofContext(context, "UTC");
			dateColumnWidth = 80f;
		}
		if (hasColumn(1))
			table.addColumn(res.getString(ResourceIds.label_start), dateCodec, dateColumnWidth, 1);
		if (hasColumn(2))
			table.addColumn(res.getString(ResourceIds.label_end), dateCodec, dateColumnWidth, 1);
		if (hasColumn(4))
			table.addColumn(res.getString(ResourceIds.label_duration), new DurationCodec(context, Preferences.getDurationFormat(preferences)), 60f, 2);
		if (hasColumn(8))
			table.addColumn(res.getString(ResourceIds.label_me), StringCodec.getInstance(), 100f, 1);
		if (hasColumn(16))
			table.addColumn(res.getString(ResourceIds.label_client), StringCodec.getInstance(), 100f, 1);
		if (hasColumn(32))
			table.addColumn(res.getString(ResourceIds.label_project), StringCodec.getInstance(), 100f, 1);
		if (hasColumn(64))
			table.addColumn(res.getString(ResourceIds.label_tags), StringCodec.getInstance(), 100f, 1);
		if (hasColumn(128))
			table.addColumn(res.getString(ResourceIds.label_type), new BitFlagsCodec(res.getStringArray(ArrayResources.report_row_types)), 60f, 1);
		if (hasColumn(1792))
			table.addColumn(res.getString(ResourceIds.label_description), StringCodec.getInstance(), -120f, 1);
		if (hasColumn(6144))
			table.addColumn(res.getString(ResourceIds.label_unit), StringCodec.getInstance(), -120f, 1);
		if (hasColumn(8192))
			table.addColumn(res.getString(ResourceIds.label_quantity), DecimalCodec.ofNumber(), 60f, 2);
		if (hasColumn(16384))
			table.addColumn(res.getString(ResourceIds.label_price), DecimalCodec.ofCurrency(currency), 60f, 2);
		if (hasColumn(32768))
			table.addColumn(res.getString(ResourceIds.label_amount), DecimalCodec.ofCurrency(currency), 70f, 2);
	}

	/**
	 * Excel variant in the same column order. The time-only format follows the device's 24-hour
	 * setting, quantity keeps two fraction digits, and price and amount use the preferred
	 * currency.
	 */
	@Override
	protected void handleExcel(ExcelTable table) {
		final Context context = getContext();
		final Resources res = getContext().getResources();
		final Currency currency = Preferences.getCurrency(PreferenceManager.getDefaultSharedPreferences(context));
		final DateCellFormat dateCellFormat;
		if (0 != (flags & 4))
			dateCellFormat = DateCellFormat.ofDate("UTC");
		else if (0 != (flags & 8))
			dateCellFormat = DateCellFormat.ofTime("UTC", DateFormat.is24HourFormat(context));
		else
			dateCellFormat = DateCellFormat.ofDateTime("UTC");
		if (hasColumn(1))
			table.addColumn(res.getString(ResourceIds.label_start), dateCellFormat);
		if (hasColumn(2))
			table.addColumn(res.getString(ResourceIds.label_end), dateCellFormat);
		if (hasColumn(4))
			table.addColumn(res.getString(ResourceIds.label_duration), DateCellFormat.ofDuration());
		if (hasColumn(8))
			table.addColumn(res.getString(ResourceIds.label_me), CellStringConverter.getInstance());
		if (hasColumn(16))
			table.addColumn(res.getString(ResourceIds.label_client), CellStringConverter.getInstance());
		if (hasColumn(32))
			table.addColumn(res.getString(ResourceIds.label_project), CellStringConverter.getInstance());
		if (hasColumn(64))
			table.addColumn(res.getString(ResourceIds.label_tags), CellStringConverter.getInstance());
		if (hasColumn(128))
			table.addColumn(res.getString(ResourceIds.label_type), new IndexLabelCell(res.getStringArray(ArrayResources.report_row_types)));
		if (hasColumn(1792))
			table.addColumn(res.getString(ResourceIds.label_description), CellStringConverter.getInstance());
		if (hasColumn(6144))
			table.addColumn(res.getString(ResourceIds.label_unit), CellStringConverter.getInstance());
		if (hasColumn(8192))
			table.addColumn(res.getString(ResourceIds.label_quantity), ExcelNumberFormat.ofFractionDigits(2));
		if (hasColumn(16384))
			table.addColumn(res.getString(ResourceIds.label_price), ExcelNumberFormat.ofCurrency(currency));
		if (hasColumn(32768))
			table.addColumn(res.getString(ResourceIds.label_amount), ExcelNumberFormat.ofCurrency(currency));
	}

	/**
	 * XML variant: the root and row elements are schema-qualified and the columns are unqualified
	 * names. Start and end take a "Date" or "Time" suffix when only one part is shown, so flag 4
	 * gives startDate/endDate. The type column uses the English rowTypes names, and numbers are
	 * written plain.
	 */
	@Override
	protected void handleXml(XmlTable table) {
		table.setRootName(schemaName("Report"))
			.setRowName(schemaName("Row"));
		final XmlDateConverter dateConverter;
		final String dateTimeSuffix;
		if (0 != (flags & 4)) {
			dateConverter = XmlDateConverter.date("UTC");
			dateTimeSuffix = "Date";
		} else if (0 != (flags & 8)) {
			dateConverter = XmlDateConverter.time("UTC");
			dateTimeSuffix = "Time";
		} else {
			dateConverter = XmlDateConverter.dateTime("UTC");
			dateTimeSuffix = "";
		}
		if (hasColumn(1))
			table.addColumn(unqualifiedName("start" + dateTimeSuffix), dateConverter);
		if (hasColumn(2))
			table.addColumn(unqualifiedName("end" + dateTimeSuffix), dateConverter);
		if (hasColumn(4))
			table.addColumn(unqualifiedName("duration"), XmlDurationConverter.getInstance());
		if (hasColumn(8))
			table.addColumn(unqualifiedName("me"), StringCodec.getInstance());
		if (hasColumn(16))
			table.addColumn(unqualifiedName("client"), StringCodec.getInstance());
		if (hasColumn(32))
			table.addColumn(unqualifiedName("project"), StringCodec.getInstance());
		if (hasColumn(64))
			table.addColumn(unqualifiedName("tags"), StringCodec.getInstance());
		if (hasColumn(128))
			table.addColumn(unqualifiedName("type"), new BitFlagsCodec(rowTypes));
		if (hasColumn(1792))
			table.addColumn(unqualifiedName("description"), StringCodec.getInstance());
		if (hasColumn(6144))
			table.addColumn(unqualifiedName("unit"), StringCodec.getInstance());
		if (hasColumn(8192))
			table.addColumn(unqualifiedName("quantity"), DecimalCodec.getPlain());
		if (hasColumn(16384))
			table.addColumn(unqualifiedName("price"), DecimalCodec.getPlain());
		if (hasColumn(32768))
			table.addColumn(unqualifiedName("amount"), DecimalCodec.getPlain());
	}

	/**
	 * Reports can only be written; reading one always throws.
	 */
	@Override
	protected void readDocument(RowReader reader) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The cursor is closed in the finally block. The timing is sent to the analytics tracker only
	 * after a run with no exception, measured as the elapsed uptime in milliseconds.
	 */
	@Override
	protected void writeDocument(RowWriter writer) throws IOException {
		final long t0 = SystemClock.uptimeMillis();
		final Context context = getContext();
		final Resources res = context.getResources();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Fraction digits of the preferred currency, used to round every amount.
		final int currencyScale = Preferences.getCurrency(preferences).getDefaultFractionDigits();

		final Cursor cursor = rejectUnsupportedType();
		try {
			final int startColumnIdx = cursor.getColumnIndexOrThrow("rstart"),
				endColumnIdx = cursor.getColumnIndexOrThrow("rend"),
				durationColumnIdx = cursor.getColumnIndexOrThrow("duration"),
				clientColumnIdx = cursor.getColumnIndexOrThrow("client"),
				projectColumnIdx = cursor.getColumnIndexOrThrow("project"),
				tagsColumnIdx = cursor.getColumnIndexOrThrow("tags"),
				typeColumnIdx = cursor.getColumnIndexOrThrow("type"),
				descriptionColumnIdx = cursor.getColumnIndexOrThrow("description"),
				unitColumnIdx = cursor.getColumnIndexOrThrow("unit"),
				countColumnIdx = cursor.getColumnIndexOrThrow("count"),
				priceColumnIdx = cursor.getColumnIndexOrThrow("price"),
				sumColumnIdx = cursor.getColumnIndexOrThrow("sum");
			// One buffer of 16 slots is reused for every row, and j is the index of the last slot
			// filled. Writing data[j = 0] for the first column resets it, and when that column is
			// absent the first ++j yields 0 instead.
			final Object[] data = new Object[16];
			BigDecimal totalCount = BigDecimal.ZERO,
				totalSum = BigDecimal.ZERO;
			long totalDuration = 0;
			// OR of every cursor row type; it is tested later to tell whether all rows share a
			// single type.
			int rowTypeSubtotal = 0;
			while (cursor.moveToNext()) {
				final int rowType = cursor.getInt(typeColumnIdx);
				rowTypeSubtotal |= rowType;
				// Null counts and sums count as zero. Sums are rounded half-up to the currency
				// scale, so "12.345" with 2 digits becomes 12.35. The totals add every row,
				// whatever its type.
				final BigDecimal count = cursor.isNull(countColumnIdx) ? BigDecimal.ZERO : new BigDecimal(cursor.getString(countColumnIdx)).stripTrailingZeros();
				final BigDecimal sum = cursor.isNull(sumColumnIdx) ? BigDecimal.ZERO : new BigDecimal(cursor.getString(sumColumnIdx)).setScale(currencyScale, BigDecimal.ROUND_HALF_UP);
				totalCount = totalCount.add(count);
				totalSum = totalSum.add(sum);
				int j = -1;
				// times are stored in minutes
				if (hasColumn(1))
					data[j = 0] = 60000L * cursor.getLong(startColumnIdx);
				if (hasColumn(2))
					data[++j] = cursor.getLong(endColumnIdx) * 60000L;
				if (hasColumn(4)) {
					long duration = cursor.getLong(durationColumnIdx) * 60000L;
					// A zero duration is written as null so the cell stays blank, but it still
					// adds 0 to the total.
					data[++j] = 0 != duration ? Long.valueOf(duration) : null;
					totalDuration += duration;
				}
				if (hasColumn(8))
					data[++j] = me;
				if (hasColumn(16))
					data[++j] = cursor.getString(clientColumnIdx);
				if (hasColumn(32))
					data[++j] = cursor.getString(projectColumnIdx);
				if (hasColumn(64))
					data[++j] = cursor.getString(tagsColumnIdx);
				if (hasColumn(128))
					data[++j] = rowType;
				if (hasColumn(1792)) {
					// Description is shown only for matching pairs: bit 256 with types 2 or 4, bit
					// 512 with type 1, and bit 1024 with type 8. Every other row gets null, which
					// keeps its slot.
					if ((hasColumn(256)
							&& (2 == rowType
							|| 4 == rowType))
							|| (hasColumn(512)
							&& 1 == rowType)
							|| (hasColumn(1024)
							&& 8 == rowType))
						data[++j] = cursor.getString(descriptionColumnIdx);
					else
						data[++j] = null;
				}
				if (hasColumn(6144)) {
					// Unit is shown for type 4 when bit 2048 is set and for type 8 when bit 4096
					// is set.
					if ((hasColumn(2048)
							&& 4 == rowType)
							|| (hasColumn(4096)
							&& 8 == rowType))
						data[++j] = cursor.getString(unitColumnIdx);
					else
						data[++j] = null;
				}
				// Quantity is blank for a row whose type is not a power of two.
				if (hasColumn(8192))
					data[++j] = NumberUtils.isPowerOfTwo(rowType) ? count : null;
				// Price and amount are blank for type 1 rows. Price is also blank when the cursor
				// holds null, and it is not rounded like sum.
				if (hasColumn(16384))
					data[++j] = (1 == rowType
						|| cursor.isNull(priceColumnIdx)) ? null : new BigDecimal(cursor.getString(priceColumnIdx));
				if (hasColumn(32768))
					data[++j] = 1 == rowType ? null : sum;
				writer.writeRow(data);
			}
			// Only a RowBuilder gets this: it ends the row and passes one span value per column in
			// the same order as data. When description and unit are both present they get 2 and 0.
			if (writer instanceof RowBuilder) {
				final boolean withDescription = hasColumn(1792),
					withUnit = hasColumn(6144);
				final int[] columnSpan = new int[data.length];
				int j = -1;
				if (hasColumn(1))
					columnSpan[j = 0] = 1;
				if (hasColumn(2))
					columnSpan[++j] = 1;
				if (hasColumn(4))
					columnSpan[++j] = 1;
				if (hasColumn(8))
					columnSpan[++j] = 1;
				if (hasColumn(16))
					columnSpan[++j] = 1;
				if (hasColumn(32))
					columnSpan[++j] = 1;
				if (hasColumn(64))
					columnSpan[++j] = 1;
				if (hasColumn(128))
					columnSpan[++j] = (withDescription || withUnit) ? -1 : 1;
				if (withDescription && withUnit) {
					columnSpan[++j] = 2;
					columnSpan[++j] = 0;
				} else if (withDescription || withUnit)
					columnSpan[++j] = 1;
				if (hasColumn(8192))
					columnSpan[++j] = 1;
				if (hasColumn(16384))
					columnSpan[++j] = 1;
				if (hasColumn(32768))
					columnSpan[++j] = 1;
				((RowBuilder) writer).endRow().skipColumns(columnSpan);
			}
			// The subtotal row is written before the tax is applied, so it shows the pre-tax
			// totalSum. Duration and quantity are totalled only when the OR of the row types is a
			// power of two; for example, rows of types 2 and 4 give 6, so both stay blank.
			if (hasRow(32)) {
				int j = -1;
				if (hasColumn(1))
					data[j = 0] = null;
				if (hasColumn(2))
					data[++j] = null;
				if (hasColumn(4))
					data[++j] = NumberUtils.isPowerOfTwo(rowTypeSubtotal) ? Long.valueOf(totalDuration) : null;
				if (hasColumn(8))
					data[++j] = me;
				if (hasColumn(16))
					data[++j] = null;
				if (hasColumn(32))
					data[++j] = null;
				if (hasColumn(64))
					data[++j] = null;
				if (hasColumn(128))
					data[++j] = 16;
				if (hasColumn(1792))
					data[++j] = res.getString(ResourceIds.report_subtotal);
				if (hasColumn(6144))
					data[++j] = res.getString(ResourceIds.report_subtotal);
				if (hasColumn(8192))
					data[++j] = NumberUtils.isPowerOfTwo(rowTypeSubtotal) ? totalCount : null;
				if (hasColumn(16384))
					data[++j] = null;
				if (hasColumn(32768))
					data[++j] = totalSum;
				writer.writeRow(data);
			}
			if (hasRow(64)) {
				final BigDecimal taxSum;
				// With a total of 100.00 and a rate of 0.19: mode 0 gives tax -19.00 and a total
				// of 81.00; mode 1 gives 19.00 and 119.00; mode 2 gives 100.00 - 84.03 = 15.97 and
				// leaves the total unchanged. Any other mode, including -1, throws.
				switch (taxMode) {
					case 0:
						taxSum = totalSum.multiply(taxRate)
							.setScale(currencyScale, BigDecimal.ROUND_HALF_UP)
							.negate();
						totalSum = totalSum.add(taxSum);
						break;
					case 1:
						taxSum = totalSum.multiply(taxRate)
							.setScale(currencyScale, BigDecimal.ROUND_HALF_UP);
						totalSum = totalSum.add(taxSum);
						break;
					case 2:
						taxSum = totalSum.subtract(
							totalSum.divide(
								BigDecimal.ONE.add(taxRate),
								currencyScale,
								BigDecimal.ROUND_HALF_UP));
						break;
					default:
						throw new IllegalArgumentException("tax");
				}
				if (null == taxName)
					taxName = res.getStringArray(ArrayResources.report_tax_names)[taxMode];
				// The percent instance uses the default locale. Fraction digits are the rate's
				// scale minus 2, never below 0, so 0.075 prints as 7.5% and 0.19 as 19%.
				final NumberFormat pctFormat = NumberFormat.getPercentInstance();
				pctFormat.setMaximumFractionDigits(Math.max(0, taxRate.scale() - 2));
				final String taxText = res.getString(ResourceIds.report_tax_format,
						taxName, pctFormat.format(taxRate));
				int j = -1;
				if (hasColumn(1))
					data[j = 0] = null;
				if (hasColumn(2))
					data[++j] = null;
				if (hasColumn(4))
					data[++j] = null;
				if (hasColumn(8))
					data[++j] = me;
				if (hasColumn(16))
					data[++j] = null;
				if (hasColumn(32))
					data[++j] = null;
				if (hasColumn(64))
					data[++j] = null;
				if (hasColumn(128))
					data[++j] = 32;
				if (hasColumn(1792))
					data[++j] = taxText;
				if (hasColumn(6144))
					data[++j] = taxText;
				if (hasColumn(8192))
					data[++j] = null;
				if (hasColumn(16384))
					data[++j] = null;
				if (hasColumn(32768))
					data[++j] = taxSum;
				writer.writeRow(data);
			}
			// The total row comes after the tax row, so in modes 0 and 1 its amount already
			// includes the tax.
			if (hasRow(128)) {
				int j = -1;
				if (hasColumn(1))
					data[j = 0] = null;
				if (hasColumn(2))
					data[++j] = null;
				if (hasColumn(4))
					data[++j] = NumberUtils.isPowerOfTwo(rowTypeSubtotal) ? Long.valueOf(totalDuration) : null;
				if (hasColumn(8))
					data[++j] = me;
				if (hasColumn(16))
					data[++j] = null;
				if (hasColumn(32))
					data[++j] = null;
				if (hasColumn(64))
					data[++j] = null;
				if (hasColumn(128))
					data[++j] = 64;
				if (hasColumn(1792))
					data[++j] = res.getString(ResourceIds.report_total);
				if (hasColumn(6144))
					data[++j] = res.getString(ResourceIds.report_total);
				if (hasColumn(8192))
					data[++j] = NumberUtils.isPowerOfTwo(rowTypeSubtotal) ? totalCount : null;
				if (hasColumn(16384))
					data[++j] = null;
				if (hasColumn(32768))
					data[++j] = totalSum;
				writer.writeRow(data);
			}
		} finally {
			cursor.close();
		}
		TimesheetApplication.getTracker().send(MapBuilder.createTiming("report",
			Long.valueOf(SystemClock.uptimeMillis() - t0),
			"create", null)
			.build());
	}

	/**
	 * Starts from the paper layout named in preferences. It drops the header area when there is no
	 * sender, the address area when there is no recipient and the content area when there is no
	 * lead.
	 */
	@Override
	protected PdfStyle getPdfOptions() {
		final SharedPreferences preferences = PreferenceManager
			.getDefaultSharedPreferences(getContext());
		final PaperLayout paperLayout = PaperLayout.forName(Preferences.getPdfLayout(preferences)).clone();
		if (null == sender)
			paperLayout.headerArea = null;
		if (null == recipient)
			paperLayout.addressArea = null;
		if (null == lead)
			paperLayout.contentArea = null;
		return paperLayout;
	}
}
