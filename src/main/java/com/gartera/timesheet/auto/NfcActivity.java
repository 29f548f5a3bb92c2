/*
 * Reads an automation payload from the NDEF messages in an NFC intent. An analytics event is
 * logged, then each message is tried in turn and the first payload that decodes is returned.
 * Decoding is done by the inherited decodePayload, fed with the first record's bytes and a Payload
 * built with 3, and the result is null when there are no messages or none decodes.
 */
package com.gartera.timesheet.auto;

import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class NfcActivity extends PayloadActivity {
	private static final String TAG = "NfcActivity";

	private Payload readPayload (NdefMessage msg) {
		Payload result = null;
		try {
			// Only the first record of each message is read.
			final byte[] binary = msg.getRecords()[0].getPayload();
			result = decodePayload(
					new Payload(3),
					new ByteArrayInputStream(binary));
		} catch (IOException e) {
			Toast.makeText(this, ResourceIds.toast_nfctag_read_failure,
					Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Failed to read message", e);
		}
		return result;
	}

	@Override
	protected Payload extractPayload (Intent intent) {
		TimesheetApplication.getTracker().send(MapBuilder.createEvent(
				"interaction", "nfc_scan", null, null)
				.build());
		final Parcelable[] messages = intent.getParcelableArrayExtra(
				NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (null!=messages)
			for (int i=0; i<messages.length; ++i) {
				final Payload result = readPayload(
						(NdefMessage) messages[i]);
				if (null!=result)
					return result;
			}
		return null;
	}
}
