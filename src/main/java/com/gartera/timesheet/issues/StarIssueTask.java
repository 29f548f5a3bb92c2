/*
 * Stars an issue through the inherited authenticated connection and reports the outcome as a
 * toast.
 */
package com.gartera.timesheet.issues;

import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.gartera.timesheet.ResourceIds;

import java.io.IOException;
import java.net.HttpURLConnection;

class StarIssueTask extends AccountPickerTask
{
	public StarIssueTask(Activity owner)
	{
		super(owner);
	}
	
	protected Integer starIssue(Uri... params) throws AuthenticatorException, IOException
	{
		// 201 means newly starred and 204 already starred; a 401 invalidates the token and retries
		// once, and a second 401 or any other status throws with the response message.
		for (int retries = 0;;)
		{
			HttpURLConnection conn = openConnection(params[0], "UTF-8");
			// A null connection returns null, which showToast ignores.
			if (conn == null)
				return null;
			switch (conn.getResponseCode())
			{
			case HttpURLConnection.HTTP_CREATED:
				return ResourceIds.toast_issue_starred;
			case HttpURLConnection.HTTP_NO_CONTENT:
				return ResourceIds.toast_issue_starred_already;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				invalidateAuthToken();
				if (++retries < 2)
					continue;
			}
			throw new IOException(conn.getResponseMessage());
		}
	}

	@Override
	protected Object tryInBackground(Object... params) throws AuthenticatorException, IOException
	{
		return starIssue((Uri)params[0]);
	}

	protected void showToast(Integer message)
	{
		if (message != null)
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResult(Object result)
	{
		showToast((Integer)result);
	}
}
