/*
 * Pairs a CSV header with the Codec that converts that column's cells; toString returns the
 * header.
 */
package com.gartera.timesheet.codec.csv;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.CodecHolder;

public class Column extends CodecHolder {
	private final String header;

	public Column (String header, Codec codec) {
		super(codec);
		this.header = header;
	}

	public String getHeader () {
		return header;
	}

	@Override public String toString () {
		return header;
	}
}
