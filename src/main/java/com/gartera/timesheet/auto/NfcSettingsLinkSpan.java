/*
 * Clickable text span that opens the NFC settings screen for the edit fragment, falling back to
 * NFC sharing, then wireless, then general settings whenever no activity handles an action. Every
 * attempt uses request code 4, so the fragment gets the same result code whichever screen opened.
 */
package com.gartera.timesheet.auto;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.text.style.ClickableSpan;
import android.view.View;

class NfcSettingsLinkSpan extends ClickableSpan {
	final AutomationEditFragment fragment;

	NfcSettingsLinkSpan (AutomationEditFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		try {
			fragment.startActivityForResult(
					new Intent(Settings.ACTION_NFC_SETTINGS),
					4);
		} catch (ActivityNotFoundException e) {
			try {
				fragment.startActivityForResult(
						new Intent("android.settings.NFCSHARING_SETTINGS"),
						4);
			} catch (ActivityNotFoundException e2) {
				try {
					fragment.startActivityForResult(
							new Intent(Settings.ACTION_WIRELESS_SETTINGS),
							4);
				} catch (ActivityNotFoundException e3) {
					fragment.startActivityForResult(
							new Intent(Settings.ACTION_SETTINGS),
							4);
				}
			}
		}
	}
}
