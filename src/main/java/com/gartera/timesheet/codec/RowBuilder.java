/*
 * Extends RowWriter with calls that skip columns and end the current row, both returning the
 * builder so calls can be chained.
 */
package com.gartera.timesheet.codec;

import java.io.IOException;

public interface RowBuilder extends RowWriter {
	RowBuilder skipColumns (int... columns);

	RowBuilder endRow () throws IOException;
}
