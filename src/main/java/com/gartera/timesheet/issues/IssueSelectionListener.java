/*
 * Callback an activity implements to receive the URI of an issue picked in IssueListFragment.
 */
package com.gartera.timesheet.issues;

import android.net.Uri;

public interface IssueSelectionListener
{
	void onIssueSelected(Uri uri);
}
