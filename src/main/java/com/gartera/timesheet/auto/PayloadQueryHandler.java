/*
 * Runs a two-step lookup for PayloadActivity and passes the same Payload cookie through both
 * queries. queryProject finds the automation by type and uuid. If its project is active,
 * queryOpenSheet looks for that project's task with no end time. The outcome reaches the activity
 * as an open task found, no open task, an inactive project, or the automation not found. Task
 * insert completions with token 1 are also routed to the activity.
 */
package com.gartera.timesheet.auto;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.gartera.android.app.AsyncContentWorker;
import com.gartera.contract.Automations;
import com.gartera.contract.Tasks;

@SuppressLint("HandlerLeak")
final class PayloadQueryHandler extends AsyncContentWorker
{
	final PayloadActivity activity;

	public PayloadQueryHandler (PayloadActivity activity, ContentResolver cr)
	{
		super(cr);
		this.activity = activity;
	}

	@Override
	protected void onInsertComplete (int token, Object cookie, Uri uri)
	{
		switch (token)
		{
		case 1:
			activity.onTaskInserted((PayloadActivity.Payload)cookie);
			break;
		default:
			super.onInsertComplete(token, cookie, uri);
			break;
		}
	}

	@Override
	protected void onQueryComplete (int token, Object cookie, Cursor c)
	{
		try
		{
			// When the activity is already finishing, the result is discarded, and the finally
			// block still closes the cursor.
			if (activity.isFinishing())
			{
				activity.finish();
				return;
			}
			switch (token)
			{
			case 1:
				PayloadActivity.Payload payload = (PayloadActivity.Payload)cookie;
				if (c.moveToFirst())
				{
					payload.projectId = c.getLong(c.getColumnIndexOrThrow("project_id"));
					// only an active project gets its open sheet looked up
					if (0 == c.getInt(c.getColumnIndexOrThrow("pstatus")))
					{
						queryOpenSheet(payload, payload.projectId);
						// This break skips onProjectInactive; the open-sheet result arrives later
						// under token 2.
						break;
					}
					activity.onProjectInactive(payload);
				}
				else
				{
					activity.onAutomationNotFound(payload);
				}
				break;
			case 2:
				if (c.moveToFirst())
				{
					long task_id = c.getLong(c.getColumnIndexOrThrow("_id"));
					long tstart = c.getLong(c.getColumnIndexOrThrow("tstart"));
					activity.onOpenTaskFound((PayloadActivity.Payload)cookie, task_id, tstart);
				}
				else
				{
					activity.onNoOpenTask((PayloadActivity.Payload)cookie);
				}
				break;
			default:
				activity.finish();
				break;
			}
		}
		finally
		{
			c.close();
		}
	}

	public void queryProject (Object cookie, int type, String uuid)
	{
		startQuery(1, cookie, Automations.getContentUri(activity).build(), 
			new String[] { "project_id", "pstatus" }, 
			"type = "+type+" and uuid = ?", 
			new String[] { uuid }, null);
	}

	public void queryOpenSheet (Object cookie, long project_id)
	{
		startQuery(2, cookie, Tasks.getContentUri(activity, project_id).build(), 
			new String[] { "_id", "tstart" }, 
			"tend is null", 
			null, null);
	}
}
