/*
 * Decodes an automation payload from a scanned QR link. After an analytics event is logged, the
 * fixed URL prefix is cut off and the rest is read as URL-safe Base64 without padding. That text
 * is streamed into the inherited decodePayload with a Payload built with 2.
 */
package com.gartera.timesheet.auto;

import android.content.Intent;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class QrCodeActivity extends PayloadActivity {
	private static final String TAG = "QrCodeActivity";

	@Override
	protected Payload extractPayload (Intent intent) {
		Payload result = null;
		TimesheetApplication.getTracker().send(MapBuilder.createEvent(
				"interaction", "qr_scan", null, null)
				.build());
		try {
			String uriStr = intent.getDataString();
			// Removes as many characters as the prefix has; the prefix text itself is not
			// compared.
			uriStr = uriStr.substring("http://apps.example/timesheet/qr1/".length());
			final byte[] binary = uriStr.getBytes("US-ASCII");
			result = decodePayload(
					new Payload(2),
					new Base64InputStream(
							new ByteArrayInputStream(binary),
							Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
		} catch (IOException e) {
			Toast.makeText(this, ResourceIds.toast_qrcode_read_failure,
					Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Failed to read uri", e);
		}
		return result;
	}
}
