/*
 * Shows tasks as a weekly calendar on two HistoryDayView pages held in a ViewSwitcher. Moving
 * between weeks changes the week index. refreshView then loads the other page through a
 * CursorLoader filtered by time range and chosen tags, and loadEvents splits each task into
 * per-day HistoryEvent slices. The week index and zoom survive recreation through the saved state.
 * Context menu actions view, edit, move, delete or export the pressed task; export picks a
 * calendar, queries the task through EventQueryHandler and inserts a CalendarContract event.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.gartera.contract.Projects;
import com.gartera.contract.Tasks;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.DialogFragments;
import com.gartera.android.util.NumberUtils;
import com.gartera.android.util.UriUtils;
import com.gartera.android.widget.cal.DayEvent;
import com.gartera.android.widget.cal.DayOfMonthDrawable;
import com.gartera.android.widget.cal.EventContextMenuInfo;
import com.gartera.timesheet.calendar.EventImportActivity;
import com.gartera.timesheet.calendar.OnTaskPickedListener;
import com.gartera.timesheet.calendar.TaskExportDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryFragment extends SherlockFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
		LoaderManager.LoaderCallbacks<Cursor>, ViewSwitcher.ViewFactory, OnTaskPickedListener, TagsChosenListener {
	/**
	 * API 14 and later get upper-case labels.
	 */
	static final boolean allCaps = Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	private static final int EVENT_LOADER_ID = 1;

	private EventQueryHandler queryHandler;

	private SharedPreferences preferences;
	private int firstDayOfWeek;
	ViewSwitcher switcher;
	/**
	 * Vertical zoom shared by both pages. HistoryDayView multiplies it during pinches, and
	 * makeView applies it to new pages.
	 */
	float scale;
	/**
	 * Weeks are counted relative to the week holding 1 January 1970, as computed by
	 * julianDayToWeek, so earlier weeks are negative.
	 */
	private int week;
	private Menu optionsMenu;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The preferences are fetched here because onCreate reads firstDayOfWeek from them, and
		// onAttach runs before onCreate.
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		firstDayOfWeek = Preferences.getFirstDayOfWeek(preferences);
		if (savedInstanceState!=null) {
			week = savedInstanceState.getInt("week");
			scale = savedInstanceState.getFloat("scale");
		} else {
			// For a fresh start, the page opens on the week that holds the current local date.
			week = timeToWeek(currentTime(), firstDayOfWeek);
			scale = 1f;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.history_fragment, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		switcher = (ViewSwitcher) view.findViewById(ViewIds.switcher);
		// setFactory calls makeView to build both pages, so the pages exist before onStart
		// refreshes the current one.
		switcher.setFactory(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("week", week);
		outState.putFloat("scale", scale);
	}

	@Override
	public void onStart() {
		super.onStart();

		preferences.registerOnSharedPreferenceChangeListener(this);

		// The listener is unregistered while stopped, so the setting is read again in case it
		// changed meanwhile.
		firstDayOfWeek = Preferences.getFirstDayOfWeek(preferences);

		refreshView((HistoryDayView) switcher.getCurrentView());
	}

	@Override
	public void onStop() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);

		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Context context = getActivity();
		inflater.inflate(MenuIds.history_options, menu);
		this.optionsMenu = menu;
		// The tag icon switches to its warning variant while a tag filter is active.
		updateTaggedIcon(Preferences.getShowTagIds(preferences).length != 0);
		com.actionbarsherlock.view.MenuItem itemToday = menu.findItem(ViewIds.today);
		if (itemToday!=null)
			itemToday.setIcon(new DayOfMonthDrawable(context, currentTime().monthDay));
		// The import item is hidden unless the import activity component has been explicitly
		// enabled.
		switch (context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, EventImportActivity.class))) {
		case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
		case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
		case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
			com.actionbarsherlock.view.MenuItem itemImport = menu.findItem(ViewIds.import_event);
			itemImport.setEnabled(false);
			itemImport.setVisible(false);
			break;
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void updateTaggedIcon(boolean hasTags) {
		if (optionsMenu!=null)
			optionsMenu.findItem(ViewIds.tagged).setIcon(hasTags
					? DrawableResources.ic_collections_labels_warn
					: DrawableResources.ic_collections_labels);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		int itemId = item.getItemId();
		if (ViewIds.previous==itemId) {
			showPreviousWeek();
			return true;
		}
		if (ViewIds.next==itemId) {
			showNextWeek();
			return true;
		}
		if (ViewIds.today==itemId) {
			int newWeek = timeToWeek(currentTime(), firstDayOfWeek);
			// If the current week is already shown, nothing is reloaded or switched.
			if (newWeek!=week) {
				week = newWeek;
				// The incoming page is loaded for the new week before showNext makes it current.
				refreshView((HistoryDayView) switcher.getNextView());
				switcher.showNext();
			}
			return true;
		}
		if (ViewIds.tagged==itemId) {
			Bundle arguments = new Bundle();
			arguments.putLongArray("checkedId", Preferences.getShowTagIds(preferences));
			DialogFragments.showDialogFragment(this, TagPickerFragment.class, arguments);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		final Activity activity = getActivity();
		activity.getMenuInflater().inflate(MenuIds.history_actions, menu);
		HistoryEvent e = (HistoryEvent) ((EventContextMenuInfo)menuInfo).event;
		CharSequence headerTitle;
		// An endMillis of Long.MIN_VALUE marks a task with a null tend, so the header shows
		// elapsed time. Export is made visible only for ended tasks on API 14 and later.
		if (e.endMillis==Long.MIN_VALUE) {
			headerTitle = TimesheetFormats.formatSince(activity, e.startMillis, true);
		} else {
			headerTitle = TimesheetFormats.formatDateRange(activity, e.startMillis, e.endMillis, true);
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				MenuItem export_to_calendar = menu.findItem(ViewIds.export_to_calendar);
				export_to_calendar.setEnabled(true);
				export_to_calendar.setVisible(true);
			}
		}
		menu.setHeaderTitle(headerTitle);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only items from the history_actions group are handled; anything else goes to the
		// superclass.
		if (ViewIds.history_actions==item.getGroupId()) {
			HistoryEvent e = (HistoryEvent) ((EventContextMenuInfo)item.getMenuInfo()).event;
			int itemId = item.getItemId();
			if (ViewIds.view==itemId) {
				Uri taskUri = Tasks.getContentUri(getActivity(), e.projectId).appendEncodedPath(Long.toString(e.taskId)).build();
				startActivity(new Intent(Intent.ACTION_VIEW, taskUri));
				return true;
			}
			if (ViewIds.edit==itemId) {
				Uri taskUri = Tasks.getContentUri(getActivity(), e.projectId).appendEncodedPath(Long.toString(e.taskId)).build();
				startActivity(new Intent(Intent.ACTION_EDIT, taskUri));
				return true;
			}
			if (ViewIds.move==itemId) {
				// The project segment is the literal "?" rather than the event's project id, the
				// same form that the loader and createTaskAt use.
				Uri taskUri = Projects.getContentUri(getActivity()).appendPath("?").appendEncodedPath("tasks").appendEncodedPath(Long.toString(e.taskId)).build();
				startActivity(new Intent("com.gartera.timesheet.intent.action.MOVE", taskUri));
				return true;
			}
			if (ViewIds.export_to_calendar==itemId) {
				// The task export dialog opens only when showIfNeeded returns null.
				if (null==ExtensionInstallDialog.showIfNeeded(this, ResourceIds.dialog_extension_calendar_export, 1)) {
					Uri taskUri = Tasks.getContentUri(getActivity(), e.projectId).appendEncodedPath(Long.toString(e.taskId)).build();
					Bundle arguments = new Bundle();
					arguments.putParcelable("taskUri", taskUri);
					DialogFragments.showDialogFragment(HistoryFragment.this, TaskExportDialog.class, arguments);
				}
				return true;
			}
			if (ViewIds.delete==itemId) {
				Uri taskUri = Tasks.getContentUri(getActivity(), e.projectId).appendEncodedPath(Long.toString(e.taskId)).build();
				startActivity(new Intent(Intent.ACTION_DELETE, taskUri));
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onTagsChosen(long[] tagIds) {
		// The new tag ids are committed before the refresh because onCreateLoader reads the filter
		// from preferences.
		Preferences.putShowTagIds(preferences.edit(), tagIds).commit();
		refreshView((HistoryDayView) switcher.getCurrentView());
	}

	/*
	 * LoaderCallbacks<Cursor>
	 */

	@SuppressWarnings({
			"rawtypes", "unchecked"
	})
	private List loadEvents(Cursor cursor, int firstJulianDay, int lastJulianDay) {
		// With no cursor or no rows the page gets null instead of an empty list.
		if (cursor==null || !cursor.moveToFirst()) return null;
		List events = new ArrayList();
		final Resources res = getActivity().getResources();
		// UTC Time is used so that day and minute values match the UTC timezone set on the pages
		// in makeView.
		Time time = new Time(Time.TIMEZONE_UTC);
		float[] hsv = new float[3];
		final int defaultColor = res.getColor(ColorResources.project_default);
		int taskIdIndex = cursor.getColumnIndexOrThrow("_id");
		int projectIdIndex = cursor.getColumnIndexOrThrow("project_id");
		int tstartIndex = cursor.getColumnIndexOrThrow("tstart");
		int tendIndex = cursor.getColumnIndexOrThrow("tend");
		int tendedIndex = cursor.getColumnIndexOrThrow("tended");
		int titleIndex = cursor.getColumnIndexOrThrow("title");
		int clientIndex = cursor.getColumnIndexOrThrow("client");
		int colorIndex = cursor.getColumnIndexOrThrow("color");
		do {
			// tstart and tended are stored in minutes; multiplying by 60000 gives milliseconds.
			long startMillis = cursor.getLong(tstartIndex)*DateUtils.MINUTE_IN_MILLIS;
			// The box's end comes from tended, while a null tend only changes endMillis to the
			// Long.MIN_VALUE marker.
			long endMillis = cursor.getLong(tendedIndex)*DateUtils.MINUTE_IN_MILLIS;
			// Rows of zero or negative length produce no slices.
			if (startMillis>=endMillis) continue;
			long taskId = cursor.getLong(taskIdIndex);
			long projectId = cursor.getLong(projectIdIndex);
			String title = cursor.getString(titleIndex);
			String client = cursor.getString(clientIndex);
			time.set(startMillis);
			int startDay = Time.getJulianDay(startMillis, time.gmtoff);
			int startMinutes = time.hour*60 + time.minute;
			time.set(endMillis);
			int endDay = Time.getJulianDay(endMillis, time.gmtoff);
			int endMinutes = time.hour*60 + time.minute;
			int color1 = cursor.getInt(colorIndex);
			// A stored colour of 0 falls back to the default project colour.
			if (color1==0) color1 = defaultColor;
			int color2 = NumberUtils.scaleColor(color1, .85f, hsv);
			// The task is split per day, with startMinutes reset to 0 after the first day. For
			// example, day J 22:00 to day J+1 01:30 gives slices 1320–1440 on J and 0–90 on J+1.
			// Days before firstJulianDay are skipped, and the loop stops after lastJulianDay.
			for (int day=startDay; day<=endDay && day<=lastJulianDay; startMinutes=0, ++day) {
				if (day<firstJulianDay) continue;
				HistoryEvent e = new HistoryEvent();
				e.julianDay = day;
				e.startMinute = startMinutes;
				e.endMinute = day==endDay ? endMinutes : 1440;
				e.startMillis = startMillis;
				e.endMillis = cursor.isNull(tendIndex) ? Long.MIN_VALUE : endMillis;
				e.taskId = taskId;
				e.projectId = projectId;
				e.title = title;
				e.client = client;
				e.gradientStartColor = color1;
				e.gradientEndColor = color2;
				events.add(e);
			}
		} while (cursor.moveToNext());
		// Slices are ordered with DayEvent.COMPARATOR before they are handed to the view.
		Collections.sort(events, DayEvent.COMPARATOR);
		return events;
	}

	public void onEventsLoaded(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case EVENT_LOADER_ID: {
			HistoryDayView view = (HistoryDayView) switcher.getCurrentView();
			int firstJulianDay = view.getFirstJulianDay();
			// The last day is inclusive. For example, 7 days starting at 2440585 end at 2440591.
			view.setEvents(loadEvents(cursor, firstJulianDay, view.getDayCount() + firstJulianDay - 1));
			break;
		}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case EVENT_LOADER_ID: {
			Activity activity = getActivity();
			// The rows are the tasks overlapping [startMillis, endMillis) from refreshView,
			// narrowed by the tag filter stored in preferences.
			return new CursorLoader(activity,
					Projects.getContentUri(activity).appendPath("?").appendEncodedPath("tasks").build(),
					new String[] {
							"_id",
							"project_id",
							"tstart",
							"tend",
							"tended",
							"title",
							"client",
							"color",
					},
					CursorUtils.andSelection(
							Tasks.getTimeRangeSelection(args.getLong("startMillis"), args.getLong("endMillis")),
							Tasks.getTagFilter(Preferences.getShowTagIds(preferences))),
					null, null);
		}
		}
		// Unknown loader ids get no loader.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
		onEventsLoaded(loader, result);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case EVENT_LOADER_ID:
			((HistoryDayView) switcher.getCurrentView()).setEvents(null);
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if ("firstDayOfWeek".equals(key)) {
			firstDayOfWeek = Preferences.getFirstDayOfWeek(sp);
			refreshView((HistoryDayView) switcher.getCurrentView());
		} else if ("showTagIds".equals(key)) {
			// A tag change here only updates the icon; onTagsChosen triggers the reload.
			updateTaggedIcon(Preferences.getShowTagIds(sp).length != 0);
		}
	}

	/*
	 * ViewFactory
	 */

	@Override
	public View makeView() {
		HistoryDayView v = new HistoryDayView(this, getActivity());
		// In UTC, the page's days and minutes match the UTC values computed in loadEvents and
		// refreshView.
		v.setTimezone(Time.TIMEZONE_UTC);
		v.scaleTo(scale);
		// Registering each page lets long presses on it reach onCreateContextMenu.
		registerForContextMenu(v);
		return v;
	}

	/*
	 * OnTaskPickedListener
	 */

	@Override
	public void onTaskPicked(Uri taskUri, long calendarId) {
		if (null==queryHandler) {
			// The handler is created on the first pick and reused. insertCalendarEvent is reached
			// only from this handler's query callback, so queryHandler is set by then.
			queryHandler = new EventQueryHandler(this, getActivity().getContentResolver());
		}
		// Token 904 is the case that EventQueryHandler handles, and the calendar id travels as the
		// cookie.
		queryHandler.startQuery(904, calendarId,
				taskUri,
				new String[] {
						"title",
						"client",
						"timezone",
						"tstart",
						"tduration",
						"summary",
				},
				null, null, null);
	}

	void createTaskAt(int julianDay, int minuteInDay) {
		Time time = new Time(Time.TIMEZONE_UTC);
		time.setJulianDay(julianDay);
		// The start is rounded down to the hour. For example, minuteInDay 605 becomes 10:00,
		// giving a task from 10:00 to 11:00.
		time.hour = minuteInDay/60;
		time.minute = 0;
		time.second = 0;
		// tstart and tend are passed in minutes, matching the stored columns.
		long tstart = time.normalize(true)/DateUtils.MINUTE_IN_MILLIS;
		long tend = tstart + 60;
		Uri intentUri = Projects.getContentUri(getActivity()).appendPath("?").appendEncodedPath("tasks").build();
		startActivity(new Intent(Intent.ACTION_INSERT, intentUri).putExtra("tstart", tstart).putExtra("tend", tend));
	}

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	void insertCalendarEvent(Cursor task, long calendarId) {
		final Activity activity = getActivity();
		Time time = new Time(Time.TIMEZONE_UTC);
		// The stored minutes are set as UTC fields and then relabelled with the task's timezone
		// before normalize. The same wall-clock time is read in that zone: tstart 540 becomes
		// 09:00 local to the task's timezone.
		time.set(task.getLong(task.getColumnIndexOrThrow("tstart"))*DateUtils.MINUTE_IN_MILLIS);
		time.timezone = task.getString(task.getColumnIndexOrThrow("timezone"));
		long startMillis = time.normalize(true);
		long durationMillis = task.getLong(task.getColumnIndexOrThrow("tduration"))*DateUtils.MINUTE_IN_MILLIS;
		long endMillis = startMillis + durationMillis;
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, time.timezone);
		values.put(CalendarContract.Events.DTSTART, startMillis);
		values.put(CalendarContract.Events.DTEND, endMillis);
		values.put(CalendarContract.Events.TITLE, TimesheetFormats.formatProjectRow(activity, task).toString());
		values.put(CalendarContract.Events.DESCRIPTION, task.getString(task.getColumnIndexOrThrow("summary")));
		// This preference defaults to true, and the rest default to false. Each one adds its
		// column only when it is enabled.
		if (preferences.getBoolean("debugEventGuestsCanInviteOthersFalse", true)) {
			values.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, 0);
		}
		if (preferences.getBoolean("debugEventStatusConfirmed", false)) {
			values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
		}
		if (preferences.getBoolean("debugEventIsOrganizerTrue", false)) {
			values.put(CalendarContract.Events.IS_ORGANIZER, 1);
		}
		if (preferences.getBoolean("debugEventSelfAttendeeAccepted", false)) {
			values.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
		}
		if (preferences.getBoolean("debugEventHasAlarmFalse", false)) {
			values.put(CalendarContract.Events.HAS_ALARM, 0);
		}
		if (preferences.getBoolean("debugEventAvailabilityFree", false)) {
			values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
		}
		final Uri uri = UriUtils.withAuthorityResource(activity, CalendarContract.Events.CONTENT_URI, ResourceIds.authority_calendar).build();
		// Token 905 is not checked; onInsertComplete shows the toast for any insert.
		queryHandler.startInsert(905, null, uri, values);
	}

	private void showPreviousWeek() {
		--week;
		// Both directions load the hidden page and then switch to it.
		HistoryDayView view = (HistoryDayView) switcher.getNextView();
		refreshView(view);
		switcher.showNext();
	}

	private void showNextWeek() {
		++week;
		HistoryDayView view = (HistoryDayView) switcher.getNextView();
		refreshView(view);
		switcher.showNext();
	}

	private void refreshView(HistoryDayView view) {
		// The old loader is destroyed first so the new week's query starts fresh. Its results are
		// applied to whichever page is current when they arrive, which is why callers call
		// showNext right after this.
		getLoaderManager().destroyLoader(EVENT_LOADER_ID);

		Time time = currentTime();
		long timeMillis = time.normalize(true);
		// The "now" marker uses local wall-clock fields relabelled as UTC, as given by
		// currentTime.
		view.setNow(Time.getJulianDay(timeMillis, time.gmtoff), time.hour * 60 + time.minute);

		// weekToJulianDay gives that week's Monday, and normalizeToWeekStart then moves back to
		// the configured first day.
		time.setJulianDay(weekToJulianDay(week));
		long startMillis = normalizeToWeekStart(time, firstDayOfWeek);
		view.setFirstJulianDay(Time.getJulianDay(startMillis, time.gmtoff));
		// The range is seven days with an exclusive end.
		long endMillis = startMillis + DateUtils.WEEK_IN_MILLIS;
		view.setTitle(formatRangeLabel(startMillis, endMillis, timeMillis));

		Bundle loaderArguments = new Bundle();
		loaderArguments.putLong("startMillis", startMillis);
		loaderArguments.putLong("endMillis", endMillis);
		getLoaderManager().restartLoader(EVENT_LOADER_ID, loaderArguments, this);
	}

	@SuppressLint("DefaultLocale")
	private String formatRangeLabel(long startMillis, long endMillis, long nowMillis) {
		String label;
		// Entry 3 is used when now falls inside the range. Entry 4 is used when now falls in the
		// week after it, meaning the range is the previous week. Any other range shows its dates.
		if (nowMillis>=startMillis && nowMillis<endMillis)
			label = getActivity().getResources().getStringArray(ArrayResources.timespan_names)[3];
		else if (nowMillis>=endMillis && nowMillis<endMillis+DateUtils.WEEK_IN_MILLIS)
			label = getActivity().getResources().getStringArray(ArrayResources.timespan_names)[4];
		else
			label = DateUtils.formatDateRange(getActivity(), startMillis, endMillis, DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_UTC);
		return allCaps ? label.toUpperCase() : label;
	}

	private static Time currentTime() {
		// The local time fields are kept but relabelled as UTC. For example, 23:30 local stays
		// 23:30, so every Julian day computed from it is the local date.
		Time time = new Time();
		time.setToNow();
		time.timezone = Time.TIMEZONE_UTC;
		time.gmtoff = 0;
		time.normalize(true);
		return time;
	}

	// 2440585 is the Julian day of Monday, 29 December 1969
	private static int weekToJulianDay(int week) {
		return 2440585 + week * 7;
	}

	// 2440588 is the Julian day of Thursday, 1 January 1970
	private static int julianDayToWeek(int julianDay, int firstDayOfWeek) {
		int daysToThursday = Time.THURSDAY - firstDayOfWeek;
		if (daysToThursday<0) daysToThursday+=7;
		// Weeks are counted from the first day on or before Thursday 2440588. For a Sunday start,
		// daysToThursday is 4 and the base is 2440584, so day 2440591 maps to week 1; for a Monday
		// start the base is 2440585.
		return (julianDay - (2440588 - daysToThursday))/7;
	}

	private static int timeToWeek(Time t, int firstDayOfWeek) {
		return julianDayToWeek(Time.getJulianDay(t.normalize(true), t.gmtoff), firstDayOfWeek);
	}

	private static long normalizeToWeekStart(Time time, int firstDayOfWeek) {
		// Steps back to the first day of the week. For example, Wednesday (3) with a Monday (1)
		// start goes back 2 days, and Sunday (0) with a Monday start goes back 6 days.
		if (time.weekDay!=firstDayOfWeek) {
			int weekDayDiff = time.weekDay - firstDayOfWeek;
			if (weekDayDiff<0) weekDayDiff+=7;
			time.monthDay-=weekDayDiff;
		}
		time.hour = time.minute = time.second = 0;
		// normalize carries a monthDay of zero or below into the previous month, and returns the
		// week start in milliseconds.
		return time.normalize(true);
	}
}
