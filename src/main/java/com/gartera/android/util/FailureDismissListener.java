/*
 * Ends a DialogAsyncTask's failure flow: dismissing the alert passes the owner's getError() to its
 * onFailure.
 */
package com.gartera.android.util;

import android.content.DialogInterface;

class FailureDismissListener
		implements DialogInterface.OnDismissListener
{
	final DialogAsyncTask owner;

	FailureDismissListener(DialogAsyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.onFailure(owner.getError());
	}
}
