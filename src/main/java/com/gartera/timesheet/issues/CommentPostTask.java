/*
 * Posts one comment as a form-encoded content field to the comments URI and returns the URI of the
 * created comment. It gets the connection from AccountPickerTask and retries once with a fresh
 * token after a 401; a null result, as after a cancelled account pick, skips saving.
 */
package com.gartera.timesheet.issues;

import android.accounts.AuthenticatorException;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

class CommentPostTask extends AccountPickerTask {
	final CommentEditorFragment fragment;
	private final Intent intent;

	public CommentPostTask(CommentEditorFragment fragment, Intent intent) {
		super(fragment.getActivity());
		this.fragment = fragment;
		this.intent = intent;
	}

	@Override
	protected Object tryInBackground(Object... params) throws AuthenticatorException, IOException {
		return postComment(params);
	}

	protected void onPosted(Uri uri) {
		if (null != uri)
			fragment.saveWithUri(intent, uri);
	}

	@Override
	protected void onResult(Object result) {
		onPosted((Uri)result);
	}

	protected Uri postComment(Object... params) throws AuthenticatorException, IOException {
		Uri uri = (Uri)params[0];
		Comment comment = (Comment)params[1];

		// At most two attempts: a 401 on try 0 invalidates the token and loops, while a 401 on try
		// 1 falls through to the exception.
		for (int tries = 0;; tries++) {
			HttpURLConnection con = openConnection(uri, "UTF-8");
			if (null == con)
				return null;

			con.setDoOutput(true);

			Writer w = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
			try {
				w.append("content=").append(URLEncoder.encode(comment.content, "UTF-8"));
			} finally {
				w.close();
			}

			switch (con.getResponseCode()) {
			case HttpURLConnection.HTTP_CREATED:
				// Keeps the scheme and authority of the posted URI and takes the path from the
				// Location header.
				return uri.buildUpon()
						.encodedPath(con.getHeaderField("Location"))
						.build();
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				invalidateAuthToken();
				if (tries < 1) {
					continue;
				}
			}

			throw new IOException(con.getResponseMessage());
		}
	}
}
