/*
 * Base fragment that shows a table of statistics rows for a period taken from preferences. A
 * subclass sets the layout before the view is created, supplies the query URI and calls
 * startLoading; the loader's cursor then fills the table with one row per label, followed by a
 * bold income total. Each start, and any change to a timespan-related preference, refreshes the
 * timespan label and calls the query handler with refresh off, while taps on the table or the
 * refresh item turn it on. Preferences and the query handler are set up in onAttach, the views in
 * onCreateView.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.util.DialogFragments;
import com.gartera.android.util.LongRange;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;

public abstract class StatisticsFragment extends SherlockFragment
	implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener
{
	/**
	 * Loader id shared by restartLoader and the loader callbacks.
	 */
	private static final int LOADER_STATISTICS = 10;

	/**
	 * Preference keys that affect the displayed period or its formatting.
	 */
	private static final String[] watchedKeys = new String[] {
		"currency",
		"currencySymbol",
		"durationFormat",
		"firstDayOfWeek",
		"timespan",
		"timespanEndMillis",
		"timespanStartMillis" };
	static {
		// Sorted once because the change listener looks keys up by binary search, so the list
		// above can stay in any order.
		Arrays.sort(watchedKeys);
	}

	SharedPreferences preferences;
	private TextView timespanView;
	ProgressBar progressBar;
	TableLayout statsTable;
	private ReportQueryHandler statisticsObserver;
	/**
	 * Stays -1 until a subclass sets it, which must happen before onCreateView inflates it.
	 */
	private int layoutResource = -1;

	protected abstract Uri.Builder getPeriodUriBuilder ();

	protected void setLayoutResource (int resId) {
		layoutResource = resId;
	}

	/**
	 * The base version only rewrites the timespan label from the stored timespan type and period
	 * range.
	 */
	protected void reloadStatistics (SharedPreferences prefs) {
		final int type = Preferences.getTimespan(prefs);
		final LongRange range = Preferences.getPeriodRange(prefs);
		final CharSequence text = TimesheetFormats
			.formatTimespan(getActivity(), type, range);
		setTimespanText(text);
	}

	/**
	 * Inflated against the table to get its layout parameters, then added by hand.
	 */
	private StatisticsRow addStatisticsRow (LayoutInflater inflater) {
		final StatisticsRow row = (StatisticsRow)inflater
				.inflate(LayoutIds.statistics_row, statsTable, /*attachToRoot*/ false);
		statsTable.addView(row);
		return row;
	}

	private void populateStatistics (Cursor c) {
		progressBar.setVisibility(View.GONE);
		statsTable.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		// A missing or empty cursor shows one placeholder row and no total.
		if (c == null || !c.moveToFirst()) {
			addStatisticsRow(inflater).setLabelRes(ResourceIds.stats_empty);
			return;
		}
		final int durationFormat = Preferences.getDurationFormat(preferences);
		final DecimalFormat moneyFormat = Preferences.getMoneyFormat(preferences);
		final int labelColumn = c.getColumnIndexOrThrow("label");
		final int durationColumn = c.getColumnIndexOrThrow("duration");
		final int incomeColumn = c.getColumnIndexOrThrow("income");
		BigDecimal totalIncome = BigDecimal.ZERO;
		do {
			final StatisticsRow row = addStatisticsRow(inflater)
					.setLabel(c.getString(labelColumn));
			if (!c.isNull(durationColumn)) {
				// Durations are stored in minutes: 90 becomes 90 × 60 × 1000 = 5,400,000 ms.
				final long durationMillis = c.getLong(durationColumn) * 60L * 1000L;
				row.setDuration(durationMillis, durationFormat);
			}
			if (!c.isNull(incomeColumn)) {
				// Income is read as text into a BigDecimal so sums stay exact; null incomes are
				// left out of the total.
				final BigDecimal income = new BigDecimal(c.getString(incomeColumn));
				row.setIncome(income, moneyFormat);
				totalIncome = totalIncome.add(income);
			}
		} while (c.moveToNext());
		// The total row carries only the income sum, with no duration.
		addStatisticsRow(inflater)
				.setLabelRes(ResourceIds.stats_total)
				.setIncome(totalIncome, moneyFormat)
				.makeBold();
	}

	protected void setTimespanClickable (boolean clickable) {
		timespanView.setOnClickListener(clickable ? this : null);
	}

	protected void setTimespanText (CharSequence text) {
		timespanView.setText(text);
	}

	protected void setTimespanText (int resId) {
		timespanView.setText(resId);
	}

	/**
	 * Passes the flag to the query handler's reload.
	 */
	protected void setRefreshEnabled (boolean value) {
		statisticsObserver.reload(value);
	}

	/**
	 * Shows the progress bar and empties the table until results arrive; restartLoader drops any
	 * earlier load for this id, and forceLoad starts the query at once.
	 */
	protected void startLoading (LongRange period, int duration) {
		progressBar.setVisibility(View.VISIBLE);
		statsTable.removeAllViews();
		final Bundle args = new Bundle();
		args.putParcelable("period", period);
		final LoaderManager lm = getLoaderManager();
		lm.restartLoader(LOADER_STATISTICS, args, this)
			.forceLoad();
	}

	/**
	 * A null period selects every row; otherwise the contract builds the time-range selection from
	 * the period's bounds.
	 */
	protected Loader<Cursor> createLoader (LongRange period) {
		final Uri uri = getPeriodUriBuilder().build();
		final Context ctx = getActivity();
		String where = null;
		if (period != null)
			where = com.gartera.contract.Statistics.getTimeRangeSelection(
					period.min, period.max);
		return new CursorLoader(ctx, uri, null, where, null, null);
	}

	/**
	 * Gives midnight UTC of the date, with a zero-based month, so (1970, 0, 1) gives 0.
	 */
	static long toMillis (int year, int month, int day) {
		final Time time = new Time(Time.TIMEZONE_UTC);
		time.year = year;
		time.month = month;
		time.monthDay = day;
		return time.normalize(true);
	}

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Created on each attach and cleared in onDetach.
		statisticsObserver = new ReportQueryHandler(this, activity.getContentResolver());
	}

	@Override
	public void onClick (View view) {
		final int id = view.getId();
		if (ViewIds.timespan == id) {
			DialogFragments.showDialogFragment(this, TimespanDialog.class, null);
		} else if (ViewIds.stats_table == id) {
			setRefreshEnabled(true);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args) {
		switch (id) {
		case LOADER_STATISTICS:
			return createLoader((LongRange)args.getParcelable("period"));
		default:
			return null;
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(layoutResource, container, /*attachToRoot*/ false);
		timespanView = (TextView)view.findViewById(ViewIds.timespan);
		progressBar = (ProgressBar)view.findViewById(ViewIds.stats_progress);
		statsTable = (TableLayout)view.findViewById(ViewIds.stats_table);
		statsTable.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDetach () {
		super.onDetach();
		statisticsObserver = null;
	}

	public void onCursorLoaded (Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case LOADER_STATISTICS:
			populateStatistics(data);
			break;
		}
	}

	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor data) {
		onCursorLoaded(loader, data);
	}

	@Override
	public void onLoaderReset (Loader<Cursor> loader) {
		switch (loader.getId()) {
			case LOADER_STATISTICS:
				// A reset loader leaves only the empty placeholder row, so the table no longer
				// shows the old cursor's data.
				populateStatistics(null);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		final int itemId = item.getItemId();
		if (ViewIds.timespan == itemId) {
			DialogFragments.showDialogFragment(this, TimespanDialog.class, null);
			return true;
		} else if (ViewIds.refresh == itemId) {
			setRefreshEnabled(true);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSharedPreferenceChanged (SharedPreferences prefs, String key) {
		// Only the watched keys trigger a reload.
		if (Arrays.binarySearch(watchedKeys, key) >= 0) {
			reloadStatistics(prefs);
			setRefreshEnabled(false);
		}
	}

	@Override
	public void onStart () {
		super.onStart();
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Refreshes the label on every start, because changes made while stopped were not heard.
		reloadStatistics(preferences);
		setRefreshEnabled(false);
	}

	@Override
	public void onStop () {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}
}
