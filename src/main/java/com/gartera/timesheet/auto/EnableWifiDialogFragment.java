/*
 * Asks the user to turn on Wi-Fi. The positive button opens the system Wi-Fi network picker, and
 * the negative button cancels the dialog.
 */
package com.gartera.timesheet.auto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gartera.timesheet.ResourceIds;

public final class EnableWifiDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	@Override
	public void onClick (DialogInterface dialog, int which)
	{
		// One listener serves both buttons, which are told apart by which.
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		}
	}

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
			.setIcon(Build.VERSION.SDK_INT < 11 ? android.R.drawable.ic_dialog_alert : 0)
			.setTitle(ResourceIds.dialog_enable_wifi)
			.setMessage(ResourceIds.dialog_no_networks)
			.setPositiveButton(ResourceIds.dialog_ok, this)
			.setNegativeButton(ResourceIds.dialog_cancel, this)
			.create();
	}
}
