/*
 * Wraps a float as a PDF number and compares it with other numbers through their float values.
 */
package com.gartera.pdf;

import java.math.BigDecimal;

/**
 * PDF Real, written in plain decimal notation.
 */
public class PdfReal extends PdfNumber {
	private final float value;

	public PdfReal(float value) {
		this.value = value;
	}

	public static PdfValue of(float value) {
		return new PdfReal(value);
	}

	@Override
	public int compareTo(Object o) {
		return Float.compare(value, ((PdfNumber)o).floatValue());
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return value;
	}

	@Override
	public int intValue() {
		return (int)value;
	}

	@Override
	public long longValue() {
		return (long)value;
	}

	@Override
	public String toString() {
		// Gives plain notation without an exponent or trailing zeros: 2.50f gives 2.5, 100f gives
		// 100 and 1.0E-5f gives 0.00001.
		return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
	}
}
