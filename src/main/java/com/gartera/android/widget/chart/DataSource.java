/*
 * Supplies a chart with values per axis, column and position, a range per axis written into a
 * given range, and change notifications to observers.
 */
package com.gartera.android.widget.chart;

import android.database.DataSetObserver;

import com.gartera.android.util.DoubleRange;

public interface DataSource {
	/** axis 1 is the x axis, 2 the y axis */
	Axis getAxis (int axis);
	int getCount();
	double getValue (int axis, int dataSeries, int position);
	int getColumnCount();
	DoubleRange computeRange (int axis, boolean stacked, DoubleRange out);
	void registerObserver (DataSetObserver observer);
	void unregisterObserver (DataSetObserver observer);
}
