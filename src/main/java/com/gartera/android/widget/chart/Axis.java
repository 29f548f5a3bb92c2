/*
 * Ticks of a chart axis: count, label and value per position, all set by layout.
 */
package com.gartera.android.widget.chart;

import com.gartera.android.util.DoubleRange;

public interface Axis {
	int getCount();
	CharSequence getLabel (int position);
	double getValue (int position);
	void layout (DoubleRange range, int maxSteps);
}
