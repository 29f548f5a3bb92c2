/*
 * Callbacks an activity may implement to learn which choice the extension install dialog got.
 */
package com.gartera.timesheet;

import android.os.Bundle;

public interface ExtensionDialogListener {

	void onNotNow (final Bundle args);

	void onDismissed (final Bundle args);

	void onInstallRequested (final Bundle args);

}
