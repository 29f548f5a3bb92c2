/*
 * Reads rows as object arrays. As CsvReader shows, a non-null array passed in is filled in place,
 * and null is returned once no rows remain.
 */
package com.gartera.timesheet.codec;

import java.io.IOException;

public interface RowReader extends RowStream {

	Object[] readRow (Object[] row) throws IOException;
}
