/*
 * Keeps an axis's tick values and labels in two parallel arrays that subclass layouts fill by
 * calling ensureCapacity, then setValue and formatLabel for each tick, then setCount. Label
 * buffers are reused, so a CharSequence from getLabel changes when the axis is laid out again.
 */
package com.gartera.android.widget.chart;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;

public abstract class AbstractAxis implements Axis {
	/**
	 * Shared position passed only to satisfy the format signatures; the offsets written into it
	 * are never read.
	 */
	private static final FieldPosition DUMMY_POSITION = new FieldPosition (0);
	private double[] values;
	private StringBuffer[] labels;
	private int count;
	
	/**
	 * Smears the highest set bit into every lower bit, then adds one: 5 becomes 4, then 7, then 8;
	 * an exact power such as 8 stays 8.
	 */
	private static int nextPowerOfTwo (int n) {
		n--;
		n |= n >> 1;
		n |= n >> 2;
		n |= n >> 4;
		n |= n >> 8;
		n |= n >> 16;
		n++;
		return n;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.Axis#getCount()
	 */
	@Override
	public int getCount() {
		return count;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.Axis#getLabel(int)
	 */
	@Override
	public CharSequence getLabel (int position) {
		return labels[position];
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.Axis#getValue(int)
	 */
	@Override
	public double getValue (int position) {
		return values[position];
	}
	
	protected void setCount (int value) {
		count = value;
	}
	
	protected void setValue (int position, double value) {
		values[position] = value;
	}
	
	/**
	 * Empties an existing buffer for reuse and allocates one only the first time a slot is used.
	 */
	protected StringBuffer labelBuffer (int position) {
		StringBuffer result = labels[position];
		if (result != null)
			result.setLength (0);
		else {
			labels[position] = result = new StringBuffer (8);
		}
		return result;
	}
	
	protected StringBuffer formatLabel (int position, Format formatter, Object object) {
		return formatter.format (object, labelBuffer (position), DUMMY_POSITION);
	}
	protected StringBuffer formatLabel (int position, NumberFormat formatter, double value) {
		return formatter.format (value, labelBuffer (position), DUMMY_POSITION);
	}
	
	/**
	 * Both arrays grow together and keep their old entries, so existing label buffers survive a
	 * resize.
	 */
	protected void ensureCapacity (int capacity) {
		if (values == null) {
			if (capacity <= 0)
				return;
			final int newLength = nextPowerOfTwo (capacity);
			values = new double[newLength];
			labels = new StringBuffer[newLength];
		}else if (values.length < capacity) {
			final int newLength = nextPowerOfTwo (capacity);
			final double[] newValues = new double[newLength];
			System.arraycopy (values, 0, newValues, 0, values.length);
			values = newValues;
			final StringBuffer[] newLabels = new StringBuffer[newLength];
			System.arraycopy (labels, 0, newLabels, 0, labels.length);
			labels = newLabels;
		}
	}
}
