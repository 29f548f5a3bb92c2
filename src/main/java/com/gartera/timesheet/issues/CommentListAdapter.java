/*
 * Loads an issue's comments page by page over HTTP GET and binds each comment's content into a
 * checked text row. loadPage builds the paged query, parses the JSON response into Comment objects
 * added to the collection, and tells the base adapter whether more pages follow using the
 * X-TotalCount header.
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

class CommentListAdapter extends InflatingAdapter {
	private final Uri uri;

	public CommentListAdapter(Context context, Uri uri) {
		super(context, LayoutIds.comment_item, LayoutIds.loading_item);
		this.uri = uri;
	}

	public void bindView(View v, Context ctx, Comment cmt) {
		((CheckedTextView)v).setText(cmt.content);
	}

	@Override
	public void bindView(View v, Context ctx, Object it) {
		bindView(v, ctx, (Comment)it);
	}

	@Override
	protected boolean loadPage(int start, Collection collection)
			throws IOException {
		// Requests up to 40 comments from the running offset, e.g. offset=40&limit=40 for the
		// second page.
		Uri u = uri.buildUpon()
			.appendQueryParameter("filter", "content")
			.appendQueryParameter("offset", Integer.toString(start))
			.appendQueryParameter("limit", Integer.toString(40))
			.build();

		HttpURLConnection con = (HttpURLConnection)new URL(u.toString()).openConnection();
		con.setInstanceFollowRedirects(false);
		con.setAllowUserInteraction(false);
		con.setUseCaches(false);
		con.setRequestMethod("GET");
		con.setDoInput(true);
		con.connect();

		switch (con.getResponseCode()) {
		case HttpURLConnection.HTTP_OK:
			JsonReader reader = new JsonReader(con.getInputStream());
			try {
				reader.expect(5);
				while (reader.peek() == 7) {
					reader.consume(7);
					Comment cmt = new Comment();
					// Reads the name/value pairs of one comment; unknown names are still read with
					// nextValue so the reader stays in step.
					while (reader.peek() == 8) {
						if (reader.nameEquals("id"))
							cmt.id = ((Number)reader.nextValue()).longValue();
						else if (reader.nameEquals("sequence"))
							cmt.sequence = ((Number)reader.nextValue()).longValue();

						else if (reader.nameEquals("when"))
							cmt.when = ((Number)reader.nextValue()).longValue();

						else if (reader.nameEquals("user"))
							cmt.user = (String)reader.nextValue();

						else if (reader.nameEquals("content"))
							cmt.content = (String)reader.nextValue();
						else if (reader.nameEquals("label"))
							cmt.label = (String)reader.nextValue();
						else
							reader.nextValue();
					}
					reader.consume(9);
					collection.add(cmt);
					// start counts comments read so far and is compared with the total below.
					start++;
				}
				reader.consume(6).expect(-1);
			} finally {
				reader.close();
			}
			// More pages remain while fewer comments than X-TotalCount were read: after 40 of 95
			// this is true, and a missing header counts as 0, so it returns false.
			return start < con.getHeaderFieldInt("X-TotalCount", 0);
		case HttpURLConnection.HTTP_NO_CONTENT:
			return false;
		}

		throw new IOException(con.getResponseMessage());
	}

	@Override
	public long getItemId(int position) {
		Comment cmt = (Comment)getItem(position);
		return cmt != null ? cmt.id : -1;
	}
}
