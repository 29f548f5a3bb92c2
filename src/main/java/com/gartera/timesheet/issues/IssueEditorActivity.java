/*
 * Hosts the editor for a new issue, passing the intent's data URI as the fragment's only argument,
 * and shows a toast once saving finishes.
 */
package com.gartera.timesheet.issues;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.gartera.timesheet.BaseEditorActivity;
import com.gartera.timesheet.EditorFragment;
import com.gartera.timesheet.ResourceIds;

public class IssueEditorActivity extends BaseEditorActivity {

	@Override
	protected Fragment createFragment(Bundle savedState) {
		return createIssueEditorFragment(savedState);
	}

	@Override
	public void onFragmentFinished(EditorFragment fragment, Intent data) {
		super.onFragmentFinished(fragment, data);

		Toast.makeText(this, ResourceIds.toast_issue_saved, Toast.LENGTH_SHORT).show();
	}

	protected IssueEditFragment createIssueEditorFragment(Bundle savedState) {
		// Unlike the comment editor, intent extras are not copied into the arguments; only "_data"
		// is set.
		Bundle state = new Bundle();

		state.putParcelable("_data", getIntent().getData());

		return (IssueEditFragment)createFragmentWithArgs(IssueEditFragment.class, state);
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		getSupportActionBar().setSubtitle(ResourceIds.title_feedback);
		PrivacyDialogFragment.show(this);
	}

}
