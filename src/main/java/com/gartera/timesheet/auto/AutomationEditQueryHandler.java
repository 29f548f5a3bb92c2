/*
 * Loads an automation and its project for the edit fragment through asynchronous content queries,
 * and routes insert and update results back to it. Query token 1 reads the automation row, stores
 * it as the fragment's original values, overlays the fragment's pending changes and shows the
 * result. Token 2 reads a project summary row. When the pending edits name a different project,
 * the handler issues token 2 for that project; otherwise it binds the title and client from the
 * automation row itself.
 */
package com.gartera.timesheet.auto;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.gartera.android.app.AsyncContentWorker;
import com.gartera.android.util.CursorUtils;
import com.gartera.contract.Projects;

@SuppressLint("HandlerLeak")
final class AutomationEditQueryHandler extends AsyncContentWorker
{
	final AutomationEditFragment fragment;

	public AutomationEditQueryHandler (AutomationEditFragment fragment, ContentResolver cr)
	{
		super(cr);
		this.fragment = fragment;
	}

	/**
	 * Pushes the project id, with the title and client columns of the cursor's current row, to the
	 * fragment. Both query projections include those columns, so either token's cursor can be
	 * passed in.
	 */
	private void bindItem (long project_id, Cursor c)
	{
		fragment.setProject(project_id,
			c.getString(c.getColumnIndexOrThrow("title")),
			c.getString(c.getColumnIndexOrThrow("client")));
	}

	@Override
	protected void onUpdateComplete (int token, Object cookie, int result)
	{
		switch(token)
		{
		case 1:
			fragment.onUpdated((Intent)cookie);
			break;
		}
	}

	@Override
	protected void onInsertComplete (int token, Object cookie, Uri uri)
	{
		switch(token)
		{
		case 1:
			fragment.onInserted((Intent)cookie, uri);
			break;
		}
	}

	@Override
	protected void onQueryComplete (int token, Object cookie, Cursor c)
	{
		try
		{
			// Results that arrive after the activity is gone or finishing are dropped, and the
			// finally block still closes the cursor.
			if (fragment.getActivity()==null || fragment.getActivity().isFinishing())
				return;
			switch(token)
			{
			case 1:
				// An empty cursor means the automation row does not exist, which is reported
				// through onNotFound with a null argument.
				if (c.moveToFirst())
				{
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorLongToContentValues(c, "project_id", values);
					DatabaseUtils.cursorIntToContentValues(c, "type", values);
					DatabaseUtils.cursorStringToContentValues(c, "uuid", values);
					DatabaseUtils.cursorStringToContentValues(c, "ssid", values);
					DatabaseUtils.cursorStringToContentValues(c, "bssid", values);
					CursorUtils.copyDouble(c, "latitude", values);
					CursorUtils.copyDouble(c, "longitude", values);
					CursorUtils.copyFloat(c, "radius", values);
					fragment.setOriginalValues(values);
					// stored values overlaid with the pending edits
					ContentValues delta = new ContentValues(values);
					delta.putAll(fragment.getChanges());
					fragment.showValues(delta);
					// the project row only needs reloading when the edited project differs
					if (values.get("project_id").equals(delta.get("project_id")))
						bindItem(delta.getAsLong("project_id"), c);
					else
						loadItem(delta.getAsLong("project_id"));
				}
				else
					fragment.onNotFound(null);
				break;
			case 2:
				if (c.moveToFirst())
					bindItem(c.getLong(c.getColumnIndexOrThrow("_id")), c);
				break;
			}
		}
		finally
		{
			c.close();
		}
	}

	public void loadItem (long project_id)
	{
		loadSummaries(Projects.getContentUri(fragment.getActivity()).appendPath(Long.toString(project_id)).build());
	}

	public void loadAutomations (Uri content_uri)
	{
		// Token 1 selects the columns that onQueryComplete copies, plus title and client, so
		// bindItem can read them from the same row.
		startQuery(1, null, content_uri,
			new String[] { "_id", "project_id", "type", "uuid", "ssid", "bssid",
				"latitude", "longitude", "radius", "title", "client" },
			null, null, null);
	}

	public void loadSummaries (Uri content_uri)
	{
		startQuery(2, null, content_uri,
			new String[] { "_id", "title", "client" },
			null, null, null);
	}
}
