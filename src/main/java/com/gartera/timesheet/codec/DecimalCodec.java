/*
 * Converts numbers to text and back for row writers and readers. When a NumberFormat is set, both
 * directions go through it. Without one, formatting shifts the decimal point right by scale digits
 * and parsing shifts it back left, so the two round-trip. Parsing yields a BigDecimal with
 * trailing zeros stripped, or null for null or empty text.
 */
package com.gartera.timesheet.codec;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;

public class DecimalCodec implements Codec {
	private static final DecimalCodec PLAIN = new DecimalCodec(null, 0);
	private static final DecimalCodec HUNDREDTHS = new DecimalCodec(null, 2);

	private final NumberFormat format;
	/**
	 * Number of decimal digits the point is moved: to the right when formatting without a format,
	 * and to the left on every parse.
	 */
	private final int scale;

	public DecimalCodec (NumberFormat format, int scale) {
		this.format = format;
		this.scale = scale;
	}

	public static final DecimalCodec getPlain () {
		return PLAIN;
	}

	public static DecimalCodec ofCurrency (Currency currency) {
		final DecimalFormat format = (DecimalFormat) DecimalFormat.getCurrencyInstance();
		format.setCurrency(currency);
		format.setParseBigDecimal(true);
		return new DecimalCodec(format, 0);
	}

	public static final DecimalCodec getHundredths () {
		return HUNDREDTHS;
	}

	public static DecimalCodec ofNumber () {
		final DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance();
		format.setParseBigDecimal(true);
		return new DecimalCodec(format, 0);
	}

	@Override
	public Object format (RowWriter writer, Object value) {
		return formatNumber(writer, (Number) value);
	}

	@Override
	public Object parse (RowReader reader, Object value) {
		return parseNumber(reader, (CharSequence) value);
	}

	/**
	 * Null passes through, and a set format takes precedence over scale. With scale 2, BigDecimal
	 * 12.5 becomes 1250 and prints as "1250", while Float 1.5f prints as "150.0". Any other Number
	 * type is refused unless scale is zero.
	 */
	public CharSequence formatNumber (final RowWriter writer, final Number number) {
		if (number == null)
			return null;
		else if (format != null)
			return format.format(number);
		else if (number instanceof Float) {
			float value = ((Float) number).floatValue();
			for (int i = scale; i > 0; --i)
				value *= 10f;
			for (int i = scale; i < 0; ++i)
				value /= 10f;
			return Float.toString(value);
		}
		else if (number instanceof Double) {
			double value = ((Double) number).doubleValue();
			for (int i = scale; i > 0; --i)
				value *= 10;
			for (int i = scale; i < 0; ++i)
				value /= 10;
			return Double.toString(value);
		}
		else if (number instanceof BigDecimal)
			return scale != 0 ?
				((BigDecimal) number).movePointRight(scale).stripTrailingZeros().toPlainString() :
				((BigDecimal) number).toPlainString();
		else if (scale != 0)
			throw new IllegalArgumentException("Can't move point on " + number.getClass());
		else
			return String.valueOf(number);
	}

	/**
	 * Fails with NumberFormatException on unparseable text, wrapping the ParseException when a
	 * format is set.
	 */
	public Number parseNumber (final RowReader reader, final CharSequence text) {
		BigDecimal number;
		if (text == null || text.length() == 0)
			number = null;
		else {
			if (format != null) {
				try {
					number = (BigDecimal) format.parseObject(text.toString());
				}
				catch (ParseException e) {
					throw (NumberFormatException) new NumberFormatException("Parse failed").initCause(e);
				}
			}
			else
				number = new BigDecimal(text.toString());
			// With scale 2, "1250" becomes 12.50, then 12.5 after stripping.
			if (scale != 0)
				number = number.movePointLeft(scale);
			number = number.stripTrailingZeros();
		}
		return number;
	}
}
