/*
 * Tests the features reached through the companion app: the install gate, call log import,
 * calendar import and export, and contacts. Except for the gate test, each one calls install(1)
 * first and inserts rows into providers addressed with at() and an authority resource. The imports
 * end in a task editor started with ACTION_INSERT on the projects URI with "?" and "tasks"
 * appended, so the project is still to be picked. Provider rows hold milliseconds in the system
 * zone, while tasks hold wall-clock minutes; millis and minutes convert one LocalDateTime both
 * ways for the assertions.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.CompanionTests.*;
import static com.gartera.timesheet.TabTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.internal.view.menu.MenuBuilder;
import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.android.widget.cal.DayEvent;
import com.gartera.android.widget.cal.DayView;
import com.gartera.contract.Projects;
import com.gartera.contract.Tasks;
import com.gartera.timesheet.calendar.EventImportActivity;
import com.gartera.timesheet.phone.CallImportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/** Jobs through the companion app: its install gate, call log import, calendar import and export, contacts. */
@RunWith(RobolectricTestRunner.class)
public class CompanionTest {
	private final ContentResolver resolver = context().getContentResolver();

	/** The main menu's item: the intent of the activity it starts, or null. */
	private static Intent fromMenu(Activity main, int itemId) {
		final Menu menu = new MenuBuilder(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
		ListsTestSupport.idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private static long millis(LocalDateTime local) {
		// Call log and calendar rows hold epoch milliseconds, so the local time is placed in the
		// system zone first.
		return local.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** A local time as tasks store it: minutes of the wall clock since the epoch. */
	private static long minutes(LocalDateTime local) {
		// Reading the local time as UTC keeps the wall clock whatever the zone; a wall time ten
		// minutes after midnight at the epoch gives 10.
		return local.toEpochSecond(ZoneOffset.UTC) / 60;
	}

	/**
	 * Each row is its columns joined with "|" in the order given; a null column appears as "null",
	 * since StringBuilder appends null that way.
	 */
	private List<String> table(Uri uri, String columns, String order) {
		final List<String> rows = new ArrayList<String>();
		final Cursor c = resolver.query(uri, columns.split(","), null, null, order);
		while (c.moveToNext()) {
			final StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				row.append(i > 0 ? "|" : "").append(c.getString(i));
			rows.add(row.toString());
		}
		// The cursor is closed by hand and stays open if a read throws.
		c.close();
		return rows;
	}

	/** Picks the project of a task editor for "?" and saves it. */
	private static void pickProjectAndSave(Activity editor, long project) throws Exception {
		final TextView title = (TextView) editor.findViewById(ViewIds.project);
		// The text before picking is kept so the wait below can tell when the picked project's
		// title replaces it.
		final String none = title.getText().toString();
		title.performClick();
		// The picker is started for result and is also started for real, so the project comes from
		// its own list.
		final Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		final Activity picker = ListsTestSupport.start(new Intent(pick));
		final ListFragment projects = (ListFragment) ((SingleFragmentActivity) picker).getFragment();
		// Waits for more than one row, since row 1 is clicked.
		waitFor(() -> null != projects.getListAdapter() && projects.getListAdapter().getCount() > 1);
		projects.onListItemClick(projects.getListView(), null, 1, project);
		// The picker's own result intent is forwarded to the editor.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		waitFor(() -> !none.equals(title.getText().toString()));
		save(editor);
	}

	private static void save(Activity editor) throws Exception {
		// Save counts as done only once the editor finishes.
		shadowOf(editor).clickMenuItem(ViewIds.save);
		waitFor(() -> editor.isFinishing());
	}

	static void tap(View view, float x, float y) {
		// A down and an up at the same point, 50 ms apart on the uptime clock.
		final long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Job 1: without the companion app, "Import call" and "Import event" offer to install it and open nothing; their shortcuts only say so. */
	@Test
	public void withoutTheCompanionTheImportsOfferToInstallIt() throws Exception {
		final Activity main = startTab("projects");
		// Each pair is a menu item and the message its install dialog must show.
		final int[][] items = { { ViewIds.import_call, ResourceIds.dialog_extension_call_log },
			{ ViewIds.import_event, ResourceIds.dialog_extension_calendar_import } };
		// Each item starts nothing and shows a dialog with the install title and its own message.
		// The positive button then starts exactly one ACTION_VIEW intent and no other activity.
		for (int[] item : items) {
			assertNull(fromMenu(main, item[0]));
			final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(main.getString(ResourceIds.dialog_extension_install), shadowOf(dialog).getTitle().toString());
			assertEquals(main.getString(item[1]), shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ListsTestSupport.idle();
			final Intent market = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=com.gartera.timesheet.extension", market.getDataString());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		// The import shortcuts finish at once, with only the extension-required toast.
		for (Class<?> shortcut : new Class<?>[] { CallImportActivity.class, EventImportActivity.class }) {
			assertTrue(Launcher.start(new Intent(context(), shortcut)).isFinishing());
			assertEquals(context().getString(ResourceIds.toast_extension_required), ShadowToast.getTextOfLatestToast());
		}
	}

	/** Job 2: the calls list, newest first, without missed calls; a tapped call opens the task editor with its times and summary; saving creates the task. */
	@Test
	public void callLogImportCreatesATaskFromACall() throws Exception {
		install(1);
		final long project = insertProject("Garden", "Smith", "10");
		// The call log URI under the companion's call log authority.
		final Uri calls = at(CallLog.Calls.CONTENT_URI, ResourceIds.authority_call_log);
		final LocalDateTime nine = LocalDate.of(2026, 12, 7).atTime(9, 0);
		// Three calls: Ann incoming at 09:00 for 1800 s, a number with no name outgoing at 14:00
		// for 900 s, and Bob missed at 15:00.
		insert(calls.buildUpon(), "name", "Ann", "number", "555-0100", "date", millis(nine), "duration", 1800, "type", CallLog.Calls.INCOMING_TYPE);
		insert(calls.buildUpon(), "number", "555-0199", "date", millis(nine.plusHours(5)), "duration", 900, "type", CallLog.Calls.OUTGOING_TYPE);
		insert(calls.buildUpon(), "name", "Bob", "number", "555-0111", "date", millis(nine.plusHours(6)), "duration", 0, "type", CallLog.Calls.MISSED_TYPE);

		final Activity importer = Launcher.start(fromMenu(startTab("projects"), ViewIds.import_call));
		final ListFragment list = (ListFragment) ((SingleFragmentActivity) importer).getFragment();
		// The missed call is left out, so the list holds two rows.
		waitFor(() -> null != list.getListAdapter() && list.getListAdapter().getCount() == 2);
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 2; i++)
			rows.add(((StandardListItem) list.getListAdapter().getView(i, null, list.getListView())).getText1().getText().toString());
		// Newest first, and a call without a name shows its number.
		assertEquals(List.of("555-0199", "Ann"), rows);

		// Row 1 is Ann's call. Its 1800 s duration gives tstart 09:00 and tend 09:30, and its
		// summary names her.
		list.onListItemClick(list.getListView(), null, 1, list.getListAdapter().getItemId(1));
		final Intent insert = shadowOf(importer).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(Projects.getContentUri(context()).appendPath("?").appendPath("tasks").build(), insert.getData());
		assertEquals(minutes(nine), insert.getLongExtra("tstart", 0));
		assertEquals(minutes(nine.plusMinutes(30)), insert.getLongExtra("tend", 0));
		assertEquals("Call with Ann", insert.getStringExtra("summary"));
		// The editor's "?" project is filled by picking and then saved.
		pickProjectAndSave(ListsTestSupport.start(insert), project);
		assertEquals(List.of(minutes(nine) + "|" + minutes(nine.plusMinutes(30)) + "|Call with Ann"),
			table(Tasks.getContentUri(context(), project).build(), "tstart,tend,summary", null));
	}
	/**
	 * Inserts a calendar with a display name and color and returns its id.
	 */
	private long calendar(String name, int color) {
		return insert(at(CalendarContract.Calendars.CONTENT_URI, ResourceIds.authority_calendar).buildUpon(),
			"calendar_displayName", name, "calendar_color", color);
	}

	/** Clicks the row of a dialog's or screen's list that shows the text. */
	private static void click(ListView list, String text) throws Exception {
		// Dialog lists built from menus hold MenuItems and are matched by title; other rows are
		// matched by their view's text. Every matching row is clicked, not only the first.
		waitFor(() -> list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++)
			if (text.equals(list.getItemAtPosition(i) instanceof MenuItem ? ((MenuItem) list.getItemAtPosition(i)).getTitle().toString()
					: ((TextView) list.getAdapter().getView(i, null, list)).getText().toString()))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
		ListsTestSupport.idle();
	}

	/** Job 3: the week of events from the calendars chosen; a tapped event becomes a new task with its times and title. */
	@Test
	public void calendarImportCreatesATaskFromAnEvent() throws Exception {
		install(1);
		// today() divided by the 1440 minutes of a day gives the epoch day.
		final LocalDate today = LocalDate.ofEpochDay(today() / 1440);
		final long work = calendar("Work", 0x3366cc), home = calendar("Home", 0);
		final Uri events = at(CalendarContract.Events.CONTENT_URI, ResourceIds.authority_calendar);
		// Planning is on Work and Dentist is on Home, both today; a third Work event lies 30 days
		// ahead.
		insert(events.buildUpon(), "calendar_id", work, "title", "Planning", "dtstart", millis(today.atTime(10, 0)), "dtend", millis(today.atTime(11, 30)));
		insert(events.buildUpon(), "calendar_id", home, "title", "Dentist", "dtstart", millis(today.atTime(14, 0)), "dtend", millis(today.atTime(15, 0)));
		insert(events.buildUpon(), "calendar_id", work, "title", "Next month", "dtstart", millis(today.plusDays(30).atTime(9, 0)), "dtend", millis(today.plusDays(30).atTime(10, 0)));

		final Activity importer = Launcher.start(fromMenu(startTab("projects"), ViewIds.import_event));
		// no calendar chosen yet: the chooser asks which to show
		final AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only Work is chosen. Dentist's calendar is therefore not shown, and the event 30 days
		// ahead is outside the week, leaving one event.
		click(chooser.getListView(), "Work");
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListsTestSupport.idle();
		final ViewSwitcher switcher = (ViewSwitcher) importer.findViewById(ViewIds.switcher);
		final DayView week = (DayView) switcher.getCurrentView();
		waitFor(() -> null != week.getEvents() && week.getEvents().size() == 1);
		final DayEvent planning = (DayEvent) week.getEvents().get(0);
		// The event's day is the epoch day plus Time's Julian day of the epoch, and its start
		// minute 600 is 10:00.
		assertEquals(today.toEpochDay() + Time.EPOCH_JULIAN_DAY, planning.julianDay);
		assertEquals(10 * 60, planning.startMinute);

		// Layout and drawing give the events their coordinates; the tap lands 2 px inside
		// Planning's top left.
		week.layout(0, 0, 700, 3000);
		week.draw(new Canvas(Bitmap.createBitmap(700, 3000, Bitmap.Config.ARGB_8888)));
		tap(week, planning.left + 2, planning.top + 2);
		final Intent insert = shadowOf(importer).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(Projects.getContentUri(context()).appendPath("?").appendPath("tasks").build(), insert.getData());
		// 10:00 to 11:30 arrive as wall-clock minutes for tstart and tend.
		assertEquals(minutes(today.atTime(10, 0)), insert.getLongExtra("tstart", 0));
		assertEquals(minutes(today.atTime(11, 30)), insert.getLongExtra("tend", 0));
		assertEquals("Planning", insert.getStringExtra("summary"));
	}

	/** Job 4: a calendar chosen in settings receives the tasks saved with an end, until it is tapped off; the History tab exports one task to a calendar picked. */
	@Test
	public void calendarExportFromSettingsAndFromHistory() throws Exception {
		install(1);
		final LocalDate today = LocalDate.ofEpochDay(today() / 1440);
		final long work = calendar("Work", 0x3366cc), home = calendar("Home", 0);
		final long project = insertProject("Garden", "Smith", "10");
		final String garden = TimesheetFormats.formatProject(context(), "Garden", "Smith").toString();
		// Settings are opened by their action within this package, and the export list by the
		// calendarExport preference's intent.
		final Activity settings = Launcher.start(new Intent("com.gartera.timesheet.intent.action.SETTINGS").setPackage(context().getPackageName()));
		final Activity export = Launcher.start(((PreferenceActivity) settings).findPreference("calendarExport").getIntent());
		// The calendar list is the first child of the content view.
		final ListView calendars = (ListView) ((ViewGroup) export.findViewById(android.R.id.content)).getChildAt(0);
		// Tapping Work turns export on for it.
		click(calendars, "Work");
		final Uri events = at(CalendarContract.Events.CONTENT_URI, ResourceIds.authority_calendar);
		final Intent save = new Intent(Intent.ACTION_INSERT, Tasks.getContentUri(context(), project).build());
		// Saving a task from 08:00 to 09:00 gives one Work event with the same times in
		// milliseconds, titled with the formatted project.
		save(ListsTestSupport.start(new Intent(save).putExtra("tstart", minutes(today.atTime(8, 0))).putExtra("tend", minutes(today.atTime(9, 0)))));
		waitFor(() -> table(events, "_id", null).size() == 1);
		assertEquals(List.of(work + "|" + millis(today.atTime(8, 0)) + "|" + millis(today.atTime(9, 0)) + "|" + garden),
			table(events, "calendar_id,dtstart,dtend,title", null));
		// Tapping Work again turns export off, so the 09:00 to 10:00 task is saved and the event
		// count stays at one.
		click(calendars, "Work");
		save(ListsTestSupport.start(new Intent(save).putExtra("tstart", minutes(today.atTime(9, 0))).putExtra("tend", minutes(today.atTime(10, 0)))));
		waitFor(() -> table(Tasks.getContentUri(context(), project).build(), "_id", null).size() == 2);
		assertEquals(1, table(events, "_id", null).size());

		// The History tab's week shows both tasks; the second, from 09:00 to 10:00, is tapped 2 px
		// above its bottom edge.
		final ViewSwitcher switcher = (ViewSwitcher) startTab("calendar").findViewById(ViewIds.switcher);
		final HistoryDayView week = (HistoryDayView) switcher.getCurrentView();
		waitFor(() -> null != week.getEvents() && week.getEvents().size() == 2);
		week.layout(0, 0, 700, 3000);
		week.draw(new Canvas(Bitmap.createBitmap(700, 3000, Bitmap.Config.ARGB_8888)));
		final HistoryEvent second = (HistoryEvent) week.getEvents().get(1);
		tap(week, second.left + 2, second.bottom - 2);
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), context().getString(ResourceIds.item_export_to_calendar));
		// Exporting to Home adds a second event, the last when ordered by _id.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "Home");
		waitFor(() -> table(events, "_id", null).size() == 2);
		assertEquals(home + "|" + millis(today.atTime(9, 0)) + "|" + garden, table(events, "calendar_id,dtstart,title", "_id").get(1));
		waitFor(() -> context().getString(ResourceIds.toast_event_saved).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The data are triples of mimetype, data1 and data2 (the type); every data row also gets
	 * "Billing" in data3.
	 */
	private long contact(String name, Object... data) {
		final long contact = insert(at(ContactsContract.Contacts.CONTENT_URI, ResourceIds.authority_contacts).buildUpon(), "display_name", name);
		for (int i = 0; i < data.length; i += 3)
			insert(at(ContactsContract.Data.CONTENT_URI, ResourceIds.authority_contacts).buildUpon(), "contact_id", contact,
				"mimetype", data[i], "data1", data[i + 1], "data2", data[i + 2], "data3", "Billing");
		return contact;
	}

	/** Picks the contact with the button, as the contacts app answers; the field shows what it gives. */
	private static void pick(Activity activity, int button, long contact, int field, String expected) throws Exception {
		activity.findViewById(button).performClick();
		final Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact)));
		final TextView text = (TextView) activity.findViewById(field);
		try {
			waitFor(() -> expected.equals(text.getText().toString()));
		} finally {
			assertEquals(expected, text.getText().toString());
		}
	}

	/** Job 5: a contact picked in the project editor gives the client, its organisation else its name; in the report options, the contact's billing address, else work or home address, fills sender and recipient. */
	@Test
	public void contactsGiveClientSenderAndRecipient() throws Exception {
		install(1);
		final String postal = StructuredPostal.CONTENT_ITEM_TYPE;
		// Jane has an organisation plus home, custom (labelled Billing by data3) and work
		// addresses; Sam has only home and work.
		final long jane = contact("Jane Roe", Organization.CONTENT_ITEM_TYPE, "Roe Gardens", 0, postal, "1 Home St", StructuredPostal.TYPE_HOME,
			postal, "3 Bill Ave", StructuredPostal.TYPE_CUSTOM, postal, "2 Work Rd", StructuredPostal.TYPE_WORK);
		final long sam = contact("Sam Poe", postal, "5 Home Ln", StructuredPostal.TYPE_HOME, postal, "6 Work Pl", StructuredPostal.TYPE_WORK);

		final Activity editor = ListsTestSupport.start(new Intent(Intent.ACTION_INSERT, Projects.getContentUri(context()).build()));
		// Jane's organisation is used in place of her name, while Sam, who has none, gives his
		// name.
		pick(editor, ViewIds.pick_client, jane, ViewIds.client, "Roe Gardens");
		pick(editor, ViewIds.pick_client, sam, ViewIds.client, "Sam Poe");

		final Activity report = ListsTestSupport.start(fromMenu(startTab("projects"), ViewIds.report));
		// Jane as recipient gives her organisation and her Billing address; Sam as sender has no
		// billing address, so his work address is used.
		pick(report, ViewIds.pick_recipient, jane, ViewIds.recipient, "Roe Gardens\n3 Bill Ave");
		pick(report, ViewIds.pick_sender, sam, ViewIds.sender, "Sam Poe\n6 Work Pl");
		// With useContactOrganization off, Sam as sender now gives his home address, and Jane's
		// name replaces her organisation.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("useContactOrganization", false).commit();
		pick(report, ViewIds.pick_sender, sam, ViewIds.sender, "Sam Poe\n5 Home Ln");
		pick(report, ViewIds.pick_recipient, jane, ViewIds.recipient, "Jane Roe\n3 Bill Ave");
	}
}
