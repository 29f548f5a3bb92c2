package com.gartera.pdf;

/**
 * PDF Integer
 */
public class PdfInteger extends PdfNumber {

	public static final PdfInteger
		ZERO = new PdfInteger(0),
		ONE = new PdfInteger(1),
		TWO = new PdfInteger(2)
		;
	
	private int value;

	public PdfInteger(int value) {
		this.value = value;
	}
	
	public static PdfInteger valueOf(int value) {
		switch (value) {
			case 0:
				return ZERO;
			case 1:
				return ONE;
			default:
				return new PdfInteger(value);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {
		return compareValue((PdfNumber)o);
	}

	/* comparison */

	public int compareValue(PdfNumber number) {
		int v = value, n = number.intValue();
		return v < n ? -1 : v > n ? 1 : 0;
	}
	
	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfValue#getDirect()
	 */
	@Override
	public PdfValue getDirect() {
		return asInteger();
	}

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfNumber#asNumber()
	 */
	@Override
	public PdfNumber asNumber() {
		return asInteger();
	}

	/**
	 * @return This Integer object
	 */
	public PdfInteger asInteger() {
		return this;
	}
	
	/**
	 * Test equality with another object
	 * @param peer The other object
	 * @return True if the values are equal
	 */
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object peer) {
		return peer instanceof PdfInteger && value == ((PdfInteger)peer).value;
	}

	/* (non-Javadoc)
	 * @see java.lang.Number#doubleValue()
	 */
	@Override
	public double doubleValue() {
		return (double)value;
	}

	/* (non-Javadoc)
	 * @see java.lang.Number#floatValue()
	 */
	@Override
	public float floatValue() {
		return (float)value;
	}

	/* (non-Javadoc)
	 * @see java.lang.Number#intValue()
	 */
	@Override
	public int intValue() {
		return value;
	}

	/* (non-Javadoc)
	 * @see java.lang.Number#longValue()
	 */
	@Override
	public long longValue() {
		return (long)value;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return value;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
