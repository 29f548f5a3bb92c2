/*
 * Shows one issue's fields, fetched anew by IssueFetchTask each time the fragment starts, and
 * offers a menu item that stars the issue through StarIssueTask. View references are found in
 * onViewCreated and filled by showIssue, which hides the progress bar and each row whose text is
 * null.
 */
package com.gartera.timesheet.issues;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;

public class IssueDetailsFragment extends SherlockFragment {

	private ProgressBar progressBar;

	private TextView summaryView;
	private TextView descriptionView;
	private TextView starsView;
	private TextView labelsView;
	private TextView userView;
	private TextView whenView;

	public IssueDetailsFragment() {
	}

	private Uri getIssueUri() {
		return (Uri)getArguments().getParcelable("_data");
	}

	/**
	 * Hides the view's parent group rather than just the view, so a row's caption vanishes along
	 * with an absent value.
	 */
	private static void setTextOrHide(TextView view, CharSequence text) {
		view.setText(text);
		((ViewGroup)view.getParent()).setVisibility(
			text != null ? View.VISIBLE : View.GONE
		);
	}

	public void showIssue(Issue issue) {
		// A result can arrive after the fragment has left its activity; getActivity and getString
		// need it attached, so the update is skipped then.
		if (isAdded()) {
			getActivity().setTitle(getString(ResourceIds.format_issue, issue.id));

			progressBar.setVisibility(View.GONE);

			setTextOrHide(summaryView, issue.summary);
			setTextOrHide(descriptionView, issue.description);
			// Stars always show, since the count text is never null, even for 0.
			setTextOrHide(starsView, Long.toString(issue.stars));
			// Labels are joined as "a, b"; a null or empty list hides the row.
			setTextOrHide(labelsView, issue.labels != null && !issue.labels.isEmpty() ? TextUtils.join(", ", issue.labels) : null);

			// Shows only the part of user before '@'.
			setTextOrHide(
				userView,
				issue.user.subSequence(0, issue.user.indexOf('@'))
			);

			Context context = getActivity();
			// One-minute resolution; beyond 7 days (604,800,000 ms, which fits in an int) an
			// absolute date is shown.
			CharSequence when = DateUtils.getRelativeDateTimeString(
				context,
				issue.when,
				60 * 1000,
				7 * 24 * 60 * 60 * 1000,
				DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
			);
			setTextOrHide(whenView, when);
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.issue_details_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		return inflater.inflate(LayoutIds.issue_details_fragment, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		int itemId = item.getItemId();
		if (ViewIds.star == itemId) {
			// The star request goes to the issue's comments URI.
			new StarIssueTask(getActivity())
					.execute(Uri.withAppendedPath(getIssueUri(), "comments"));
		} else {
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refetches on every start, so the details refresh after returning to this screen.
		new IssueFetchTask(this).execute(getIssueUri());
	}

	@Override
	public void onViewCreated(View view, Bundle savedState) {
		super.onViewCreated(view, savedState);

		progressBar = (ProgressBar)view.findViewById(ViewIds.progress);

		summaryView = (TextView)view.findViewById(ViewIds.summary);
		descriptionView = (TextView)view.findViewById(ViewIds.description);
		starsView = (TextView)view.findViewById(ViewIds.stars);
		labelsView = (TextView)view.findViewById(ViewIds.labels);
		userView = (TextView)view.findViewById(ViewIds.user);
		whenView = (TextView)view.findViewById(ViewIds.when);
	}

}
