/*
 * Callback that receives the URI of the expense unit the user picked.
 */
package com.gartera.timesheet;

import android.net.Uri;

public interface ExpenseUnitPickListener {
	public void onExpenseUnitPicked (Uri data);
}
