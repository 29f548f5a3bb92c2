/*
 * Downloads one issue as JSON on a background task and passes it to
 * IssueDetailsFragment.showIssue; any failure finishes the hosting activity. fetchIssue takes the
 * issue URI as its only parameter, sends a plain GET without following redirects or using caches,
 * and parses the response body.
 */
package com.gartera.timesheet.issues;

import android.net.Uri;

import com.gartera.android.util.DialogAsyncTask;
import com.gartera.json.JsonReader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

class IssueFetchTask extends DialogAsyncTask
{
	final IssueDetailsFragment owner;

	public IssueFetchTask(IssueDetailsFragment owner)
	{
		super(owner.getActivity());
		this.owner = owner;
	}

	protected Issue fetchIssue(Uri... params) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(
				params[0].toString()).openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setAllowUserInteraction(false);
		conn.setUseCaches(false);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		// Only 200 is accepted; a redirect, 204 or any other status becomes an IOException
		// carrying the server's response message.
		switch (conn.getResponseCode())
		{
		case HttpURLConnection.HTTP_OK:
			JsonReader jr = new JsonReader(conn.getInputStream());
			try
			{
				// Reads a single JSON object, field by field
				jr.expectNext(7);
				Issue issue = new Issue();
				while (jr.next() == 8)
				{
					// Each field is matched by name; id, when and stars are read as numbers
					// widened to long, and unrecognized names have their value read and discarded
					// so the reader stays in step.
					if (jr.isName("id"))
						issue.id = ((Number)jr.nextValue()).longValue();
					else if (jr.isName("when"))
						issue.when = ((Number)jr.nextValue()).longValue();
					else if (jr.isName("user"))
						issue.user = (String)jr.nextValue();
					else if (jr.isName("summary"))
						issue.summary = (String)jr.nextValue();
					else if (jr.isName("description"))
						issue.description = (String)jr.nextValue();
					else if (jr.isName("labels"))
						issue.labels = (List<String>)jr.nextValue();
					else if (jr.isName("stars"))
						issue.stars = ((Number)jr.nextValue()).longValue();
					else
						jr.nextValue();
				}
				jr.expect(9).expectNext(-1);
				return issue;
			}
			finally
			{
				jr.close();
			}
		default:
			throw new IOException(conn.getResponseMessage());
		}
	}

	@Override
	protected Object tryInBackground(Object... params) throws IOException
	{
		return fetchIssue((Uri)params[0]);
	}

	protected void onIssueFetched(Issue issue)
	{
		super.onResult(issue);
		owner.showIssue(issue);
	}

	@Override
	protected void onResult(Object result)
	{
		onIssueFetched((Issue)result);
	}

	@Override
	protected void onFailure(Throwable t)
	{
		super.onFailure(t);
		// After the base failure handling, the owner's activity is finished, since there is no
		// issue to show.
		owner.getActivity().finish();
	}
}
