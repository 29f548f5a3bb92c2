/*
 * Shows the owning task's account dialog; openConnection posts it to the UI thread.
 */
package com.gartera.timesheet.issues;

class ShowDialogRunnable implements Runnable {
	final AccountPickerTask owner;

	ShowDialogRunnable(AccountPickerTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.progressDialog2.show();
	}
}
