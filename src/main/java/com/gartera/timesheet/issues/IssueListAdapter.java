/*
 * Supplies the issue list as pages fetched over HTTP, 20 at a time, from a content URI plus the
 * current filter and search query. The inherited adapter calls loadPage with an offset and a
 * buffer; each parsed issue carries only id, when and summary, and the summary is what a row
 * shows. setFilter stores both values and calls reload.
 */
package com.gartera.timesheet.issues;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckedTextView;

import com.gartera.android.widget.InflatingAdapter;
import com.gartera.json.JsonReader;
import com.gartera.timesheet.LayoutIds;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

class IssueListAdapter extends InflatingAdapter
{
	private final Uri contentUri;
	/**
	 * volatile so values set by setFilter are seen by loadPage even when it runs on another
	 * thread.
	 */
	private volatile String filter;
	private volatile String query;

	public IssueListAdapter(Context context, Uri contentUri)
	{
		super(context, LayoutIds.one_wrap_line_item, LayoutIds.loading_item);
		this.contentUri = contentUri;
	}

	public void bindView(View view, Context context, Issue issue)
	{
		((CheckedTextView)view).setText(issue.summary);
	}

	@Override
	public void bindView(View view, Context context, Object item)
	{
		bindView(view, context, (Issue)item);
	}

	public void setFilter(String filter, String query)
	{
		this.filter = filter;
		this.query = query;
		reload();
	}

	@Override
	protected boolean loadPage(int offs, Collection buf) throws IOException
	{
		Uri.Builder uriBuilder = contentUri.buildUpon().appendQueryParameter("offset", Integer.toString(offs))
				.appendQueryParameter("limit", Integer.toString(20));
		// A null filter or query leaves its parameter out of the request.
		if (filter != null)
			uriBuilder.appendQueryParameter("filter", filter);
		if (query != null)
			uriBuilder.appendQueryParameter("query", query);
		HttpURLConnection conn = (HttpURLConnection)new URL(uriBuilder.build().toString()).openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setAllowUserInteraction(false);
		conn.setUseCaches(false);
		conn.setConnectTimeout(15000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		switch (conn.getResponseCode())
		{
		case HttpURLConnection.HTTP_OK:
			JsonReader jr = new JsonReader(conn.getInputStream());
			try
			{
				// Reads a JSON array of issue objects
				jr.expectNext(5);
				while (jr.next() == 7)
				{
					Issue issue = new Issue();
					while (jr.next() == 8)
					{
						if (jr.isName("id"))
							issue.id = ((Number)jr.nextValue()).longValue();
						else if (jr.isName("when"))
							issue.when = ((Number)jr.nextValue()).longValue();
						else if (jr.isName("summary"))
							issue.summary = (String)jr.nextValue();
						else
							jr.nextValue();
					}
					jr.expect(9);
					buf.add(issue);
					// offs ends as the index after the last issue read, e.g. offs 20 plus 20
					// issues gives 40.
					++offs;
				}
				jr.expect(6).expectNext(-1);
			}
			finally
			{
				jr.close();
			}
			// More pages remain only while offs is below X-TotalCount: with offs 40, a total of 45
			// returns true and 40 returns false, and a missing header counts as 0, so false.
			int total = conn.getHeaderFieldInt("X-TotalCount", 0);
			return offs < total;
		case HttpURLConnection.HTTP_NO_CONTENT:
			return false;
		default:
			throw new IOException(conn.getResponseMessage());
		}
	}

	@Override
	public long getItemId(int position)
	{
		Issue issue = (Issue)getItem(position);
		// A null item gets id -1.
		return issue != null ? issue.id : -1;
	}
}
