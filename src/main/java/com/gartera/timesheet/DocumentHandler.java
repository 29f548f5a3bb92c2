/*
 * Base class for importing and exporting rows as PDF, Excel, XML, CSV or HTML. A MIME type string
 * is looked up in a sorted table, and its index picks the codec. Each format's handle hook lets a
 * subclass configure the reader or writer, and the default hooks throw, so only overridden formats
 * work. After the hook, the abstract readDocument or writeDocument does the row work. Database and
 * sheet name are set through chained setters before use.
 */
package com.gartera.timesheet;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.gartera.android.util.FileUtils;
import com.gartera.csv.CsvOptions;
import com.gartera.timesheet.codec.RowException;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowStream;
import com.gartera.timesheet.codec.RowWriter;
import com.gartera.timesheet.codec.csv.CsvReader;
import com.gartera.timesheet.codec.csv.CsvWriter;
import com.gartera.timesheet.codec.csv.RowSchema;
import com.gartera.timesheet.excel.ExcelTable;
import com.gartera.timesheet.codec.html.BaseTable;
import com.gartera.timesheet.codec.html.HtmlTable;
import com.gartera.timesheet.codec.pdf.PdfStyle;
import com.gartera.timesheet.codec.pdf.PdfTable;
import com.gartera.timesheet.codec.pdf.PdfTableBase;
import com.gartera.timesheet.xml.XmlRecordReader;
import com.gartera.timesheet.xml.XmlRecordWriter;
import com.gartera.timesheet.xml.XmlTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Locale;

import javax.xml.namespace.QName;

public abstract class DocumentHandler {

	private final Context context;
	/**
	 * CSV options whose charset comes from the default locale. The same encoding is passed to the
	 * PDF writer.
	 */
	private CsvOptions locale;
	private String sheetName;
	private SQLiteDatabase db;
	private String csvEncoding;

	// Sorted for binary search; the index selects the codec
	private static final String[] MIME_TYPES = {
		"application/pdf",
		"application/vnd.ms-excel",
		"application/xml",
		"text/csv",
		"text/html"
	};

	/**
	 * Charset is chosen once per instance from the default locale at construction.
	 */
	public DocumentHandler (Context context) {
		this.context = context;
		locale = new CsvOptions();
		locale.charset = csvEncoding = FileUtils.getEncodingFor(Locale.getDefault());
	}

	/**
	 * An Integer is returned as is, any other Number is truncated through intValue (a Double 2.9
	 * gives 2), and anything else, null included, yields def.
	 */
	protected static final Integer asInteger (Object o, Integer def) {
		return o instanceof Integer
				? (Integer)o
				: o instanceof Number
						? Integer.valueOf(((Number)o).intValue())
						: def;
	}

	protected static final Long asLong (Object o, Long def) {
		return o instanceof Long
				? (Long)o
				: o instanceof Number
						? Long.valueOf(((Number)o).longValue())
						: def;
	}

	/**
	 * Non-BigDecimal numbers go through new BigDecimal(double), which keeps the exact binary
	 * value: 0.1 becomes 0.1000000000000000055511151231257827021181583404541015625.
	 */
	protected static final BigDecimal asDecimal (Object o, BigDecimal def) {
		return o instanceof BigDecimal
				? (BigDecimal)o
				: o instanceof Number
						? new BigDecimal(((Number)o).doubleValue())
						: def;
	}

	/**
	 * The message is a format string: its first argument is the column name at columnNumber and
	 * its second the current row number. Always throws.
	 */
	protected static final void throwCellError (RowStream rowStream, int columnNumber, String message)
			throws RowException {
		throw new RowException(String.format(message,
				rowStream.getColumns().get(columnNumber),
				rowStream.getRowNumber()));
	}

	protected static final QName schemaName (String localPart) {
		return new QName("http://timesheet.example/schemas/2013", localPart, "");
	}

	protected static final QName unqualifiedName (String localPart) {
		return new QName("", localPart, "");
	}

	//
	// Input section
	//

	protected abstract void readDocument (RowReader reader)
			throws IOException;

	/**
	 * The index from the sorted table selects the reader. A type not in the table throws
	 * IllegalArgumentException before the URI is opened. The stream is closed even when reading
	 * fails.
	 */
	public void importDocument (Uri uri, ContentValues values)
			throws IOException {
		int mimeType = Arrays.binarySearch(MIME_TYPES, values.get("mime_type"));
		if (mimeType < 0)
			rejectUnsupportedType();
		InputStream inputStream = getContentResolver().openInputStream(uri);
		try {
			readStream(inputStream, mimeType);
		} finally {
			inputStream.close();
		}
	}

