/*
 * Shows one project's title, client, description, income and hourly-rate names above the period
 * statistics inherited from StatisticsFragment. The project URI comes from the fragment arguments
 * under "_data". Two loaders, one for fields and one for rates, are restarted on every onStart.
 * Their cursors are routed by loader id, and unknown ids fall through to the superclass. Tapping
 * the project area or choosing edit opens the editor, and a delete that returns RESULT_OK finishes
 * the host activity.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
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

import java.math.BigDecimal;
import java.text.NumberFormat;

public class ProjectDetailsFragment extends StatisticsFragment {
	/**
	 * Ids 1 and 2 are handled here before the superclass sees them, so superclass loaders must use
	 * other ids.
	 */
	private static final int LOADER_FIELDS = 1;
	private static final int LOADER_RATES = 2;

	private static final int REQUEST_CODE_DELETE = 1;

	private TextView titleView;
	private TextView clientView;
	private TextView descriptionView;
	private TextView hourlyRatesView;
	private TextView incomeView;

	private void populateStatistics (Cursor c) {
		// Only the first row is read, and an empty cursor leaves the views as they were. Income is
		// read as text and parsed to BigDecimal, so the money format receives the exact decimal:
		// "12.50" is formatted as 12.50 in the preferred currency style.
		if (c.moveToFirst()) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			NumberFormat moneyFormat = Preferences.getMoneyFormat(prefs);
			String income = c.getString(c.getColumnIndexOrThrow("pincome"));
			setTextOrHide(titleView, c.getString(c.getColumnIndexOrThrow("title")));
			setTextOrHide(clientView, c.getString(c.getColumnIndexOrThrow("client")));
			setTextOrHide(descriptionView, c.getString(c.getColumnIndexOrThrow("description")));
			setTextOrHide(incomeView, moneyFormat.format(new BigDecimal(income)));
		}
	}

	/*-****************************
	 * LoaderCallbacks<Cursor>
	 *-***************************/

	@Override
	public void onCursorLoaded (Loader<Cursor> loader, Cursor c) {
		// Field and rate cursors fill their own views; anything else goes to the statistics
		// handling.
		switch (loader.getId()) {
			case LOADER_FIELDS: {
				populateStatistics(c);
				break;
			}
			case LOADER_RATES: {
				bindHourlyRates(c);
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
			case LOADER_FIELDS: {
				String [] projection = {
						"title",
						"client",
						"description",
						"pincome"
				};
				Uri uri = getProjectUri();
				return new CursorLoader(getActivity(), uri, projection, null, null, null);
			}
			case LOADER_RATES: {
				Uri uri = Uri.withAppendedPath(getProjectUri(), "hourly_rates");
				String [] projection = { "name" };
				// Rates come from the project's "hourly_rates" sub-path, sorted by name with
				// localized collation, so the joined list reads in alphabetical order.
				return new CursorLoader(getActivity(), uri, projection, null, null, "name collate localized asc");
			}
			default: {
				return super.onCreateLoader(id, args);
			}
		}
	}

	/*-****************************
	 * StatisticsFragment
	 *-***************************/

	@Override
	protected Uri.Builder getPeriodUriBuilder () {
		// Statistics are scoped to this project by appending "statistics" to its URI.
		return getProjectUri().buildUpon().appendPath("statistics");
	}

	/**
	 * Hides the TextView's parent rather than the TextView, so a label and value row disappears
	 * together. A null or empty value hides it. The parent must be a ViewGroup.
	 */
	private static void setTextOrHide (TextView tv, CharSequence value) {
		tv.setText(value);
		((ViewGroup)tv.getParent()).setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
	}

	/*-****************************
	 * My
	 *-***************************/

	private Uri getProjectUri () {
		// Callers must supply the URI in the arguments; each loader and action depends on it.
		return getArguments().getParcelable("_data");
	}

	private void bindHourlyRates (Cursor c) {
		// Names are joined with ", ", so two rows "Standard" and "Overtime" give "Standard,
		// Overtime". The row is hidden whenever the joined text is empty.
		CharSequence it = CursorUtils.joinColumn(c, "name", ", ");
		setTextOrHide(hourlyRatesView, it);
	}

	/*-****************************
	 * Fragment
	 *-***************************/

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_DELETE: {
				// RESULT_OK from the delete request means the project is gone, so the details
				// screen closes.
				if (Activity.RESULT_OK == resultCode)
					getActivity().finish();
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	/*-****************************
	 * OnClickListener
	 *-***************************/

	@Override
	public void onClick (View view) {
		int id = view.getId();
		// Tapping the project area opens the same editor as the edit menu item.
		if (ViewIds.project == id) {
			startActivity(new Intent(Intent.ACTION_EDIT, getProjectUri()));
		}
		else super.onClick(view);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// The layout id must be set here, before the superclass inflates the view.
		setLayoutResource(LayoutIds.project_details_fragment);
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.project_details_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int id = item.getItemId();
		if (ViewIds.delete == id) {
			startActivityForResult(new Intent(Intent.ACTION_DELETE, getProjectUri()), REQUEST_CODE_DELETE);
		}
		else if (ViewIds.edit == id) {
			startActivity(new Intent(Intent.ACTION_EDIT, getProjectUri()));
		}
		else return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onStart () {
		// restartLoader discards previous results, so details edited elsewhere are reloaded each
		// time the fragment returns to the foreground.
		LoaderManager lm = getLoaderManager();
		lm.restartLoader(LOADER_FIELDS, null, this);
		lm.restartLoader(LOADER_RATES, null, this);
		super.onStart();
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// All these ids must exist in the project_details_fragment layout. A missing one would
		// leave a null field that setTextOrHide dereferences.
		view.findViewById(ViewIds.project).setOnClickListener(this);

		titleView = (TextView) view.findViewById(ViewIds.title);
		clientView = (TextView) view.findViewById(ViewIds.client);
		descriptionView = (TextView) view.findViewById(ViewIds.description);
		hourlyRatesView = (TextView) view.findViewById(ViewIds.hourly_rates);
		incomeView = (TextView) view.findViewById(ViewIds.income);

		setTimespanClickable(true);
	}

}
