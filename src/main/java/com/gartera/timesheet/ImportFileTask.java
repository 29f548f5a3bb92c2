/*
 * Lets the user pick any openable file through a system chooser, then registers that file with a
 * content provider on a background task that shows a progress dialog. tryInBackground expects the
 * provider URI first and the picked file's URI second; importFile inserts the file's metadata plus
 * its URI under _data and returns the picked URI.
 */
package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gartera.android.util.DialogAsyncTask;
import com.gartera.android.util.FileUtils;

import java.io.IOException;

public class ImportFileTask extends DialogAsyncTask {

	public static Intent createChooserIntent(Context context, int title, int chooserTitle) {
		return Intent.createChooser(
			new Intent(Intent.ACTION_GET_CONTENT)
				.setType("*/*")
				.addCategory(Intent.CATEGORY_OPENABLE)
				.putExtra(Intent.EXTRA_TITLE, context.getText(title)),
			context.getText(chooserTitle));
	} // createChooserIntent

	public static Intent createImportIntent(Context context) {
		return createChooserIntent(context, ResourceIds.dialog_import_pick, ResourceIds.dialog_import_from);
	} // createImportIntent

	public ImportFileTask(Context context) {
		super(context, ResourceIds.dialog_importing, true);
	} // ImportFileTask

	public ImportFileTask(Context context, int messageResourceId, boolean horizontal) {
		super(context, messageResourceId, horizontal);
	} // ImportFileTask

	@Override
	protected Object tryInBackground(Object... params) throws IOException {
		return importFile((Uri)params[0], (Uri)params[1]);
	} // tryInBackground

	protected Uri importFile(Uri... params) throws IOException {
		final ContentValues values = FileUtils.getContentMetadata(getContext(), params[1]);
		values.put("_data", params[1].toString());
		// The result of insert is not used; the picked file's URI is returned instead.
		getContext().getContentResolver().insert(params[0], values);
		return params[1];
	} // importFile

} // ImportFileTask
