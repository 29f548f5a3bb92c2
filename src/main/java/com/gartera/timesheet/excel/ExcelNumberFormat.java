/*
 * Writes numbers as jxl number cells in a chosen display format and reads them back as BigDecimal.
 * The factories build the format: a plain count of fraction digits, the default locale's currency
 * layout for a given currency, or jxl's percent format. pattern() assembles a custom format from
 * prefix, digits and suffix.
 */
package com.gartera.timesheet.excel;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.RowReader;
import com.gartera.timesheet.codec.RowWriter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Currency;

import jxl.Cell;
import jxl.CellType;
import jxl.NumberCell;
import jxl.biff.DisplayFormat;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;

/** Decimal values in number cells. */
public class ExcelNumberFormat implements Codec
{
	private final WritableCellFormat cellFormat;

	protected ExcelNumberFormat (DisplayFormat format)
	{
		this.cellFormat = new WritableCellFormat (format);
	}

	/**
	 * Each prefix and suffix character is backslash-escaped so the format shows it as a literal.
	 * For example, ("$", 2, "") gives \$#,##0.00, and 0 fraction digits gives #,##0.
	 */
	private static String pattern (String prefix, int fractionDigits, String suffix)
	{
		final StringBuilder sb = new StringBuilder ();
		for (final char c : prefix.toCharArray ())
			sb.append ('\\').append (c);
		sb.append ("#,##0");
		for (int i = 0; i < fractionDigits; ++i)
			sb.append (0 == i ? ".0" : "0");
		for (final char c : suffix.toCharArray ())
			sb.append ('\\').append (c);
		return sb.toString ();
	}

	public static ExcelNumberFormat ofFractionDigits (int fractionDigits)
	{
		return new ExcelNumberFormat (new NumberFormat (pattern ("", fractionDigits, "")));
	}

	public static ExcelNumberFormat ofCurrency (Currency currency)
	{
		final DecimalFormat format = (DecimalFormat)DecimalFormat.getCurrencyInstance ();
		format.setCurrency (currency);
		// The currency's symbol placement and minimum fraction digits come from the default
		// locale's currency format.
		return new ExcelNumberFormat (new NumberFormat (pattern (format.getPositivePrefix (),
				format.getMinimumFractionDigits (), format.getPositiveSuffix ()), NumberFormat.COMPLEX_FORMAT));
	}

	public static ExcelNumberFormat ofPercent ()
	{
		return new ExcelNumberFormat (NumberFormats.PERCENT_FLOAT);
	}

	@Override
	public Number parse (RowReader row, Object cell)
	{
		return decode (row, (Cell)cell);
	}

	@Override
	public Cell format (RowWriter row, Object value)
	{
		return encode (row, (Number)value);
	}

	public Number decode (RowReader row, Cell cell)
	{
		if (null == cell || CellType.EMPTY == cell.getType ())
			return null;
		// The value is built from the double's decimal string and trailing zeros are stripped. For
		// example, 2.50 gives 2.5 and 100.0 gives 1E+2.
		return BigDecimal.valueOf (((NumberCell)cell).getValue ()).stripTrailingZeros ();
	}

	public Cell encode (RowWriter row, Number value)
	{
		return null == value ? null : new jxl.write.Number (row.getColumnNumber (), row.getRowNumber (),
				value.doubleValue (), cellFormat);
	}
}
