/*
 * Runs a document export in the background behind a cancelable progress dialog. The arguments are
 * a DocumentHandler, an output URI and ContentValues. The handler inserts and writes the document,
 * and the resulting Intent, holding the new URI and its MIME type, goes to the activity if it
 * implements ResultListener.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gartera.android.util.DialogAsyncTask;

import java.io.IOException;

public class ExportTask extends DialogAsyncTask {

	public ExportTask (Context context) {
		super(context, ResourceIds.dialog_exporting, true);
	}

	@Override
	protected Object tryInBackground (Object... args) throws IOException {
		return exportDocument(args);
	}

	protected void deliverResult (Intent intent) {
		// The context must be an Activity; any other context throws ClassCastException here.
		Activity activity = (Activity)getContext();
		if (activity instanceof ResultListener)
			((ResultListener)activity).onResult(intent);
	}

	@Override
	protected void onResult (Object result) {
		deliverResult((Intent)result);
	}

	/**
	 * Arguments are positional: index 0 is the handler, 1 the target URI, 2 the values including
	 * mime_type.
	 */
	protected Intent exportDocument (Object... args)
			throws IOException {
		Uri uri = (Uri)args[1];
		ContentValues values = (ContentValues)args[2];
		DocumentHandler handler = (DocumentHandler)args[0];
		Uri result = handler.insertDocument(uri, values);
		return new Intent().setDataAndType(result,
				values.getAsString("mime_type"));
	}

}
