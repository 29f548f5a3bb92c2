/*
 * Handles the rename activity's asynchronous query and update results. A query result supplies the
 * item's current display name, which opens a filename dialog carrying the name, its extension and
 * the item URI passed as the cookie. An empty, missing or late result cancels the activity. An
 * update result finishes the activity with the cookie intent if any row changed, and otherwise
 * cancels it.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.gartera.android.app.AsyncContentWorker;
import com.gartera.android.util.DialogFragments;
import com.gartera.android.util.FileUtils;

@SuppressLint("HandlerLeak")
class RenameQueryHandler extends AsyncContentWorker {

	final FileRenameActivity activity;

	public RenameQueryHandler (final FileRenameActivity context, final ContentResolver resolver) {
		super(resolver);

		this.activity = context;
	}

	@Override
	protected void onUpdateComplete (int token, Object cookie, int result) {
		if (0 != result)
			activity.finishWithResult((Intent)cookie);
		else
			activity.cancel();
	}

	@Override
	protected void onQueryComplete (final int token, final Object cookie, final Cursor c) {
		if (c != null) {
			try {
				// A finishing activity gets no dialog and falls through to cancel.
				if (!activity.isFinishing() && c.moveToFirst()) {
					final String filename = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));

					final Bundle args = new Bundle();
					args.putInt("title", ResourceIds.dialog_rename_to);
					args.putString("filename", filename);
					args.putString("extension", FileUtils.getFileExtension(filename));
					args.putParcelable("_data", (Uri)cookie);
					DialogFragments.showDialogFragment(activity, FileChooserDialogFragment.class, args);
					return;
				}
			}
			finally {
				c.close();
			}
		}
		activity.cancel();
	}

}
