/*
 * Shows the overall summary: the inherited period statistics plus a chart of all tracked data.
 * When StatisticsFragment calls startLoading, the chart loader is restarted with the period in its
 * arguments. onCreateLoader then builds a Charts query whose unit depends on the period length,
 * and the loaded cursor is swapped into the chart's CursorDataSource. Loader ids other than the
 * chart's are handled by the superclass.
 */
package com.gartera.timesheet;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.gartera.android.util.LongRange;
import com.gartera.android.widget.chart.Chart;
import com.gartera.android.widget.chart.CursorDataSource;
import com.gartera.android.widget.chart.NumericAxis;
import com.gartera.android.widget.chart.TimeAxis;
import com.gartera.contract.Charts;
import com.gartera.contract.Statistics;

import java.util.TimeZone;

public class SummaryFragment extends StatisticsFragment {
	/**
	 * Ids not matching this one are passed to the superclass.
	 */
	private static final int LOADER_CHART = 100;

	private Chart chart;
	private TextView modeLabel;
	private TimeAxis dateFormatter;
	private NumericAxis valueFormatter;

	@Override
	protected Uri.Builder getPeriodUriBuilder () {
		return Statistics.getContentUri(getActivity());
	}

	/**
	 * Unit by period length: up to 2 days gives 0, up to 100 days gives 1, and anything longer
	 * gives 2. A 7-day week therefore gives mode 1. A null period keeps mode 2 with no selection,
	 * covering all data. Writes modeLabel, so onViewCreated must have run first.
	 */
	protected Loader<Cursor> createChartLoader (LongRange period) {
		int mode = 2;
		String selection = null;
		if (null != period) {
			long timespan = period.length();
			if (timespan <= 2*DateUtils.DAY_IN_MILLIS ) {
				mode = 0;
			}
			else if (timespan <= 100*DateUtils.DAY_IN_MILLIS ) {
				mode = 1;
			}
			// The selection limits rows to the period's min and max.
			selection = Charts.getTimeRangeSelection(period.min, period.max);
		}

		CharSequence [] modes = getResources().getStringArray(ArrayResources.chart_modes);
		// The mode doubles as the index into the chart_modes labels, so that array needs at least
		// three entries.
		modeLabel.setText(modes[mode]);

		Uri.Builder uri = Charts.getContentUri(getActivity());
		uri.appendQueryParameter("unit", Integer.toString(mode));

		return new CursorLoader(getActivity(), uri.build(), null, selection, null, null);
	}

	/*-****************************
	 * LoaderCallbacks<Cursor>
	 *-***************************/

	@Override
	public void onCursorLoaded (Loader<Cursor> loader, Cursor c) {
		switch (loader.getId()) {
			case LOADER_CHART: {
				CursorDataSource chartAdapter = (CursorDataSource)chart.getAdapter();
				chartAdapter.swapCursor(c);
				break;
			}
			default: {
				super.onCursorLoaded(loader, c);
				break;
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args) {
		switch (id) {
			case LOADER_CHART: {
				// The period may be null; createChartLoader treats that as the whole range.
				return createChartLoader((LongRange)args.getParcelable("period"));
			}
			default: {
				return super.onCreateLoader(id, args);
			}
		}
	}

	@Override
	public void onLoaderReset (Loader<Cursor> loader) {
		switch (loader.getId()) {
			case LOADER_CHART: {
				CursorDataSource chartAdapter = (CursorDataSource)chart.getAdapter();
				// Removes the cursor from the chart before the loader releases it, so the chart
				// never reads a stale cursor.
				chartAdapter.swapCursor(null);
				break;
			}
			default: {
				super.onLoaderReset(loader);
				break;
			}
		}
	}

	/*-****************************
	 * StatisticsFragment
	 *-***************************/

	@Override
	protected void startLoading (LongRange period, int firstWeekDay) {
		super.startLoading(period, firstWeekDay);

		// Adding one maps onto java.util.Calendar's 1-based day constants, where SUNDAY is 1.
		dateFormatter.getCalendar().setFirstDayOfWeek(firstWeekDay + 1);

		Bundle args = new Bundle();
		args.putParcelable("period", period);
		// forceLoad makes the restarted chart loader fetch straight away.
		getLoaderManager().restartLoader(LOADER_CHART, args, this).forceLoad();
	}

	/*-****************************
	 * Fragment
	 *-***************************/

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		setLayoutResource(LayoutIds.summary_fragment);
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.overview_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		boolean is24h = DateFormat.is24HourFormat(getActivity());
		int dateFormatId = is24h ? ArrayResources.chart_date_patterns_24 : ArrayResources.chart_date_patterns;
		String [] datePatterns = getResources().getStringArray(dateFormatId);
		dateFormatter = new TimeAxis(datePatterns, 1073741825);
		// Dates on the axis are formatted in UTC instead of the device zone.
		dateFormatter.getCalendar().setTimeZone(TimeZone.getTimeZone("UTC"));

		// A fresh formatter is built for each created view, replacing the previous one.
		valueFormatter = new NumericAxis();

		// Starts with no cursor; the chart loader's result is swapped in later.
		CursorDataSource chartAdapter = new CursorDataSource(null, dateFormatter, 0, valueFormatter, 1, 2);
		chart = (Chart) view.findViewById(ViewIds.chart);
		chart.setAdapter(chartAdapter);

		// createChartLoader writes to this label, so the chart loader can only start after this
		// assignment.
		modeLabel = (TextView)view.findViewById(ViewIds.chart_heading);
		setTimespanClickable(true);
	}

}
