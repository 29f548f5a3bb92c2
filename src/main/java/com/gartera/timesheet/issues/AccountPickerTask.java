/*
 * Opens authorized POST connections for background tasks, first asking the user to pick a Google
 * account if none is chosen yet. onPreExecute builds the account dialog on the UI thread, and
 * openConnection, running in the background, posts a ShowDialogRunnable and blocks on the
 * Exchanger until onClick hands over an account or onCancel hands over null. The token for that
 * account is cached and reused until invalidateAuthToken clears it, so a subclass can retry
 * without a second prompt.
 */
package com.gartera.timesheet.issues;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.gartera.android.util.DialogAsyncTask;
import com.gartera.timesheet.ResourceIds;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Exchanger;

public abstract class AccountPickerTask extends DialogAsyncTask implements DialogInterface.OnCancelListener,
	DialogInterface.OnClickListener {

	/**
	 * Cached OAuth token; null means the next openConnection fetches one.
	 */
	private String authToken;

	private Account account;
	/**
	 * Filled in onPreExecute; onClick indexes it with the chosen item position.
	 */
	private Account[] accounts;

	AlertDialog progressDialog2;
	/**
	 * Each side blocks until the other arrives: the background thread waits in openConnection, and
	 * the UI thread supplies an account or null.
	 */
	private Exchanger exchanger = new Exchanger();

	public AccountPickerTask(Activity context) {
		super(context, ResourceIds.dialog_saving, true);
	}

	protected HttpURLConnection openConnection(Uri uri, String charset)
			throws AuthenticatorException, IOException {
		try {
			if (null == authToken) {
				Activity activity = (Activity)getContext();
				if (null == account) {
					try {
						activity.runOnUiThread(new ShowDialogRunnable(this));
						// Waits until the user picks an item or cancels; a cancel delivers null,
						// so the method returns null below.
						account = (Account)exchanger.exchange(null);
					} finally {
						progressDialog2.dismiss();
					}
					if (null == account)
						return null;
				}

				// getResult blocks this background thread; passing the activity lets
				// AccountManager start any prompt it needs from it.
				Bundle bundle = AccountManager.get(activity)
						.getAuthToken(
								account,
								"oauth2:https://www.googleapis.com/auth/userinfo.email",
								null,
								activity,
								null,
								null)
						.getResult();
				authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
				if (null == authToken)
					throw new AuthenticatorException("Failed to get authToken");
			}

			HttpURLConnection urlConnection = (HttpURLConnection)new URL(uri.toString())
					.openConnection();
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setAllowUserInteraction(false);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			urlConnection.setRequestProperty("Authorization", "Bearer " + authToken);
			return urlConnection;
		} catch (OperationCanceledException ignore) {
		} catch (InterruptedException ignore) {
		}
		return null;
	}

	// Invalidates and forgets the cached auth token
	protected void invalidateAuthToken() {
		if (null != authToken) {
			AccountManager.get(getContext()).invalidateAuthToken(
					"com.google",
					authToken);
		}
		authToken = null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			exchanger.exchange(null);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Negative values come from the negative button, not the list; cancelling the dialog makes
		// onCancel release the waiting thread with null.
		if (0 <= which) {
			try {
				exchanger.exchange(accounts[which]);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} else {
			dialog.cancel();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (null != progressDialog2)
			progressDialog2.dismiss();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Context context = getContext();
		accounts = AccountManager.get(context).getAccountsByType("com.google");
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(ResourceIds.dialog_account_pick)
				.setNegativeButton(ResourceIds.dialog_cancel, this)
				.setOnCancelListener(this);

		// With no Google accounts the dialog shows only a message, so cancelling is the only exit
		// and openConnection returns null.
		final int noOfAccounts = accounts.length;
		if (0 < noOfAccounts) {
			CharSequence[] items = new CharSequence[noOfAccounts];
			for (int i = noOfAccounts; --i >= 0;) {
				items[i] = accounts[i].name;
			}
			builder.setItems(items, this);
		} else {
			builder.setMessage(ResourceIds.dialog_no_account_google);
		}
		progressDialog2 = builder.create();
	}

}
