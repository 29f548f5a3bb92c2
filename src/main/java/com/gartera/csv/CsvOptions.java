package com.gartera.csv;

import com.gartera.android.util.FileUtils;

import java.util.Locale;

// The options of a CSV file; IIF files are tab-separated text without quoting.
public class CsvOptions {
	/**
	 * Default encoding is the one FileUtils gives for the default locale.
	 */
	public String charset = FileUtils.getEncodingFor(Locale.getDefault());
	/**
	 * Both parser and printer split cells on this character.
	 */
	public char separator = ',';
	// Cells holding a separator, a quote or a line break are enclosed in double quotes
	public boolean quoting = true;
	// Stray quotes are read as text instead of failing
	public boolean lenient;
}
