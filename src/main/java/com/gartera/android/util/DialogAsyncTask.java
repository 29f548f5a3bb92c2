/*
 * Base for background tasks that shows a progress dialog while running and a failure alert when an
 * error is reported. onPreExecute opens a CancelableProgressDialog only for a positive message
 * resource, and onPostExecute and onCancelled dismiss it. onError reduces the throwable to its
 * root cause's message and shows it. Dismissing that alert, or failing to show it, ends in
 * onFailure with getError(). The Context is held weakly, and getContext throws once it is gone.
 */
package com.gartera.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gartera.timesheet.resources.DrawableIds;
import com.gartera.timesheet.resources.StringIds2;

import java.lang.ref.WeakReference;

public abstract class DialogAsyncTask extends TryAsyncTask
{
	private final int messageResId;
	private final WeakReference contextRef;
	private boolean cancelable = true;
	private ProgressDialog progressDialog;

	public DialogAsyncTask(Context context) {
		// A message resource of 0 means no progress dialog is shown.
		this(context, 0, false);
	}

	public DialogAsyncTask(Context context, int messageResId, boolean cancelable) {
		this.contextRef = new WeakReference(context);
		this.messageResId = messageResId;
		this.cancelable = cancelable;
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				// Any exception from dismiss is swallowed and the field is cleared either way, so
				// a second call does nothing.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	public Context getContext() {
		final Context context = (Context) contextRef.get();
		if (context != null) {
			return context;
		}
		throw new IllegalStateException("Context lost");
	}

	protected void onFailure(Throwable t) {
	}

	protected void showFailureDialog(CharSequence message) {
		try {
			AlertDialog dialog = (new AlertDialog.Builder(getContext()))
					.setIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? android.R.drawable.ic_dialog_alert : DrawableIds.ic_alerts_and_states_error)
					.setTitle(StringIds2.dialog_failure)
					.setMessage(message)
					.setNegativeButton(StringIds2.dialog_cancel, null)
					.create();
			dialog.setOnDismissListener(new FailureDismissListener(this));
			dialog.show();
		} catch (RuntimeException e) {
			Log.w("DialogAsyncTask", "Failed to show failure dialog", e);
			onFailure(getError());
		}
	}

	@Override
	protected void onError(final Throwable t) {
		Throwable e = t;
		// Walks to the innermost cause, e.g. a wrapper around an IOException reports the
		// IOException's text; it falls back to the plain message, then to the class name.
		while (e.getCause() != null) {
			e = e.getCause();
		}
		String message = e.getLocalizedMessage();
		if (message == null) {
			message = e.getMessage();
			if (message == null) {
				message = e.getClass().getName();
			}
		}
		showFailureDialog(message);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissProgressDialog();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		dismissProgressDialog();
	}

	@Override
	protected void onPreExecute() {
		if (messageResId > 0) {
			progressDialog = new CancelableProgressDialog(getContext(), this, messageResId, cancelable);
			progressDialog.show();
		}
	}
}
