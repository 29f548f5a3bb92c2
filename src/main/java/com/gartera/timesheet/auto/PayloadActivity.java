/*
 * Turns a scanned automation payload into a task change. A subclass pulls a Payload from the
 * launching intent, and onCreate asks PayloadQueryHandler for the project behind its type and
 * uuid. The callbacks then end the open task, begin a new one, or show a toast and finish when the
 * automation is missing or its project is closed. Task times are whole minutes, converted to and
 * from milliseconds around the rounding helpers.
 */
package com.gartera.timesheet.auto;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.gartera.contract.Tasks;
import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimeUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Starts or ends the task of the project whose automation (QR code or NFC tag) was scanned: the payload
 * names the automation by its type and uuid.
 */
public abstract class PayloadActivity extends Activity {

	/**
	 * type is fixed at creation; projectId and uuid are filled in afterwards.
	 */
	public static class Payload {
		public final int type;
		public long projectId;
		public String uuid;

		public Payload (int type) {
			this.type = type;
		}
	}

	private PayloadQueryHandler queryHandler;

	protected abstract Payload extractPayload (Intent intent);

	/** Reads the payload's uuid, as writePayload wrote it. */
	protected Payload decodePayload (Payload payload, InputStream in) throws IOException {
		final DataInputStream data = new DataInputStream(in);
		// Two big-endian longs, most significant first, in the order writePayload uses, so the 16
		// bytes give back the original uuid.
		payload.uuid = new UUID(data.readLong(), data.readLong()).toString();
		return payload;
	}

	/** Writes the uuid of an automation as its QR code or NFC tag carries it. */
	static void writePayload (String uuid, OutputStream out) throws IOException {
		// Text that is not a uuid throws IllegalArgumentException; the editor's validate checks
		// the uuid before any save.
		final UUID value = UUID.fromString(uuid);
		final DataOutputStream data = new DataOutputStream(out);
		data.writeLong(value.getMostSignificantBits());
		data.writeLong(value.getLeastSignificantBits());
		data.flush();
	}

	private void showToast (int messageResId) {
		Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
	}

	void onTaskInserted (Payload payload) {
		showToast(ResourceIds.toast_task_saved);
		finish();
	}

	void onProjectInactive (Payload payload) {
		showToast(ResourceIds.toast_project_closed);
		finish();
	}

	void onAutomationNotFound (Payload payload) {
		showToast(ResourceIds.toast_project_not_found);
		finish();
	}

	/** Ends the open task at the current time, rounded as the preferences say. */
	void onOpenTaskFound (Payload payload, long taskId, long tstart) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// tstart is in minutes, so multiplying by 60000 gives milliseconds; for example tstart
		// 1000 becomes 60,000,000 ms, and the rounded end is divided back to minutes.
		final long tend = Preferences.roundTimeInRange(preferences, TimeUtils.currentMillis(false), tstart * 60000) / 60000;
		// No update is sent unless the rounded end is after the start; the toast and finish below
		// run either way.
		if (tstart < tend) {
			final ContentValues values = new ContentValues();
			values.put("tend", Long.valueOf(tend));
			final Uri uri = Preferences.buildExportUri(preferences, Tasks.getContentUri(this, payload.projectId).build());
			queryHandler.startUpdate(2, payload, ContentUris.withAppendedId(uri, taskId), values, null, null);
		}
		showToast(ResourceIds.toast_task_saved);
		finish();
	}

	/** Begins a task now, rounded as the preferences say. */
	void onNoOpenTask (Payload payload) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final ContentValues values = new ContentValues();
		values.put("tstart", Long.valueOf(Preferences.floorTime(preferences, TimeUtils.currentMillis(true)) / 60000));
		values.put("summary", getString(ResourceIds.format_automation_summary,
				getResources().getStringArray(ArrayResources.automation_types)[payload.type]));
		queryHandler.startInsert(1, payload, Tasks.getContentUri(this, payload.projectId).build(), values);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queryHandler = new PayloadQueryHandler(this, getContentResolver());
		final Payload payload = extractPayload(getIntent());
		// Without a payload there is nothing to look up, so the activity closes at once.
		if (null == payload)
			finish();
		else
			queryHandler.queryProject(payload, payload.type, payload.uuid);
	}
}
