/*
 * Copies a user-picked document into the app's own content collection, carrying over its display
 * name and MIME type. importFile expects two URIs: index 0 is the collection to insert into and
 * index 1 is the source document. It inserts a new row, streams the bytes into it, and returns the
 * source URI.
 */
package com.gartera.timesheet;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.gartera.android.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileImportTask extends ImportFileTask {

	public FileImportTask (final Context context) {
		super(context);
	}

	public static Intent createImportIntent (final Context context) {
		return ImportFileTask.createChooserIntent(context, ResourceIds.dialog_file_pick, ResourceIds.dialog_import_from);
	}

	@Override
	protected Uri importFile (final Uri... uris) throws IOException {
		final ContentValues source = FileUtils.getContentMetadata(getContext(), uris[1]);
		final ContentResolver resolver = getContext().getContentResolver();
		final InputStream inputStream = resolver.openInputStream(uris[1]);
		try {
			final ContentValues values = new ContentValues();
			values.put(OpenableColumns.DISPLAY_NAME, source.getAsString(OpenableColumns.DISPLAY_NAME));
			values.put("mime_type", source.getAsString("mime_type"));
			final Uri itemUri = resolver.insert(uris[0], values);
			final OutputStream outputStream = resolver.openOutputStream(itemUri, "w");
			try {
				FileUtils.copyStream(inputStream, outputStream);
				outputStream.close();
				return uris[1];
			}
			catch (Exception e) {
				outputStream.close();
				resolver.delete(itemUri, null, null);
				throw e;
			}
		}
		finally {
			inputStream.close();
		}
	}

}
