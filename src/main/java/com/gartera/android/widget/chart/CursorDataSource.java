/*
 * Presents the rows of an Android Cursor as chart data: one column gives x, and each y column is
 * its own data series, with axis code 1 for x and 2 for y. The ready flag, set by swapCursor and
 * the cursor's data-set observer, gates access: getCount reports zero when not ready, while
 * getValue and computeRange throw. Both reads move the shared cursor.
 */
package com.gartera.android.widget.chart;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;

import com.gartera.android.util.DoubleRange;

public class CursorDataSource implements DataSource {
	private final DataSetObservable observable = new DataSetObservable();
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so construction needs one
	 * and content callbacks run there.
	 */
	private final ContentObserver contentObserver = new CursorContentObserver (this, new Handler()); 
	private final DataSetObserver dataSetObserver = new CursorDataSetObserver (this);
	private final Axis[] axes;
	private final int column;
	private final int[] columns;
	boolean ready;
	private Cursor cursor;
	
	public CursorDataSource (Cursor cursor, Axis x, int xColumn, Axis y, int... yColumns) {
		axes = new Axis[] {x,y};
		column = xColumn;
		columns = yColumns;
		// The cursor field starts null, so passing a null cursor changes nothing and leaves the
		// source not ready without any notification.
		swapCursor (cursor);
	}
	
	/**
	 * Empty hook run on each cursor content change; a subclass can override it.
	 */
	protected void onContentChanged() {
	}
	
	private void rangeOfSingle (Cursor cursor, DoubleRange out) {
		out.min = Double.MAX_VALUE;
		out.max = -Double.MAX_VALUE;
		do {
			out.include (cursor.getDouble(column));
		}while (cursor.moveToNext());
	}
	private void rangeOfColumns (Cursor cursor, DoubleRange out) {
		out.min = Double.MAX_VALUE;
		out.max = -Double.MAX_VALUE;
		do {
			for (int i = columns.length; --i >= 0; )
				out.include (cursor.getDouble(columns[i]));
		}while (cursor.moveToNext());
	}
	/**
	 * Min stays pinned at zero and max becomes the largest per-row sum of the y columns: rows 2+3
	 * and 4+2 give max 6; if every sum is negative, max stays 0.
	 */
	private void rangeOfStacked (Cursor cursor, DoubleRange out) {
		out.min = 0;
		out.max = 0;
		do {
			double sum = 0;
			for (int i = columns.length; --i >= 0; )
				sum += cursor.getDouble(columns[i]);
			if (out.max < sum)
				out.max = sum;
		}while (cursor.moveToNext());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.DataSource#getAxis(int)
	 */
	@Override
	public Axis getAxis (int axis) {
		// Shifting down one bit maps code 1 (x) to index 0 and code 2 (y) to index 1.
		return axes[axis >> 1];
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.DataSource#getCount()
	 */
	@Override
	public int getCount() {
		return ready && cursor != null ? cursor.getCount() : 0;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.DataSource#getValue(int, int, int)
	 */
	@Override
	public double getValue (int axis, int dataSeries, int position) {
		if (!ready || !cursor.moveToPosition(position))
			throw new IllegalStateException ("cursor");
		switch (axis) {
		case 1: // x axis
			return cursor.getDouble(column);
		case 2: // y axis
			return cursor.getDouble(columns[dataSeries]);
		default:
			throw new IllegalArgumentException ("axis");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.DataSource#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return columns.length;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.DataSource#computeRange(int, boolean, com.gartera.android.util.DoubleRange)
	 */
	@Override
	public DoubleRange computeRange (int axis, boolean stacked, DoubleRange out) {
		// An empty cursor fails moveToFirst and throws here; the range helpers use do-while so
		// this first row is counted.
		if (!ready || !cursor.moveToFirst())
			throw new IllegalStateException ("cursor");
		switch (axis) {
		case 1: // x axis
			rangeOfSingle (cursor, out);
			break;
		case 2: // y axis
			if (stacked)
				rangeOfStacked (cursor, out);
			else
				rangeOfColumns (cursor, out);
			break;
		default:
			throw new IllegalArgumentException ("axis");
		}
		return out;
	}
	
	/**
	 * Moves both observers to the new cursor and returns the old one without closing it, or null
	 * when the same cursor is passed again; a non-null cursor makes the source ready and notifies
	 * a change, null notifies invalidation.
	 */
	public Cursor swapCursor (final Cursor newCursor) {
		final Cursor oldCursor;
		if (cursor == newCursor)
			oldCursor = null;
		else {
			oldCursor = cursor;
			if (oldCursor != null) {
				oldCursor.unregisterContentObserver (contentObserver);
				oldCursor.unregisterDataSetObserver (dataSetObserver);
			}
			cursor = newCursor;
			if (newCursor != null) {
				newCursor.registerContentObserver (contentObserver);
				newCursor.registerDataSetObserver (dataSetObserver);
				ready = true;
				notifyChanged();
			}else {
				ready = false;
				notifyInvalidated();
			}
		}
		return oldCursor;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.DataSource#registerObserver(android.database.DataSetObserver)
	 */
	@Override
	public void registerObserver (DataSetObserver observer) {
		observable.registerObserver (observer);
	}
	/*
	 * (non-Javadoc)
	 * @see com.gartera.android.widget.chart.DataSource#unregisterObserver(android.database.DataSetObserver)
	 */
	@Override
	public void unregisterObserver (DataSetObserver observer) {
		observable.unregisterObserver (observer);
	}
	
	public void notifyChanged() {
		observable.notifyChanged();
	}
	public void notifyInvalidated() {
		observable.notifyInvalidated();
	}
	
	@Override
	protected void finalize() {
		if (cursor != null) {
			cursor.unregisterContentObserver (contentObserver);
			cursor.unregisterDataSetObserver (dataSetObserver);
		}
	}
}
