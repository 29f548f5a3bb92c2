/*
 * Handles menu items shared across screens by starting the settings, issue list or help activity.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;
import com.gartera.timesheet.issues.IssueListActivity;

public final class MenuHelper {
	public static boolean handleMenuItem (Context context, MenuItem item) {
		return handleMenuItem(context, item, null);
	}

	/**
	 * Returns false for any other item id, so the caller can pass the item on to its own handling.
	 */
	public static boolean handleMenuItem (Context context, MenuItem item, String url) {
		boolean consume = true;
		final int itemId = item.getItemId();
		if (ViewIds.settings == itemId) {
			// Settings is started by action string; the other two are started by explicit class.
			context.startActivity(new Intent("com.gartera.timesheet.intent.action.SETTINGS"));
		} else if (ViewIds.issue == itemId) {
			context.startActivity(new Intent(context, IssueListActivity.class));
		} else if (ViewIds.help == itemId) {
			context.startActivity(new Intent(context, HelpActivity.class));
		} else {
			consume = false;
		}
		return consume;
	}

}
