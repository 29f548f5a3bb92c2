/*
 * Starts the app from its launcher entry, checks what the main screen shows, then picks main menu
 * items and checks the intent each one starts. The import-call item starts nothing until a package
 * with the extension's name is installed in the shadow package manager, after which it opens the
 * call import activity.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static Activity startMain () throws Exception {
		return Launcher.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** J1: the launcher starts on the Projects tab, with the four tabs and the main menu. */
	@Test
	public void startsOnProjectsTab () throws Exception {
		Activity main = startMain();
		ViewPager pager = (ViewPager)main.findViewById(ViewIds.pager);
		assertEquals("Projects", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		String screen = Launcher.describe(main);
		// The expected text follows Launcher.describe's format: brackets mark the current tab, and
		// ' | ' separates visible menu items.
		assertTrue(screen, screen.contains("Tabs: Overview [Projects] History Files"));
		assertTrue(screen, screen.contains("Menu: | Report | Track milage | Voice command | Import phone call"
				+ " | Import calendar event | Settings | Report an issue | Help"));
	}

	/** The main menu starts its jobs; the extension's jobs pass its gate only once it is installed. */
	@Test
	public void menuStartsItsJobs () throws Exception {
		Activity main = startMain();
		Menu menu = new MenuBuilder(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// getNextStartedActivity takes intents off the shadow's queue one at a time, so each check
		// sees only the intent of the item just picked.
		ShadowActivity shadow = shadowOf(main);

		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(ViewIds.help));
		assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(ViewIds.settings));
		assertEquals("com.gartera.timesheet.intent.action.SETTINGS", shadow.getNextStartedActivity().getAction());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(ViewIds.report));
		Intent report = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_RUN, report.getAction());
		assertTrue(report.getBooleanExtra("clientChoice", false));

		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(ViewIds.import_call));
		// Without the extension installed, this item starts no activity.
		assertNull(shadow.getNextStartedActivity());
		PackageInfo extension = new PackageInfo();
		extension.packageName = main.getString(ResourceIds.extension_pkg);
		// The package name comes from the app's extension_pkg resource, and the version code is
		// set to 1.
		extension.versionCode = 1;
		shadowOf(main.getPackageManager()).installPackage(extension);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(ViewIds.import_call));
		assertEquals("com.gartera.timesheet.phone.CallImportActivity", shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