	private void rejectUnsupportedType () {
		throw new IllegalArgumentException(getContext().getString(
				ResourceIds.error_unsupported_file_type));
	}

	/**
	 * Only indexes 1 (Excel), 2 (XML) and 3 (CSV) can be read; PDF and HTML are rejected. The hook
	 * runs before readDocument, so it can configure the reader or throw before any rows are read.
	 */
	public void readStream (InputStream inputStream, int mimeType)
			throws IOException {
		RowReader rowReader;
		switch (mimeType) {
			case 3:
				rowReader = new CsvReader(inputStream, locale);
				handleCsv((RowSchema)rowReader);
				break;
			case 1:
				rowReader = ExcelTable.open(inputStream, 0);
				handleExcel((ExcelTable)rowReader);
				break;
			case 2:
				rowReader = new XmlRecordReader(inputStream);
				handleXml((XmlTable)rowReader);
				break;
			default:
				rejectUnsupportedType();
				return;
		}
		readDocument(rowReader);
	}

	//
	// Output section
	//

	protected ContentResolver getContentResolver () {
		return context.getContentResolver();
	}

	/**
	 * The row is inserted first to get a URI to write into. If writing throws an IOException or
	 * RuntimeException, the stream is closed, the new row is deleted, and the exception is
	 * rethrown. On success, closing is left to writeStream.
	 */
	public Uri insertDocument (Uri outUri, ContentValues values)
			throws IOException {
		int mimeType = Arrays.binarySearch(MIME_TYPES, values.get("mime_type"));
		if (mimeType < 0)
			rejectUnsupportedType();
		ContentResolver cr = getContentResolver();
		Uri result = cr.insert(outUri, values);
		OutputStream out = cr.openOutputStream(result);
		try {
			writeStream(out, mimeType);
		} catch (IOException ex) {
			out.close();
			cr.delete(result, null, null);
			throw ex;
		} catch (RuntimeException ex) {
			out.close();
			cr.delete(result, null, null);
			throw ex;
		}
		return result;
	}

	/**
	 * No PDF style by default; subclasses may return one for the PDF writer.
	 */
	protected PdfStyle getPdfOptions () {
		return null;
	}

	protected abstract void writeDocument (RowWriter writer)
			throws IOException;

	/**
	 * Every table index has a writer. Once a writer exists it is closed in finally, even when the
	 * hook rejects the format or writeDocument throws.
	 */
	public void writeStream (OutputStream outputStream, int mimeType)
			throws IOException {
		RowWriter rowWriter = null;
		try {
			switch (mimeType) {
				case 3:
					rowWriter = new CsvWriter(outputStream, locale);
					handleCsv((RowSchema)rowWriter);
					break;
				case 1:
					rowWriter = ExcelTable.create(outputStream, sheetName);
					handleExcel((ExcelTable)rowWriter);
					break;
				case 4:
					rowWriter = new HtmlTable(outputStream);
					handleHtml((BaseTable)rowWriter);
					break;
				case 0:
					rowWriter = new PdfTable(outputStream, csvEncoding, getPdfOptions());
					handlePdf((PdfTableBase)rowWriter);
					break;
				case 2:
					rowWriter = new XmlRecordWriter(outputStream);
					handleXml((XmlTable)rowWriter);
					break;
				default:
					rejectUnsupportedType();
					return;
			}
			writeDocument(rowWriter);
		} finally {
			if (rowWriter != null)
				rowWriter.close();
		}
	}

	/**
	 * These defaults throw IllegalArgumentException, so a format is unsupported unless the
	 * subclass overrides its hook.
	 */
	protected void handleCsv (RowSchema rowSchema) {
		rejectUnsupportedType();
	}

	protected void handleExcel (ExcelTable excelTable) {
		rejectUnsupportedType();
	}

	protected void handleHtml (BaseTable table) {
		rejectUnsupportedType();
	}

	protected void handlePdf (PdfTableBase table) {
		rejectUnsupportedType();
	}

	protected void handleXml (XmlTable xmlTable) {
		rejectUnsupportedType();
	}

	protected Context getContext () {
		return context;
	}

	protected SQLiteDatabase getDatabase () {
		return db;
	}

	/**
	 * Returns this so the setters can be chained.
	 */
	public DocumentHandler setDatabase (SQLiteDatabase db) {
		this.db = db;
		return this;
	}

	/**
	 * Resolves the string through the context, so it follows the current locale.
	 */
	public DocumentHandler setSheetNameResource (int resId) {
		return setSheetName(getContext().getString(resId));
	}

	public DocumentHandler setSheetName (String sheetName) {
		this.sheetName = sheetName;
		return this;
	}

}
