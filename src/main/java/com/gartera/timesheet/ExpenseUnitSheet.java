/*
 * Imports and exports expense units as rows of name then price. readDocument inserts every row in
 * one database transaction. An exception on any row skips setTransactionSuccessful, so
 * endTransaction rolls the whole import back. writeDocument queries the provider and writes each
 * unit in the same column order. The CSV, Excel and XML handlers declare those two columns, using
 * plain decimals for CSV and XML and the preferred currency format for Excel.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.gartera.contract.ExpenseUnits;
import com.gartera.timesheet.codec.DecimalCodec;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;
import com.gartera.timesheet.codec.StringCodec;
import com.gartera.timesheet.codec.csv.RowSchema;
import com.gartera.timesheet.excel.CellStringConverter;
import com.gartera.timesheet.excel.ExcelNumberFormat;
import com.gartera.timesheet.excel.ExcelTable;
import com.gartera.timesheet.xml.XmlTable;

import java.io.IOException;
import java.math.BigDecimal;

public class ExpenseUnitSheet extends DocumentHandler {


	public ExpenseUnitSheet (final Context context) {
		super(context);
		setSheetNameResource(ResourceIds.sheet_expense_units);
	}


	@Override
	@SuppressLint("StringFormatMatches")
	protected void readDocument (final RowReader reader) throws IOException {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Imported prices are rounded to the default number of fraction digits of the preferred
		// currency.
		final int fractionDigits = Preferences.getCurrency(prefs).getDefaultFractionDigits();
		final Resources resources = getContext().getResources();
		final SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			// The insert SQL comes from a string resource, formatted with a name-suffix fragment
			// built for the expense_units name column.
			final SQLiteStatement insertStatement = db.compileStatement(resources.getString(ResourceIds.sql_insert_expense_units,
					resources.getString(ResourceIds.sql_name_suffix,
							"expense_units",
		    				"name")));
			// One two-cell buffer is reused for every row, and readRow returning null ends the
			// input.
			final Object[] row = new Object[2];
			while (null!=reader.readRow(row)) {
				final String name = (String)row[0];
				if (null==name)
					throwCellError(reader, 0, "No %s on line %d");
				// The statement takes the name in each of its first five parameters and the price
				// in the sixth.
				insertStatement.bindString(1, name);
				insertStatement.bindString(2, name);
				insertStatement.bindString(3, name);
				insertStatement.bindString(4, name);
				insertStatement.bindString(5, name);

				BigDecimal price = asDecimal(row[1], null);
				if (null==price)
					throwCellError(reader, 1, "No %s on line %d");
				if (price.compareTo(BigDecimal.ZERO) < 0)
					throwCellError(reader, 1, "Negative %s on line %d");
				// Rounds half up, then drops trailing zeros. With 2 digits, 12.345 becomes 12.35,
				// and 10.00 becomes 1E+1, which toPlainString writes as 10.
				price = price.setScale(fractionDigits, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
				insertStatement.bindString(6, price.toPlainString());

				// executeInsert returns -1 when no row was inserted, and the exception then rolls
				// back the whole import.
				if (-1==insertStatement.executeInsert())
					throw new SQLiteException("Insert failed: expense_units");
				// Clears the bindings so no value from one row carries into the next.
				insertStatement.clearBindings();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}


	@Override
	protected void writeDocument (final RowWriter writer) throws IOException {
		final Uri uri = ExpenseUnits.getContentUri(getContext()).build();
		final Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		try {
			final int nameColumn = cursor.getColumnIndexOrThrow("name");
			final int priceColumn = cursor.getColumnIndexOrThrow("price");
			while (cursor.moveToNext()) {
				// Writes in the Name, Price order the format handlers declare, parsing the stored
				// price text to BigDecimal.
				writer.writeRow(
						cursor.getString(nameColumn),
						new BigDecimal(cursor.getString(priceColumn)));
			}
		} finally {
			cursor.close();
		}
	}


	@Override
	protected void handleCsv (final RowSchema schema) {
		schema
		.addColumn("Name", StringCodec.getInstance())
		.addColumn("Price", DecimalCodec.getPlain());
	}


	@Override
	protected void handleExcel (final ExcelTable table) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		table
		.addColumn("Name", CellStringConverter.getInstance())
		.addColumn("Price", ExcelNumberFormat.ofCurrency(Preferences.getCurrency(prefs)));
	}


	@Override
	protected void handleXml (final XmlTable table) {
		table
		.setRootName(schemaName("ExpenseUnits"))
		.setRowName(schemaName("ExpenseUnit"))
		.addColumn(unqualifiedName("name"), StringCodec.getInstance())
		.addColumn(unqualifiedName("price"), DecimalCodec.getPlain());
	}
}
