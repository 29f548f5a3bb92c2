/*
 * Lays out evenly spaced numeric ticks: it rounds range length over maxSteps to a tidy step, then
 * labels each multiple of that step lying inside the range.
 */
package com.gartera.android.widget.chart;

import com.gartera.android.util.DoubleRange;

import java.text.NumberFormat;

public class NumericAxis extends AbstractAxis {
	private double step;
	private NumberFormat format;
	private int base;
	
	public NumericAxis() {
		this (NumberFormat.getInstance(), 10);
	}
	public NumericAxis (NumberFormat format, int base) {
		this.format = format;
		this.base = base;
	}
	
	/**
	 * With base 10, step 3.7 has magnitude 1 and residual 3.7, rounding up to 5; step 70 has
	 * magnitude 10 and residual 7, giving 100.
	 */
	private static double niceStep (double step, int base) {
		if (step == 0)
			return 0;
		final double magitude = Math.pow (base, Math.floor (Math.log (step) / Math.log (base)));
		if (step != magitude) {
			final double residual = step / magitude;
			
			if (residual > 5.0)
				return 10.0 * magitude;
			
			if (residual > 2.0)
				return 5.0 * magitude;
			
			if (residual > 1)
				return 2.0 * magitude;
			
			return residual;
		}
		return step;
	}
	
	protected double computeStep (double range, int maxSteps) {
		return niceStep (range / maxSteps, base);
	}
	protected void addTick (int position, double value) {
		ensureCapacity (position+1);
		setValue (position, value);
		formatLabel (position, format, value);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.Axis#layout(com.gartera.android.util.DoubleRange, int)
	 */
	@Override
	public void layout (DoubleRange range, int maxSteps) {
		// A zero-length range is widened: a negative point extends up to 0, otherwise max grows by
		// maxSteps, so 3..3 with 5 steps becomes 3..8.
		if (range.min == range.max) {
			if (range.min < 0)
				range.max = 0;
			else
				range.max += maxSteps;
		}
		ensureCapacity (maxSteps);
		step = computeStep (range.length(), maxSteps);
		int position = 0;
		double value = Math.floor (range.min / step) * step;
		while (value <= range.max) {
			if (value >= range.min)
				addTick (position++, value);
			value += step;
		}
		setCount (position);
	}
}
