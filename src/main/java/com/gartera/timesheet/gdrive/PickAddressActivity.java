package com.gartera.timesheet.gdrive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Answers PICK_ADDRESS (category SERVICEABLE) with a Google Drive address: the user picks a Google
 * account, the result is the intent of the UploadService that sends a stream to that account's Drive.
 * Enabled on API 14+.
 */
public class PickAddressActivity extends Activity {
	private static final int REQUEST_ACCOUNT = 1;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation: after recreation the chooser is already showing and its result
		// still arrives.
		if (null == savedInstanceState)
			startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" },
					false, null, null, null, null), REQUEST_ACCOUNT);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode && null != data) {
			Uri address = new Uri.Builder().scheme("gdrive")
				.authority(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME))
				.build();
			setResult(RESULT_OK, new Intent(this, UploadService.class).setData(address));
		}
		// Finishes also on cancel, which leaves the default canceled result.
		finish();
	}
}
