/*
 * Common view of a row stream: its column list, its current row and column positions, and close.
 */
package com.gartera.timesheet.codec;

import java.io.Closeable;
import java.util.List;

public interface RowStream extends Closeable {
	List getColumns ();

	int getColumnNumber ();

	int getRowNumber ();
}
