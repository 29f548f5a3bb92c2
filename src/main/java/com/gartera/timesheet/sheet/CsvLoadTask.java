/*
 * Opens the content Uri in the background and parses it fully into a TextSheetAdapter. The execute
 * parameters are the Uri and then the CsvOptions, in that order.
 */
package com.gartera.timesheet.sheet;

import android.content.Context;
import android.net.Uri;

import com.gartera.csv.CsvOptions;

import java.io.IOException;
import java.io.InputStream;

class CsvLoadTask
	extends SheetLoadTask {
	
	public CsvLoadTask (final Context context) {
		super (context);
	}
	
	@Override
	protected Object tryInBackground (final Object... params)
			throws IOException {
		return openSheet (params);
	}
	
	protected TextSheetAdapter openSheet (final Object... params)
			throws IOException {
		final Context context = getContext ();
		// The worker thread gets this class's loader as its context loader before the stream is
		// read.
		Thread.currentThread ().setContextClassLoader (getClass ().getClassLoader ());
		final InputStream is = context.getContentResolver ()
				.openInputStream ((Uri)params[0]);
		try {
			return new TextSheetAdapter (is, (CsvOptions)params[1]);
		}
		finally {
			// The stream is closed whether parsing succeeds or throws. The adapter holds only the
			// parsed text, not the stream.
			is.close ();
		}
	}
}
