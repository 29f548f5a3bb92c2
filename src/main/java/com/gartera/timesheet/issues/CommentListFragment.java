/*
 * Lists the comments of one issue, whose comments URI arrives as the "_data" argument, and lets
 * the user add one. The adapter is attached in onViewCreated and reloaded in onStart and whenever
 * the editor returns RESULT_OK; tapping a comment shows its details in a toast.
 */
package com.gartera.timesheet.issues;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;

public class CommentListFragment extends SherlockListFragment {

	/**
	 * Request code for the comment editor started from the options menu.
	 */
	private static final int REQUEST_COMMENT = 1;


	public CommentListFragment() {
	}

	private Uri getIssueUri() {
		return (Uri)getArguments().getParcelable("_data");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_COMMENT:
			if (Activity.RESULT_OK == resultCode)
				((CommentListAdapter)getListAdapter()).reload();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.comment_list_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		FragmentActivity context = getActivity();
		Comment comment = (Comment)getListAdapter().getItem(position);
		// Uses the label format only when the comment has a label; the user is cut at '@', so
		// name@domain shows as name, and times resolve to the minute, switching to an absolute
		// date after seven days.
		Toast.makeText(
			context,
			getString(
				comment.label != null ? ResourceIds.toast_comment_label : ResourceIds.toast_comment,
				comment.sequence,
				comment.user.subSequence(0, comment.user.indexOf('@')),
				DateUtils.getRelativeDateTimeString(context, comment.when, 60 * 1000L, 7 * 24 * 60 * 60 * 1000L, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME),
				comment.label
			),
			Toast.LENGTH_SHORT)
			.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		int itemId = item.getItemId();
		if (ViewIds.new_ == itemId) {
			// The editor receives the comments URI as its data and posts to it.
			Intent intent = new Intent(Intent.ACTION_INSERT, getIssueUri(), getActivity(), CommentEditorActivity.class);
			startActivityForResult(intent, REQUEST_COMMENT);
		} else {
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	/**
	 * Reloads on every start so returning to this screen shows fresh comments; the adapter exists
	 * by now because onViewCreated runs before onStart.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((CommentListAdapter)getListAdapter()).reload();
	}

	@Override
	public void onViewCreated(View view, Bundle savedState) {
		super.onViewCreated(view, savedState);

		setListAdapter(new CommentListAdapter(getActivity(), getIssueUri()));
	}

}
