/*
 * Edits one hourly rate. The form is read into ContentValues, validated, then inserted or updated
 * through HourlyRateQueryHandler; an update is chosen when the data URI ends in a numeric id. For
 * an existing rate, the handler loads the row, stores it as the initial values, lays the argument
 * values over it and passes the result to displayValues. For a new rate, the argument values are
 * shown directly. The type spinner switches a ViewFlipper between the time-of-day, duration,
 * date-range and tag panels, and buildValues fills only the fields of the chosen type. Times are
 * stored as whole minutes, and tags come from loader 1.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.gartera.android.util.TextDrawable;
import com.gartera.android.util.UriUtils;
import com.gartera.android.util.ViewHelper;
import com.gartera.android.widget.IconSpinnerAdapter;
import com.gartera.android.widget.DateSpinner;
import com.gartera.android.widget.DurationSpinner;
import com.gartera.android.widget.MultiSpinner;
import com.gartera.android.widget.OnTimeChangedListener;
import com.gartera.android.widget.TimeSpinner;
import com.gartera.contract.Tags;

import java.math.BigDecimal;

public class HourlyRateEditFragment extends EditorFragment implements LoaderCallbacks<Cursor>,
		OnItemSelectedListener, OnTimeChangedListener {
	private HourlyRateQueryHandler queryHandler;

	private EditText nameEdit;
	private Spinner typeSpinner;
	private ViewFlipper flipper;
	private TimeSpinner startTime1Spinner, endTime1Spinner;
	private MultiSpinner weekdaysSpinner;
	private DurationSpinner minTimeSpinner, maxTimeSpinner;
	private Spinner groupSpinner, periodSpinner;
	private DateSpinner startDateSpinner, endDateSpinner;
	private TimeSpinner startTime2Spinner, endTime2Spinner;
	private Spinner tagSpinner;
	private EditText factorEdit;
	private EditText amountEdit;

	/**
	 * Long.MIN_VALUE means no tag is wanted. The id is kept so the choice can be applied again
	 * once the tag cursor arrives, because displayValues may run while the tag spinner is still
	 * empty.
	 */
	private long selectedTagId = Long.MIN_VALUE;

	/**
	 * Package-private so HourlyRateQueryHandler can lay these argument values over a loaded row.
	 */
	final ContentValues getArgumentValues () {
		return getArguments().getParcelable("_contentValues");
	}

	private Uri getDataUri () {
		return getArguments().getParcelable("_data");
	}

	/**
	 * Always returns false, so validate can return its result in a single statement.
	 */
	private boolean focusWithToast (final View view, final int resId) {
		view.requestFocus();
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Stops at the first rule that fails, moves focus to the field at fault and shows a toast. It
	 * expects values built by buildValues, which puts a type and, for types 0 to 2, a low value.
	 */
	private boolean validate (final ContentValues values) {
		// There must be a name
		if (values.getAsString("name") == null)
			return focusWithToast(nameEdit, R.string.toast_no_title);

		switch (values.getAsInteger("type")) {
		case 0: // time of day
			// Equal times are rejected too. For example, 09:00 to 09:00 gives 540 against 540.
			if (values.getAsLong("low").compareTo(values
					.getAsLong("high")) >= 0) {
				// Start and end times must be valid
				return focusWithToast(startTime1Spinner, R.string.toast_invalid_times);
			}

			// Weekdays is a bit mask of checked days, so zero means no day is checked.
			if (values.getAsInteger("weekdays") == 0) {
				// At least one weekday must be selected
				return focusWithToast(weekdaysSpinner, R.string.toast_no_weekdays);
			}
			break;
		case 1: // duration
			final Long high = values.getAsLong("high");
			// A null high means the maximum is infinite, so only the minimum is present and
			// nothing needs comparing.
			if (high != null && values.getAsLong("low").compareTo(high) >= 0) {
				// Max and min durations must be valid if max time is selected
				return focusWithToast(minTimeSpinner, R.string.toast_invalid_times);
			}
			break;
		case 2: // date range
			if (values.getAsLong("low").compareTo(values
					.getAsLong("high")) >= 0) {
				// Start and end dates/times must be valid
				return focusWithToast(endDateSpinner, R.string.toast_invalid_times);
			}
			break;
		case 3: // tag
			// Tag must be selected
			final Long tagId = values.getAsLong("tag_id");
			// getSelectedItemId gives INVALID_ROW_ID when the spinner has no selection, for
			// example when no tags exist.
			if (tagId == null || tagId == AdapterView.INVALID_ROW_ID)
				return focusWithToast(tagSpinner, R.string.toast_no_tag);
		}

		return true;
	}

	/**
	 * Keys used only by other types are put as null, so saving also clears those columns in the
	 * stored row.
	 */
	private ContentValues buildValues () {
		final ContentValues values = new ContentValues();

		values.put("name", ViewHelper.getTextOr(nameEdit, null));

		// The spinner position is used as the type code, so the order of R.array.hourly_rate_types
		// must match codes 0 to 3.
		final int type = typeSpinner.getSelectedItemPosition();
		values.put("type", type);
		Long low = null, high = null;
		Integer weekdays = null, grouping = null, period = null;
		Long tagId = null;
		switch (type) {
		case 0: // time of day
			// Milliseconds become minutes. For example, 9:30 is 34,200,000 / 60,000 = 570.
			low = startTime1Spinner.getMillis() / DateUtils.MINUTE_IN_MILLIS;
			high = endTime1Spinner.getMillis() / DateUtils.MINUTE_IN_MILLIS;
			// An end of 0:00 becomes 1440, so a range such as 22:00 to 0:00 (1320 to 1440) passes
			// the low-before-high check.
			if (high == 0)
				// Midnight is 24:00 not 0:00.
				high = DateUtils.DAY_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS;
			weekdays = weekdaysSpinner.getCheckedItemBits();
			break;
		case 1: // duration
			low = minTimeSpinner.getMillis() / DateUtils.MINUTE_IN_MILLIS;
			if (!maxTimeSpinner.isInfinite())
				high = maxTimeSpinner.getMillis() / DateUtils.MINUTE_IN_MILLIS;
			grouping = groupSpinner.getSelectedItemPosition();
			period = periodSpinner.getSelectedItemPosition();
			break;
		case 2: // date range
			// Time.normalize(true) returns epoch milliseconds, which are then cut to whole minutes
			// like the other types.
			low = TimeUtils.fromSpinners(startDateSpinner, startTime2Spinner).normalize(true)
					/ DateUtils.MINUTE_IN_MILLIS;
			high = TimeUtils.fromSpinners(endDateSpinner, endTime2Spinner).normalize(true)
					/ DateUtils.MINUTE_IN_MILLIS;
			break;
		case 3: // tag
			// This is the tag row's _id, or INVALID_ROW_ID when nothing is selected, which
			// validate rejects.
			tagId = tagSpinner.getSelectedItemId();
			break;
		}
		values.put("low", low);
		values.put("high", high);
		values.put("weekdays", weekdays);
		values.put("grouping", grouping);
		values.put("period", period);
		values.put("tag_id", tagId);

		// The factor is typed as a percentage. displayValues reverses the conversion by moving the
		// decimal point two places right, so a stored 0.25 shows as 25.
		values.put("factor", ViewHelper.getDecimalCents(factorEdit,
				BigDecimal.ZERO).toPlainString());
		values.put("amount", ViewHelper.getDecimal(amountEdit, BigDecimal.ZERO)
				.toPlainString());

		return values;
	}

	/**
	 * Fills the form from values. A missing type counts as 0, and the spinners of the other types
	 * are reset, so changing the type later shows blank defaults.
	 */
	void displayValues (final ContentValues values) {
		nameEdit.setText(values.getAsString("name"));
		Integer type = values.getAsInteger("type");
		if (type == null)
			type = 0;
		// The flipper is not switched here; it follows through onItemSelected when the selection
		// is delivered.
		typeSpinner.setSelection(type, false);
		final Long low = values.getAsLong("low");
		final Long high = values.getAsLong("high");
		switch (type) {
		case 0: // time of day
			if (low != null)
				startTime1Spinner.setMillis(low * DateUtils.MINUTE_IN_MILLIS);
			else
				startTime1Spinner.setTime(0, 0);
			// A high of 1440 or more, which is how buildValues writes midnight, is shown as 0:00.
			// This reverses the midnight rule.
			if (high != null && high < DateUtils.DAY_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS)
				endTime1Spinner.setMillis(high * DateUtils.MINUTE_IN_MILLIS);
			else
				endTime1Spinner.setTime(0, 0);
			minTimeSpinner.setDuration(0, 0);
			maxTimeSpinner.setInfinite();
			startTime2Spinner.setTime(0, 0);
			endTime2Spinner.setTime(0, 0);
			break;
		case 1: // duration
			if (low != null) {
				minTimeSpinner.setDurationMillis(low * DateUtils.MINUTE_IN_MILLIS);
			} else {
				minTimeSpinner.setDuration(0, 0);
			}
			if (high != null) {
				maxTimeSpinner.setDurationMillis(high * DateUtils.MINUTE_IN_MILLIS);
			} else {
				maxTimeSpinner.setInfinite();
			}
			startTime1Spinner.setTime(0, 0);
			endTime1Spinner.setTime(0, 0);
			startTime2Spinner.setTime(0, 0);
			endTime2Spinner.setTime(0, 0);
			break;
		case 2: // date range
			if (low != null) {
				// The stored minutes are turned back into date and time fields in UTC.
				final Time t = new Time(Time.TIMEZONE_UTC);
				t.set(low * DateUtils.MINUTE_IN_MILLIS);
				startDateSpinner.setDateFrom(t);
				startTime2Spinner.setTimeFrom(t);
			} else
				startTime2Spinner.setTime(0, 0);
			if (high != null) {
				final Time t = new Time(Time.TIMEZONE_UTC);
				t.set(high * DateUtils.MINUTE_IN_MILLIS);
				endDateSpinner.setDateFrom(t);
				endTime2Spinner.setTimeFrom(t);
			} else
				endTime2Spinner.setTime(0, 0);
			startTime1Spinner.setTime(0, 0);
			endTime1Spinner.setTime(0, 0);
			minTimeSpinner.setDuration(0, 0);
			maxTimeSpinner.setInfinite();
			break;
		case 3: // tag
			startTime1Spinner.setTime(0, 0);
			startTime2Spinner.setTime(0, 0);
			endTime1Spinner.setTime(0, 0);
			endTime2Spinner.setTime(0, 0);
			minTimeSpinner.setDuration(0, 0);
			maxTimeSpinner.setInfinite();
			break;
		}

		// A missing weekday mask clears every checked day instead of keeping earlier checks.
		final Integer weekdays = values.getAsInteger("weekdays");
		if (weekdays != null)
			weekdaysSpinner.setCheckedItemBits(weekdays);
		else
			weekdaysSpinner.clearCheckedItems();

		final Integer grouping = values.getAsInteger("grouping");
		// A missing grouping or period falls back to the first spinner position.
		groupSpinner.setSelection(grouping != null ? grouping : 0);
		final Integer period = values.getAsInteger("period");
		periodSpinner.setSelection(period != null ? period : 0);

		final Long tagId = values.getAsLong("tag_id");
		// Long.MIN_VALUE marks that there is no tag to select.
		setSelectedTagId(tagId != null ? tagId : Long.MIN_VALUE);

		final String factor = values.getAsString("factor");
		// For example, a stored "0.25" becomes "25" in the field. A missing factor shows as 0.
		factorEdit.setText(factor != null ? new BigDecimal(factor).movePointRight(2).toPlainString()
				: "0");
		final String amount = values.getAsString("amount");
		amountEdit.setText(amount != null ? amount : "0");
	}

	@Override
	public void requestDiscard (final Intent data) {
		// The form is rebuilt and compared with the initial values. If nothing changed, the editor
		// closes without asking; otherwise the user is asked to confirm the discard.
		if (buildValues().equals(getInitialValues()))
			notifyCancelled(data);
		else
			showDiscardConfirmation(data);
	}

	/**
	 * Searches the spinner rows for a matching row id. If the tag list has not loaded yet, nothing
	 * matches, and swapTagCursor calls this again later with the remembered id.
	 */
	private void setSelectedTagId (final long tagId) {
		selectedTagId = tagId;
		if (tagId == Long.MIN_VALUE)
			return;
		final int n = tagSpinner.getCount();
		for (int i = 0; i < n; i++) {
			if (tagId == tagSpinner.getItemIdAtPosition(i)) {
				tagSpinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Loader 1 is the tag loader. After the swap, the remembered tag is selected again, because
	 * only now does the spinner have rows to match against.
	 */
	public void swapTagCursor (final Loader<Cursor> loader, final Cursor cursor) {
		if (1 == loader.getId()) {
			((CursorAdapter) tagSpinner.getAdapter()).swapCursor(cursor);
			setSelectedTagId(selectedTagId);
		}
	}

	@Override
	public void onTimeChanged (final TimeSpinner view, final int hourOfDay, final int minute) {
	}

	/**
	 * Choosing all day on either time-of-day spinner sets both to 0:00. buildValues then turns
	 * that into 0 to 1440 minutes.
	 */
	@Override
	public void onAllDaySelected (final TimeSpinner view) {
		final int id = view.getId();
		if (R.id.start_time1 == id || R.id.end_time1 == id) {
			startTime1Spinner.setTime(0, 0);
			endTime1Spinner.setTime(0, 0);
		}
	}

	@Override
	public void applyChanges (final Intent data) {
		// If validation fails, nothing is written and the form stays open.
		final ContentValues values = buildValues();

		if (validate(values)) {
			final Uri uri = getDataUri();
			// A numeric last segment means the URI names an existing row.
			if (UriUtils.isLastSegmentNumeric(uri)) {
				// Update the existing hourly rate.
				queryHandler.startUpdate(1, data.setData(uri), uri, values, null, null);
			} else {
				// Insert the new hourly rate.
				queryHandler.startInsert(1, data, uri, values);
			}
		}
	}

	@Override
	public void onActivityCreated (final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading runs only on first creation, so it does not overwrite form contents restored
		// after a recreation.
		if (savedInstanceState == null) {
			final Uri uri = getDataUri();
			if (UriUtils.isLastSegmentNumeric(uri)) {
				// Editing an existing hourly rate, get the data
				// asynchronously.
				queryHandler.startQuery(uri);
			} else {
				// Creating a new hourly rate, get the pre-populated fields
				// synchronously.
				displayValues(getArgumentValues());
			}
		}
	}

	@Override
	public void onAttach (final Activity activity) {
		super.onAttach(activity);
		// The handler holds a reference to this fragment. It is made on attach and dropped on
		// detach.
		queryHandler = new HourlyRateQueryHandler(this, activity.getContentResolver());
	}

	@Override
	public Loader<Cursor> onCreateLoader (final int id, final Bundle args) {
		final Activity context = getActivity();
		// Only loader 1 is started, so the id is not checked here. Tags are sorted by title in
		// locale order.
		return new CursorLoader(context, Tags.getContentUri(context).build(), new String[] {
				"_id", "title" }, null, null, "title collate localized asc");
	}

	@Override
	public void onDetach () {
		super.onDetach();
		queryHandler = null;
	}

	@Override
	public void onLoadFinished (final Loader<Cursor> loader, final Cursor data) {
		swapTagCursor(loader, data);
	}

	@Override
	public void onLoaderReset (final Loader<Cursor> loader) {
		if (1 == loader.getId()) {
			((CursorAdapter) tagSpinner.getAdapter()).swapCursor(null);
		}
	}

	@Override
	public void onItemSelected (final AdapterView<?> parent, final View view, final int position,
			final long id) {
		if (R.id.type == parent.getId()) {
			// The type position picks the flipper child, so the panels must be in the same order
			// as the type codes.
			flipper.setDisplayedChild(position);
		}
	}

	@Override
	public void onNothingSelected (final AdapterView<?> parent) {
	}

	@Override
	public void onStart () {
		super.onStart();
		// initLoader reuses an existing loader and its cursor when the fragment starts again.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hourly_rate_edit_fragment, container, false);
	}

	@Override
	public void onViewCreated (final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Activity activity = getActivity();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		nameEdit = (EditText) view.findViewById(R.id.name);

		typeSpinner = (Spinner) view.findViewById(R.id.type);
		typeSpinner.setOnItemSelectedListener(this);
		// Uses the same icon array as HourlyRateAdapter, indexed by type position.
		typeSpinner.setAdapter(new IconSpinnerAdapter(getActivity(),
				R.array.hourly_rate_types, R.array.drawable_hourly_rate_icons));

		flipper = (ViewFlipper) view.findViewById(R.id.flipper);

		startTime1Spinner = (TimeSpinner) view.findViewById(R.id.start_time1);
		startTime1Spinner.setOnTimeChangedListener(this);

		endTime1Spinner = (TimeSpinner) view.findViewById(R.id.end_time1);
		endTime1Spinner.setOnTimeChangedListener(this);

		weekdaysSpinner = (MultiSpinner) view.findViewById(R.id.weekdays);

		minTimeSpinner = (DurationSpinner) view.findViewById(R.id.min_time);

		maxTimeSpinner = (DurationSpinner) view.findViewById(R.id.max_time);

		groupSpinner = (Spinner) view.findViewById(R.id.group);

		periodSpinner = (Spinner) view.findViewById(R.id.period);

		startDateSpinner = (DateSpinner) view.findViewById(R.id.start_date);

		startTime2Spinner = (TimeSpinner) view.findViewById(R.id.start_time2);

		endDateSpinner = (DateSpinner) view.findViewById(R.id.end_date);

		endTime2Spinner = (TimeSpinner) view.findViewById(R.id.end_time2);

		tagSpinner = (Spinner) view.findViewById(R.id.tag);
		tagSpinner.setOnItemSelectedListener(this);
		// The spinner shows each tag's title and starts with no cursor until loader 1 delivers
		// one.
		final String[] projection = { "title" };
		final int[] fields = { android.R.id.text1 };
		final SimpleCursorAdapter tagAdapter = new SimpleCursorAdapter(activity,
				android.R.layout.simple_spinner_item, null, projection, fields, 0);
		tagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tagSpinner.setAdapter(tagAdapter);

		factorEdit = (EditText) view.findViewById(R.id.factor);
		// A "%" drawable is placed before the factor field and the currency symbol before the
		// amount field.
		factorEdit.setCompoundDrawablesWithIntrinsicBounds(new TextDrawable("%", factorEdit
				.getTextSize()), null, null, null);

		amountEdit = (EditText) view.findViewById(R.id.amount);
		amountEdit.setCompoundDrawablesWithIntrinsicBounds(new TextDrawable(
				Preferences.getCurrencySymbol(prefs), amountEdit.getTextSize()), null, null, null);
	}
}
