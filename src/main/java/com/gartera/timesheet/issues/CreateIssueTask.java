/*
 * Posts a new issue as a URL-encoded form to the URI given as the first task parameter, with the
 * Issue as the second, and hands the created issue's URI back to IssueEditFragment for saving. The
 * connection comes from the inherited openConnection; when that yields null, or the task is
 * cancelled, NoGoogleAccountDialogFragment is shown over the fragment instead.
 */
package com.gartera.timesheet.issues;

import android.accounts.AuthenticatorException;
import android.content.Intent;
import android.net.Uri;

import com.gartera.android.util.DialogFragments;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

class CreateIssueTask extends AccountPickerTask
{
	final IssueEditFragment fragment;
	private Intent intent;

	public CreateIssueTask(IssueEditFragment fragment, Intent intent)
	{
		super(fragment.getActivity());
		this.fragment = fragment;
		this.intent = intent;
	}
	
	@Override
	protected Object tryInBackground(Object... params) throws AuthenticatorException, IOException
	{
		return postComment(params);
	}

	protected void onPosted(Uri uri)
	{
		if (uri != null)
			fragment.saveWithUri(intent, uri);
		else
			DialogFragments.showDialogFragment(fragment,
					NoGoogleAccountDialogFragment.class, null);
	}

	@Override
	protected void onResult(Object result)
	{
		onPosted((Uri)result);
	}

	protected Uri postComment(Object... params) throws AuthenticatorException, IOException
	{
		Uri uri = (Uri)params[0];
		Issue issue = (Issue)params[1];
		// At most two requests are made: the first 401 invalidates the token and retries, and a
		// second 401 falls out of the switch into the IOException.
		for (int retries = 0;;)
		{
			HttpURLConnection conn = openConnection(uri, "UTF-8");
			if (conn == null)
				return null;
			conn.setDoOutput(true);
			// The body is written and closed before getResponseCode is read.
			Writer wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			try
			{
				wr.append("summary=").append(
						URLEncoder.encode(issue.summary, "UTF-8")).append(
						"&description=").append(
						URLEncoder.encode(issue.description, "UTF-8"));
			}
			finally
			{
				wr.close();
			}
			switch (conn.getResponseCode())
			{
			case HttpURLConnection.HTTP_CREATED:
				// The Location header replaces the path of the posted URI, so posting to a URI
				// with path /issues and getting Location /issues/42 yields the same scheme and
				// host with path /issues/42.
				return uri.buildUpon().encodedPath(
						conn.getHeaderField("Location")).build();
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				invalidateAuthToken();
				if (++retries < 2)
					continue;
			}
			throw new IOException(conn.getResponseMessage());
		}
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		
		DialogFragments.showDialogFragment(fragment,
				NoGoogleAccountDialogFragment.class, null);
	}
}
