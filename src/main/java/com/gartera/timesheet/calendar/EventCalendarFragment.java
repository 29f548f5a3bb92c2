/*
 * Shows one week of events from the Android calendar provider in a ViewSwitcher of two
 * DayEventViews, one on screen and one ready off screen. The shown week is stored as a week index
 * counted from a fixed Julian-day origin. refreshView turns that index into a start day using the
 * preferred first weekday, sets the view's title and now marker, and restarts loader 1 with the
 * selected calendar ids. loadEvents splits the returned cursor into one-day spans that are placed
 * on the current view. Week navigation refreshes the off-screen view before switching to it, and
 * the calendar ids picked in CalendarChooserDialog are stored in shared preferences.
 */
package com.gartera.timesheet.calendar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Instances;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;
import android.widget.ViewSwitcher.ViewFactory;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.DialogFragments;
import com.gartera.android.util.NumberUtils;
import com.gartera.android.util.UriUtils;
import com.gartera.android.widget.cal.DayEvent;
import com.gartera.android.widget.cal.DayOfMonthDrawable;
import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.ColorResources;
import com.gartera.timesheet.DimenResources;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("boxing")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class EventCalendarFragment extends SherlockFragment implements
    OnSharedPreferenceChangeListener,
    LoaderCallbacks<Cursor>,
    ViewFactory, OnCalendarsCheckedListener
{

  /**
   * Labels and titles are upper-cased on Ice Cream Sandwich and later.
   */
  static final boolean allCaps = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

  /**
   * Returns a Julian day that is a Monday, 7 days per week after the Monday before the Julian
   * epoch; refreshView then steps back from it to the preferred first weekday.
   */
  private static int julianDayOfWeek(int week) {
    return Time.MONDAY_BEFORE_JULIAN_EPOCH + week * 7;
  }

  /**
   * Weeks are counted from an origin day that falls on firstDayOfWeek. EPOCH_JULIAN_DAY (2440588)
   * is a Thursday, so subtracting Thursday and adding firstDayOfWeek lands on that weekday near
   * the epoch. Friday and Saturday are moved back 7 so the origin is never after the epoch. With
   * Sunday (0) the origin is 2440584, so day 2440600 gives 16 / 7 = week 2.
   */
  private static int weekOfJulianDay(int julianDay, int firstDayOfWeek) {
    if (firstDayOfWeek > Time.THURSDAY) firstDayOfWeek -= 7;
    return (julianDay - (Time.EPOCH_JULIAN_DAY - Time.THURSDAY + firstDayOfWeek))
      / 7;
  }

  /**
   * Mutates the passed Time, moving it back to the latest firstDayOfWeek on or before it and to
   * midnight. On a Monday with Saturday (6) as first day, 1 - 6 = -5 wraps to 2 days back.
   * normalize carries a negative monthDay into the previous month.
   */
  private static long startOfWeek(Time time, int firstDayOfWeek) {
    if (firstDayOfWeek != time.weekDay) {
      int days = time.weekDay - firstDayOfWeek;
      time.monthDay -= days < 0 ? days + 7 : days;
    }
    time.second = time.minute = time.hour = 0;
    return time.normalize(true);
  }

  /**
   * Gives the week index of a moment through its local Julian day.
   */
  private static int weekOfTime(Time time, int firstDayOfWeek) {
    long millis = time.normalize(true);
    int julianDay = Time.getJulianDay(millis, time.gmtoff);
    return weekOfJulianDay(julianDay, firstDayOfWeek);
  }

  private static Time currentTime() {
    Time now = new Time();
    now.setToNow();
    return now;
  }

  /**
   * Empty strings become null, so drawEvent skips empty titles and descriptions.
   */
  private static CharSequence emptyToNull(CharSequence value) {
    return null == value || TextUtils.isEmpty(value) ? null : value;
  }

  /**
   * Turns instance rows into one-day spans for Julian days firstJulianDay through lastJulianDay,
   * sorted by DayEvent.COMPARATOR; returns null when the cursor is null or has no rows.
   */
  private List<EventSpan> loadEvents(Cursor cursor, int firstJulianDay, int lastJulianDay) {
    if (null != cursor && cursor.moveToFirst()) {
      List<EventSpan> result = new ArrayList<EventSpan>();
      Resources res = getActivity().getResources();
      float[] tmp = new float[3];
      // Calendar colors keep their hue but take saturation and value from these resource
      // fractions, so all events get the same intensity.
      float colorSat = res.getFraction(DimenResources.cal_color_saturation, 1, 1);
      float colorVal = res.getFraction(DimenResources.cal_color_value, 1, 1);
      int defaultColor = res.getColor(ColorResources.project_default);
      final int startDayIndex = cursor.getColumnIndexOrThrow(Instances.START_DAY);
      final int startMinIndex = cursor.getColumnIndexOrThrow(Instances.START_MINUTE);
      final int stopDayIndex = cursor.getColumnIndexOrThrow(Instances.END_DAY);
      final int stopMinIndex = cursor.getColumnIndexOrThrow(Instances.END_MINUTE);
      final int titleIndex = cursor.getColumnIndexOrThrow(Instances.TITLE);
      final int descriptionIndex = cursor.getColumnIndexOrThrow(Instances.DESCRIPTION);
      final int calendarColorIndex = cursor.getColumnIndexOrThrow(Instances.CALENDAR_COLOR);
      do {
        // All spans cut from one row share this CalendarEvent, which onEventTapped relies on.
        CalendarEvent event = new CalendarEvent();
        int startDay = event.startDay = cursor.getInt(startDayIndex);
        int startMin = event.startMinute = cursor.getInt(startMinIndex);
        int stopDay = event.endDay = cursor.getInt(stopDayIndex);
        int stopMin = event.endMinute = cursor.getInt(stopMinIndex);
        event.title = (String)emptyToNull(cursor.getString(titleIndex));
        event.description = (String)emptyToNull(cursor.getString(descriptionIndex));
        event.color = cursor.getInt(calendarColorIndex);
        // A calendar color of zero falls back to the default project color.
        if (0 == event.color) {
          event.color = defaultColor;
        } else {
          Color.colorToHSV(event.color, tmp);
          tmp[1] = colorSat;
          tmp[2] = colorVal;
          event.color = Color.HSVToColor(tmp);
        }
        event.darkColor = NumberUtils.scaleColor(event.color, .85f, tmp);

        // Produces one span per day within the window. Only the first day starts at startMin,
        // because the loop update resets it to 0 even after a skipped day, and every day except
        // the last ends at 1440. An event from day 100 minute 1320 to day 102 minute 60, with the
        // window starting at 101, gives spans 101 from 0 to 1440 and 102 from 0 to 60.
        for (; startDay <= stopDay && startDay <= lastJulianDay; startMin = 0, ++startDay) {
          if (startDay < firstJulianDay) continue;
          EventSpan span = new EventSpan();
          span.julianDay = startDay;
          span.startMinute = startMin;
          span.endMinute = (stopDay == startDay ? stopMin : 1440);
          span.event = event;
          result.add(span);
        }
      } while (cursor.moveToNext());
      Collections.sort(result, DayEvent.COMPARATOR);
      return result;
    }

    return null;
  }

  /**
   * Fills a view for the current week index. Destroying loader 1 first stops a pending load for
   * another week from arriving; the loader is restarted only when calendars are selected.
   */
  private void refreshView(DayEventView view) {

    // disconnect from any previous loaders
    getLoaderManager().destroyLoader(1);

    // get values for current time
    Time time = currentTime();
    long millis = time.normalize(true);
    int julianDay = Time.getJulianDay(millis, time.gmtoff);
    // Minute of the day, from 0 to 1439, for the now marker.
    int tMinute = time.hour * 60 + time.minute;

    // set up the time labels using current time
    view.setNow(julianDay, tMinute);

    // calculate the start of the week
    time.setJulianDay(julianDayOfWeek(week));
    long startMillis = startOfWeek(time, firstDayOfWeek);
    int startJulianDay = Time.getJulianDay(startMillis, time.gmtoff);
    // endDay is the day after the seventh shown day; displayEvents later clips spans to the view's
    // own days.
    int endJulianDay = startJulianDay + 7;
    view.setFirstJulianDay(startJulianDay);
    // formatRange compares the shown week with now to build the title.
    view.setTitle(formatRange(startMillis, startMillis + DateUtils.WEEK_IN_MILLIS, millis));

    long[] calendarIds = this.calendarIds;
    if (calendarIds.length > 0) {
      // connect to events loader for the displayed week
      Bundle args = new Bundle();
      args.putLongArray("calendarIds", calendarIds);
      args.putInt("startDay", startJulianDay);
      args.putInt("endDay", endJulianDay);
      getLoaderManager().restartLoader(1, args, this);
    }
  }

  @SuppressLint("DefaultLocale")
  private String formatRange(long minMillis, long maxMillis, long millis) {
    String s;
    if (millis >= minMillis && millis < maxMillis) {
      s = getActivity().getResources().getStringArray(ArrayResources.timespan_names)[3];
    } else if (millis >= maxMillis && millis < maxMillis + DateUtils.WEEK_IN_MILLIS) {
      s = getActivity().getResources().getStringArray(ArrayResources.timespan_names)[4];
    } else {
      s = DateUtils.formatDateRange(getActivity(), minMillis, maxMillis,
        DateUtils.FORMAT_SHOW_DATE);
    }
    return allCaps ? s.toUpperCase() : s;
  }

  /**
   * Filling the off-screen view before showNext lets it appear with its content; with two
   * children, showNext swaps them in either direction.
   */
  private void showPreviousWeek() {
    --week;
    refreshView((DayEventView)switcher.getNextView());
    switcher.showNext();
  }

  private void showNextWeek() {
    ++week;
    refreshView((DayEventView)switcher.getNextView());
    switcher.showNext();
  }

  private void showCalendarPicker() {
    Bundle args = new Bundle();
    // The current selection is passed so the dialog opens with those calendars checked.
    args.putLongArray("checkedId", calendarIds);
    DialogFragments.showDialogFragment(this, CalendarChooserDialog.class, args);
  }

  // == View Components ==

  ViewSwitcher switcher;

  // == Lifecycle ==

  float scale;
  /**
   * Set only when the host activity implements the interface, and cleared on detach.
   */
  OnEventSelectedListener listener;
  /**
   * The week index as counted by weekOfJulianDay; onCreate restores it or computes it from now.
   */
  private int week;
  /**
   * The selected calendar ids; with an empty array no query is made.
   */
  private long[] calendarIds;
  private SharedPreferences preferences;
  private int firstDayOfWeek;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fetched here because onCreate, which runs after onAttach, reads these preferences.
    preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    if (activity instanceof OnEventSelectedListener)
      listener = (OnEventSelectedListener)activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
    firstDayOfWeek = Preferences.getFirstDayOfWeek(preferences);

    // A restored fragment keeps its week and zoom, and a new one starts at the current week with
    // scale 1.
    if (null != savedInstanceState) {
      week = savedInstanceState.getInt("week");
      scale = savedInstanceState.getFloat("scale");
    } else {
      week = weekOfTime(currentTime(), firstDayOfWeek);
      scale = 1;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    switcher = (ViewSwitcher)view.findViewById(ViewIds.switcher);
    // The switcher calls makeView to create its two children.
    switcher.setFactory(this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    calendarIds = Preferences.getShowCalendarIds(preferences);

    // Opens the picker when no calendar has been chosen yet.
    if ((null == savedInstanceState && null == calendarIds) || 0 == calendarIds.length)
      showCalendarPicker();
  }

  @Override
  public void onStart() {
    super.onStart();
    preferences.registerOnSharedPreferenceChangeListener(this);
    // Read again because changes made while the fragment was stopped reached no listener.
    firstDayOfWeek = Preferences.getFirstDayOfWeek(preferences);
    refreshView((DayEventView)switcher.getCurrentView());
  }

  @Override
  public void onStop() {
    preferences.unregisterOnSharedPreferenceChangeListener(this);
    super.onStop();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("week", week);
    outState.putFloat("scale", scale);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.event_calendar_fragment, container, false);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(MenuIds.event_calendar_options, menu);
    MenuItem mi = menu.findItem(ViewIds.today);
    if (null != mi) {
      // The today item shows the current day of the month.
      mi.setIcon(new DayOfMonthDrawable(getActivity(), currentTime().monthDay));
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    int id = item.getItemId();

    if (ViewIds.previous == id) {
      showPreviousWeek();
      return true;
    }

    if (ViewIds.next == id) {
      showNextWeek();
      return true;
    }

    if (ViewIds.today == id) {
      // Switches only when today lies in a different week.
      int newWeek = weekOfTime(currentTime(), firstDayOfWeek);
      if (newWeek != week) {
        week = newWeek;
        refreshView((DayEventView)switcher.getNextView());
        switcher.showNext();
      }
      return true;
    }

    if (ViewIds.refresh == id) {
      // Reloads the view on screen in place, without switching views.
      refreshView((DayEventView)switcher.getCurrentView());
      return true;
    }

    if (ViewIds.show == id) {
      showCalendarPicker();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  // == ViewSwitcher.ViewFactory ==

  @Override
  public View makeView() {
    // Each child starts with the stored scale, so both switcher views show the same zoom.
    DayEventView child = new DayEventView(this, getActivity());
    child.scrollVertical(scale);
    return child;
  }

  // == OnSharedPreferenceChangeListener ==

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    // Only the first weekday matters here: the week index stays the same and its start day is
    // recomputed.
    if ("firstDayOfWeek".equals(key)) {
      firstDayOfWeek = Preferences.getFirstDayOfWeek(preferences);
      refreshView((DayEventView)switcher.getCurrentView());
    }
  }

  // == OnCalendarsCheckedListener ==

  @Override
  public void onCalendarsChecked(long[] calendarIds) {
    this.calendarIds = calendarIds;
    refreshView((DayEventView)switcher.getCurrentView());
    // The selection is written to preferences, where onActivityCreated reads it back.
    Preferences
      .putShowCalendarIds(preferences.edit(), calendarIds)
      .commit();
  }

  // == LoaderManager.LoaderCallbacks ==

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader loader = null;
    switch (id) {
    case 1: {
      // query calendar api
      Activity context = getActivity();
      // Builds the by-day instances URI with the authority_calendar resource and appends the start
      // and end Julian days as path segments.
      Uri.Builder builder = UriUtils.withAuthorityResource(context,
        Instances.CONTENT_BY_DAY_URI, ResourceIds.authority_calendar).appendPath(
          Integer.toString(args.getInt("startDay"))).appendPath(Integer.toString(args
            .getInt("endDay")));
      // The selection keeps rows whose CALENDAR_ID is among the chosen ids, and loadEvents finds
      // each projected column by name.
      loader = new CursorLoader(context, builder.build(), new String[] { Instances.START_DAY,
        Instances.START_MINUTE, Instances.END_DAY, Instances.END_MINUTE, Instances.TITLE,
        Instances.DESCRIPTION, Instances.CALENDAR_COLOR },
        CursorUtils.inSelection(Instances.CALENDAR_ID, args.getLongArray("calendarIds")),
        null, null);
      break;
    }
    }
    // Any id other than 1 gives null.
    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    displayEvents(loader, data);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Clears the events of the view on screen when its cursor goes away.
    switch (loader.getId()) {
    case 1:
      ((DayEventView)switcher.getCurrentView()).setEvents(null);
      break;
    }
  }

  /**
   * Puts a loaded cursor on the view on screen and keeps spans from its first Julian day through
   * its last shown day; with seven days from 2440598, that is 2440598 through 2440604.
   */
  public void displayEvents(Loader<Cursor> loader, Cursor data) {
    switch (loader.getId()) {
    case 1:
      DayEventView view = (DayEventView)switcher.getCurrentView();
      int startDay = view.getFirstJulianDay();
      List<EventSpan> result = loadEvents(data, startDay, startDay + view.getDayCount() - 1);
      view.setEvents(result);
      break;
    }
  }

}
