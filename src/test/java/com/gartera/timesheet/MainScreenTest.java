package com.gartera.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** J1: the launcher starts on the Projects tab, with the four tabs and the main menu. */
	@Test
	public void startsOnProjectsTab () throws Exception {
		Activity main = Launcher.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		ViewPager pager = (ViewPager)main.findViewById(ViewIds.pager);
		assertEquals("Projects", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		String screen = Launcher.describe(main);
		assertTrue(screen, screen.contains("Tabs: Overview [Projects] History Files"));
		assertTrue(screen, screen.contains("Menu: | Report | Track milage | Voice command | Import phone call"
				+ " | Import calendar event | Settings | Report an issue | Help"));
	}
}
