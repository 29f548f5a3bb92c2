/*
 * Shows an HTML notice once per installed version code. createIfUpdated compares the package's
 * version code with "launchVersion" in the "main" preferences and shows the dialog when they
 * differ. Pressing the positive button stores the current code, so the notice stays hidden until
 * the version changes again. The content loads into a WebView with network loads and caching
 * turned off.
 */
package com.gartera.timesheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gartera.android.util.DialogFragments;

public class LaunchNoticeDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Returns 0 when the package lookup fails. Since the stored default is -1, the notice is still
	 * shown in that case.
	 */
	private static int getVersionCode (Context context) {
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * Returns null when nothing is shown; MainActivity relies on that to decide whether to offer
	 * the rating prompt instead.
	 */
	public static LaunchNoticeDialog createIfUpdated (FragmentActivity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("main", Context.MODE_PRIVATE);
		int launchVersion = prefs.getInt("launchVersion", -1);
		int versionCode = getVersionCode(activity);
		if (versionCode != launchVersion) {
			return (LaunchNoticeDialog)DialogFragments.showDialogFragment(activity, LaunchNoticeDialog.class, null);
		}
		return null;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		// Only the positive button records the version. Any other way of closing the dialog leaves
		// the stored value alone, so the notice appears again on the next check.
		switch (which) {
			case Dialog.BUTTON_POSITIVE: {
				Context context = getActivity();
				// getActivity() is null once the fragment is detached, and then nothing is
				// recorded.
				if (null != context) {
					SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
					int versionCode = getVersionCode(context);
					prefs.edit().putInt("launchVersion", versionCode).commit();
				}
				break;
			}
		}
	}

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		
        WebView web = new WebView(activity);		
        web.setId(ViewIds.web);
        web.setBackgroundColor(Color.WHITE);
        web.setWebViewClient(new SchemeWebViewClient());
        
        WebSettings settings = web.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Only local content can load: network fetches are blocked, and the cache is bypassed.
        settings.setBlockNetworkLoads(true);
        settings.setGeolocationEnabled(false);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setDefaultFontSize(14);
		
		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setPositiveButton(ResourceIds.dialog_ok, this)
			.create();
		// Zero spacing lets the web view fill the dialog's content area.
		dialog.setView(web, 0, 0, 0, 0);
		// The URL to load is itself a string resource, not fixed in code.
		web.loadUrl(getString(ResourceIds.assets_launch_html));
		return dialog;
	}
}
