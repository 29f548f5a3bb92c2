/*
 * Hosts the comment editor for an issue and shows a toast once the fragment finishes saving. Its
 * data URI is the issue's comments URI, which the fragment receives as the "_data" argument and
 * posts to.
 */
package com.gartera.timesheet.issues;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.gartera.android.util.UriUtils;
import com.gartera.timesheet.BaseEditorActivity;
import com.gartera.timesheet.EditorFragment;
import com.gartera.timesheet.ResourceIds;

public class CommentEditorActivity extends BaseEditorActivity {

	@Override
	protected Fragment createFragment(Bundle savedState) {
		return createCommentEditorFragment(savedState);
	}

	@Override
	public void onFragmentFinished(EditorFragment fragment, Intent data) {
		super.onFragmentFinished(fragment, data);

		Toast.makeText(this, ResourceIds.toast_comment_saved, Toast.LENGTH_SHORT).show();
	}

	protected CommentEditorFragment createCommentEditorFragment(Bundle savedState) {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Copies the extras so adding "_data" leaves the launching intent unchanged; with no
		// extras it starts from an empty bundle.
		Bundle state = (extras != null) ? new Bundle(extras) : new Bundle();

		state.putParcelable("_data", intent.getData());

		return (CommentEditorFragment)createFragmentWithArgs(CommentEditorFragment.class, state);
	}

	@Override
	public Intent getParentActivityIntent() {
		// The Up intent opens IssueViewActivity; the extra value "comments" is the same string as
		// the comments tab tag set there.
		return new Intent(Intent.ACTION_VIEW, UriUtils.truncatePath(getIntent().getData(), -1), this, IssueViewActivity.class)
			.putExtra("com.gartera.extra.EXTRA_SHOW_TAB", "comments");
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setTitle(getString(
			ResourceIds.format_issue_comment,
			UriUtils.parsePathId(getIntent().getData(), -2)));
		getSupportActionBar().setSubtitle(ResourceIds.title_feedback);
		PrivacyDialogFragment.show(this);
	}

}
