/*
 * Writes one row from one value per column and returns the writer so calls can be chained.
 */
package com.gartera.timesheet.codec;

import java.io.IOException;

public interface RowWriter extends RowStream {

	RowWriter writeRow (Object... row) throws IOException;
}
