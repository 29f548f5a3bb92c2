/*
 * Shows one task, whose URI is the "_data" argument, on top of StatisticsFragment. Each onStart
 * restarts three loaders, and onCursorLoaded routes their results: 1 is the task row, 2 is the
 * task's tag titles and 3 is the project's hourly-rate names. Other loader ids go to the
 * superclass. Each value's surrounding row is hidden when the value is empty. Clicks and menu
 * items start edit or delete intents on the task URI or a shortened project URI. Delete is started
 * for a result so that the activity can close once the task is gone.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.LongRange;
import com.gartera.android.util.UriUtils;
import com.gartera.contract.ProjectRates;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class TaskDetailsFragment extends StatisticsFragment {

	private TextView titleView;
	private TextView clientView;
	private TextView descriptionView;
	private TextView intervalView;
	private TextView tagsView;
	private TextView summaryView;
	private TextView hourlyRatesView;
	private TextView tincomeView;
	private TextView pincomeView;

	/**
	 * An empty cursor leaves every view unchanged.
	 */
	private void populateStatistics (Cursor cursor) {
		if (cursor.moveToFirst()) {
			FragmentActivity activity = getActivity();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			NumberFormat moneyFormat = Preferences.getMoneyFormat(prefs);

			setTextOrHide(titleView, cursor.getString(cursor.getColumnIndex("title")));
			setTextOrHide(clientView, cursor.getString(cursor.getColumnIndex("client")));
			setTextOrHide(descriptionView, cursor.getString(cursor.getColumnIndex("description")));
			setTextOrHide(intervalView, TimesheetFormats.formatRangeColumns(activity, cursor,
				cursor.getColumnIndex("tstart"),
				cursor.getColumnIndex("tend"), true));
			setTextOrHide(summaryView, cursor.getString(cursor.getColumnIndex("summary")));

			// Project income is only shown when the task has no income of its own
			String pIncome = null;
			String tIncome = cursor.getString(cursor.getColumnIndex("tincome"));
			// With tincome "12.5", the task income is formatted with the preferred money format
			// and pIncome stays null, so the project income row is hidden.
			if (null != tIncome)
				tIncome = moneyFormat.format(new BigDecimal(tIncome));
			else {
				String projectIncome = cursor.getString(cursor.getColumnIndex("pincome"));
				pIncome = moneyFormat.format(new BigDecimal(projectIncome));
			}

			setTextOrHide(tincomeView, tIncome);
			setTextOrHide(pincomeView, pIncome);
		}
	}

	/**
	 * Visibility is set on the parent, which must be a ViewGroup, so a label beside the value
	 * disappears together with it; both null and "" count as empty.
	 */
	private static void setTextOrHide (TextView textView, CharSequence text) {
		textView.setText(text);
		((ViewGroup)textView.getParent()).setVisibility(
			TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	private Uri getDataUri () {
		return (Uri)getArguments().getParcelable("_data");
	}

	@Override
	protected Uri.Builder getPeriodUriBuilder () {
		// Statistics are read from the task URI with a "statistics" segment appended.
		return getDataUri().buildUpon().appendPath("statistics");
	}

	@Override
	protected void reloadStatistics (SharedPreferences prefs) {
	}

	private void bindTags (Cursor cursor) {
		String sep = ", ";
		// Joins all tag titles with ", ", for example "work, urgent".
		setTextOrHide(tagsView, CursorUtils.joinColumn(cursor, "title", sep));
	}

	private void bindNames (Cursor cursor) {
		String sep = ", ";
		setTextOrHide(hourlyRatesView, CursorUtils.joinColumn(cursor, "name", sep));
	}

	@Override
	public void onCursorLoaded (Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case 1:
				populateStatistics(cursor);
				break;
			case 2:
				bindTags(cursor);
				break;
			case 3:
				bindNames(cursor);
				break;
			default:
				// Loader ids other than 1 to 3 belong to the superclass.
				super.onCursorLoaded(loader, cursor);
		}
	}

	// The given range is ignored here
	@Override
	protected Loader<Cursor> createLoader (LongRange range) {
		// Always passes a null range to the superclass, whatever range is given.
		return super.createLoader(null);
	}

	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args) {
		Loader<Cursor> loader;
		switch (id) {
			case 1: {
				String[] projection = {
					"_id", "project_id", "title", "client", "description", "tstart", "tend",
					"summary", "pincome", "tincome"
				};
				// Task fields are queried directly on the task URI, with no selection or sort.
				loader = new CursorLoader(getActivity(), getDataUri(), projection, null, null, null);
				break;
			}
			case 2: {
				Uri uri = Uri.withAppendedPath(getDataUri(), "tags");
				String projection[] = {
					"title"
				};
				loader = new CursorLoader(getActivity(), uri, projection, null, null, null);
				break;
			}
			case 3: {
				// The project id is read from the task URI by UriUtils.parsePathId with index 1,
				// and the hourly rates of that project are queried.
				Uri uri = ProjectRates.getContentUri(getActivity(), UriUtils.parsePathId(getDataUri(),1)).build();
				String projection[] = {
					"name"
				};
				loader = new CursorLoader(getActivity(), uri, projection, null, null, null);
				break;
			}
			default:
				loader = super.onCreateLoader(id, args);
		}
		return loader;
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The task and project rows share this fragment's onClick.
		view.findViewById(ViewIds.task).setOnClickListener(this);
		intervalView = (TextView)view.findViewById(ViewIds.interval);
		tagsView = (TextView)view.findViewById(ViewIds.tags);
		summaryView = (TextView)view.findViewById(ViewIds.summary);
		tincomeView = (TextView)view.findViewById(ViewIds.tincome);
		view.findViewById(ViewIds.project).setOnClickListener(this);
		titleView = (TextView)view.findViewById(ViewIds.title);
		clientView = (TextView)view.findViewById(ViewIds.client);
		descriptionView = (TextView)view.findViewById(ViewIds.description);
		hourlyRatesView = (TextView)view.findViewById(ViewIds.hourly_rates);
		pincomeView = (TextView)view.findViewById(ViewIds.pincome);
		// The timespan header shows a fixed label and cannot be clicked, because the loader range
		// is ignored.
		setTimespanText(ResourceIds.label_statistics);
		setTimespanClickable(false);
	}

	@Override
	public void onClick (View view) {
		int id = view.getId();
		if (ViewIds.task == id) {
			startActivity(new Intent(Intent.ACTION_EDIT, getDataUri()));
		}
		else if (ViewIds.project == id) {
			// The task URI cut to its first two path segments is the URI that is edited when the
			// project row is clicked.
			Uri clearUri = UriUtils.truncatePath(getDataUri(), 2);
			startActivity(new Intent(Intent.ACTION_EDIT, clearUri));
		}
		else
			super.onClick(view);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setLayoutResource(LayoutIds.task_details_fragment);
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.task_details_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int itemId = item.getItemId();
		// Request code 1 is matched in onActivityResult so that a confirmed deletion closes the
		// screen.
		if (ViewIds.delete == itemId)
			startActivityForResult(new Intent(Intent.ACTION_DELETE,
				getDataUri()), 1);
		else if (ViewIds.edit == itemId)
			startActivity(new Intent(Intent.ACTION_EDIT, getDataUri()));
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onStart () {
		// restartLoader rather than initLoader requeries on every start, so edits made in the edit
		// activity show up on return.
		getLoaderManager().restartLoader(1, null, this);
		getLoaderManager().restartLoader(2, null, this);
		getLoaderManager().restartLoader(3, null, this);
		super.onStart();
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only RESULT_OK finishes the activity; a cancelled delete keeps the details visible.
			if (Activity.RESULT_OK == resultCode)
				getActivity().finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
