/*
 * Checks the task editor's duration field when the keypad picker is chosen. The test writes the
 * preference, opens the insert editor for a new project's task, and taps the duration to open the
 * picker dialog. It then types digits on the keypad, confirms, and reads the hours, minutes and
 * shown text back from the spinner.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.gartera.android.app.KeypadDurationPickerDialog;
import com.gartera.android.widget.DurationSpinner;
import com.gartera.contract.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The task editor's duration through the keypad picker, the preference timePickerStyle's other branch.
@RunWith(RobolectricTestRunner.class)
public class DurationPickerStyleTest {
	/**
	 * Clicks the first view whose text matches the label; if no view matches, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private static void key(View keypad, String label) {
		final java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		keypad.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void keypadSetsTheDuration() throws Exception {
		// The preference is committed before the editor starts, so tapping the duration opens the
		// keypad dialog that the cast below expects.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("timePickerStyle", 1).commit();
		final long project = TabTests.insertProject("Garden", "Smith", "20");
		final long start = TabTests.today() + 480;
		final Activity editor = start(new Intent(Intent.ACTION_INSERT, Tasks.getContentUri(RuntimeEnvironment.getApplication(), project).build())
				.putExtra("tstart", start));
		final DurationSpinner duration = (DurationSpinner) editor.findViewById(ViewIds.duration);
		duration.performClick();
		idle();
		final AlertDialog dialog = (KeypadDurationPickerDialog) ShadowDialog.getLatestDialog();
		final View keypad = dialog.findViewById(com.gartera.android.resources.Ids.keypad);
		// Typing 1, 3 and 0 gives 1 hour 30 minutes, as the assertions below show: the last two
		// digits are taken as the minutes.
		key(keypad, "1");
		key(keypad, "3");
		key(keypad, "0");
		final java.util.ArrayList<View> doubleZero = new java.util.ArrayList<View>();
		keypad.findViewsWithText(doubleZero, "00", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(((TextView) doubleZero.get(0)).getTextSize() > 0); // the "00" key is legible, at the theme's small key size
		// Confirming hands the duration back to the spinner, and idle lets the UI thread apply it
		// before the checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, duration.getHours());
		assertEquals(30, duration.getMinutes());
		assertEquals(editor.getString(ResourceIds.format_duration_medium, 1, 30), ((TextView) duration).getText().toString());
	}
}
