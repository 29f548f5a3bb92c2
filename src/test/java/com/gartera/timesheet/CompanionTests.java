/*
 * Puts the companion app onto the Robolectric device: install registers a package named by
 * ResourceIds.extension_pkg, then binds three provider classes to authorities read from string
 * resources, and at rewrites a URI so that a query reaches one of those providers.
 */
package com.gartera.timesheet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.gartera.android.util.UriUtils;
import com.gartera.timesheet.extension.CalendarProvider;
import com.gartera.timesheet.extension.CallLogProvider;
import com.gartera.timesheet.extension.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A device with the companion app: its package installed, the stand-ins of its providers at its three authorities. */
final class CompanionTests {
	/**
	 * The version code is stored as given, so a test can install the companion at whatever version
	 * it needs to check.
	 */
	static void install(int versionCode) {
		final Context context = RuntimeEnvironment.getApplication();
		final PackageInfo extension = new PackageInfo();
		extension.packageName = context.getString(ResourceIds.extension_pkg);
		extension.versionCode = versionCode;
		shadowOf(context.getPackageManager()).installPackage(extension);
		Robolectric.setupContentProvider(CallLogProvider.class, context.getString(ResourceIds.authority_call_log));
		Robolectric.setupContentProvider(CalendarProvider.class, context.getString(ResourceIds.authority_calendar));
		Robolectric.setupContentProvider(ContactsProvider.class, context.getString(ResourceIds.authority_contacts));
	}

	/** The platform's URI (CallLog.Calls.CONTENT_URI, ...) at the companion's authority. */
	static Uri at(Uri uri, int authority) {
		// authority is a string resource id, resolved against the application context just as
		// install resolves it.
		return UriUtils.withAuthorityResource(RuntimeEnvironment.getApplication(), uri, authority).build();
	}
}
