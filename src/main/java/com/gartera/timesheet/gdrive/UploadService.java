/*
 * Uploads a stream to Google Drive for the account named in the address, and reports progress
 * through notifications that share the address as their tag. onHandleIntent shows an ongoing
 * notification, gets an OAuth token, and runs one multipart upload. The ongoing notification is
 * then replaced by a done, failed or auth-failed one, and the caller gets RESULT_OK only for a 2xx
 * status. displayName gives the uploaded file's name, and upload() sends the request.
 */
package com.gartera.timesheet.gdrive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;

import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.NotifyingIntentService;
import com.gartera.timesheet.R;
import com.gartera.timesheet.ResourceIds;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the stream it is given (EXTRA_STREAM), under the stream's display name, to the Google Drive of
 * the account its address names, gdrive://&lt;account&gt; (PickAddressActivity's answer), with that
 * account's OAuth token; the daily backup alarm starts it. Drive is found at preference "driveUrl", else string gdrive_url.
 */
public class UploadService extends NotifyingIntentService {
	static final String SCOPE = "oauth2:https://www.googleapis.com/auth/drive.file";
	/**
	 * Separates the parts of the multipart body and is named in the Content-Type header.
	 */
	private static final String BOUNDARY = "timesheet-upload-boundary";

	public UploadService () {
		super("UploadService");
	}

	@Override
	protected void onHandleIntent (Intent intent) {
		final Uri address = intent.getData(), stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		final String tag = address.toString(), name = displayName(stream);
		final CharSequence message = name + " \u2192 " + address.getAuthority();
		final PendingIntent contentIntent = getContentIntent(intent);
		// Tag and id 1 are the same in every later notification, so each one replaces this ongoing
		// one.
		showOngoingNotification(tag, 1, DrawableResources.ic_av_upload, ResourceIds.notify_upload_sendto_ongoing, message, contentIntent);
		final AccountManager accounts = AccountManager.get(this);
		int result = Activity.RESULT_CANCELED;
		try {
			// With notifyAuthFailure true, AccountManager may post its own prompt and return null
			// when the user has to grant access.
			final String token = accounts.blockingGetAuthToken(new Account(address.getAuthority(), "com.google"), SCOPE, true);
			// A missing token is handled like a 401 response.
			final int status = null == token ? HttpURLConnection.HTTP_UNAUTHORIZED
				: upload(token, name, stream);
			if (HttpURLConnection.HTTP_UNAUTHORIZED == status) {
				// Invalidating the rejected token makes the next run fetch a fresh one.
				if (null != token)
					accounts.invalidateAuthToken("com.google", token);
				showAlertNotification(tag, 1, DrawableResources.ic_av_upload, ResourceIds.notify_upload_sendto_fail_auth, message, contentIntent);
			} else if (status / 100 != 2) {
				showAlertNotification(tag, 1, DrawableResources.ic_av_upload, ResourceIds.notify_upload_sendto_fail, message + ": HTTP " + status, contentIntent);
			} else {
				showDismissibleNotification(tag, 1, DrawableResources.ic_av_upload, ResourceIds.notify_upload_sendto_done, message, contentIntent);
				result = Activity.RESULT_OK;
			}
		} catch (Exception e) {
			showAlertNotification(tag, 1, DrawableResources.ic_av_upload, ResourceIds.notify_upload_sendto_fail, message + ": " + e.getMessage(), contentIntent);
		}
		// Sent on every path, with RESULT_CANCELED unless the upload succeeded.
		sendResult(intent, result, null);
	}

	private String displayName (Uri stream) {
		final Cursor cursor = getContentResolver().query(stream, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		try {
			// Falls back to the URI's last path segment when the provider gives no cursor or no
			// row.
			return null != cursor && cursor.moveToFirst() ? cursor.getString(0) : stream.getLastPathSegment();
		} finally {
			if (null != cursor)
				cursor.close();
		}
	}

	/** One multipart upload (the file's name, then its bytes); returns the HTTP status. */
	private int upload (String token, String name, Uri stream) throws IOException {
		final String base = PreferenceManager.getDefaultSharedPreferences(this).getString("driveUrl", getString(R.string.gdrive_url));
		final HttpURLConnection connection = (HttpURLConnection)new URL(base + "/upload/drive/v3/files?uploadType=multipart").openConnection();
		try {
			connection.setDoOutput(true);
			// Chunk length 0 selects the default chunk size, so the body is streamed rather than
			// buffered to find its length.
			connection.setChunkedStreamingMode(0);
			connection.setRequestProperty("Authorization", "Bearer " + token);
			connection.setRequestProperty("Content-Type", "multipart/related; boundary=" + BOUNDARY);
			final OutputStream out = connection.getOutputStream();
			// Backslashes are doubled before quotes are escaped, so a"b becomes a\"b in the JSON
			// name and the added backslash is not doubled again.
			out.write(("--" + BOUNDARY + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n{\"name\": \""
					+ name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}\r\n--" + BOUNDARY
					+ "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			final InputStream in = getContentResolver().openInputStream(stream);
			try {
				final byte[] buffer = new byte[8192];
				// read() returns -1 at the end, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
			} finally {
				in.close();
			}
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			// The body must be complete before getResponseCode sends it and waits for the reply.
			out.close();
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}
}
