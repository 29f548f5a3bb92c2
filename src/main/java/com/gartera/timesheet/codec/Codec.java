/*
 * Converts between cell text and a typed value, with the reading or writing row stream passed in
 * as context.
 */
package com.gartera.timesheet.codec;

public interface Codec {

	Object parse (RowReader reader, Object text);

	Object format (RowWriter writer, Object value);
}
