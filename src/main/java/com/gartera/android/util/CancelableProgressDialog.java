/*
 * Shows an indeterminate progress dialog for a running AsyncTask. When it is built as cancelable,
 * the back key or a negative button labelled with the cancel string cancels that task with
 * interruption.
 */
package com.gartera.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.gartera.timesheet.resources.StringIds2;

import java.lang.ref.WeakReference;

class CancelableProgressDialog extends ProgressDialog
		implements DialogInterface.OnClickListener
{
	/**
	 * The task is held weakly so the dialog does not keep it reachable; both cancel paths read it
	 * back with get().
	 */
	private final WeakReference taskRef;
	private final boolean cancelable;

	public CancelableProgressDialog(
			Context context, AsyncTask task, int messageResId, boolean cancelable) {
		super(context);
		taskRef = new WeakReference(task);
		this.cancelable = cancelable;
		setMessage(context.getText(messageResId));
		setIndeterminate(true);
		setCancelable(cancelable);
		if (cancelable) {
			setButton(DialogInterface.BUTTON_NEGATIVE,
					context.getText(StringIds2.dialog_cancel), this);
		}
	}

	@Override
	public void onBackPressed() {
		if (cancelable) {
			((AsyncTask) taskRef.get()).cancel(true);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (cancelable) {
			((AsyncTask) taskRef.get()).cancel(true);
		}
	}

	@Override
	public void show() {
		super.show();
		setButton(BUTTON_NEGATIVE, getButton(BUTTON_NEGATIVE).getText(), this);
	}
}
