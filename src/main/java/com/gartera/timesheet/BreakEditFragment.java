/*
 * Edits one break: it fills the start and end pickers, reason field and paid box from
 * ContentValues, holds every picked time inside the bounds of the enclosing task row, and saves
 * through an asynchronous query handler. The bounds live in minMillis and maxMillis. They start
 * out as the full long range, are narrowed by applyBounds from a task cursor, and are kept across
 * recreation through the instance-state bundle. The handler is created in onAttach and dropped in
 * onDetach. On a first start, onActivityCreated either queries the existing break or fills the
 * form from the arguments and queries the parent URI.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.gartera.android.util.UriUtils;
import com.gartera.android.util.ViewHelper;

public class BreakEditFragment extends TimeRangeFragment {

	private DetailQueryHandler queryHandler;

	private EditText reasonView;
	private CheckBox paidCheck;
	/**
	 * Epoch-millisecond bounds used by setStartTime and setEndTime; they hold the widest long
	 * range until applyBounds narrows them.
	 */
	private long minMillis = Long.MIN_VALUE;
	private long maxMillis = Long.MAX_VALUE;

	static final String[] VALIDATION_MESSAGES = {
		"Exceeding task bounds",
		"Overlapping break"
	};

	/**
	 * The first toast depends on the platform: Jelly Bean or later gets toast_break_short, older
	 * releases get toast_break_constraint_some.
	 */
	static final int[] VALIDATION_TOASTS = {
		Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				? ResourceIds.toast_break_short
				: ResourceIds.toast_break_constraint_some,
		ResourceIds.toast_break_outside,
		ResourceIds.toast_break_overlap
	};

	/**
	 * The tstart and tend columns hold minutes, so both are multiplied by 60000; for example
	 * 25,000,000 minutes becomes 1,500,000,000,000 ms. A null tend leaves the upper bound at
	 * Long.MAX_VALUE. The pickers are clamped again afterwards so values already shown fall inside
	 * the new range. A missing column throws IllegalArgumentException.
	 */
	void applyBounds (Cursor cursor) {
		int startColumn = cursor.getColumnIndexOrThrow("tstart");
		int endColumn = cursor.getColumnIndexOrThrow("tend");

		minMillis = cursor.getLong(startColumn)*60000L;
		maxMillis = !cursor.isNull(endColumn)
				? cursor.getLong(endColumn)*60000L
				: Long.MAX_VALUE;

		TimeUtils.clampSpinners(startDate, startTime, minMillis, maxMillis);
		TimeUtils.clampSpinners(endDate, endTime, minMillis, maxMillis);
	}

	/**
	 * Returns false so that a validation check can end with a single `return showErrorAt(...)`.
	 */
	private boolean showErrorAt (View view, int messageId) {
		Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
		view.requestFocus();
		return false;
	}

	/**
	 * bstart and bend are minutes and are turned into UTC Time objects. With no start, the current
	 * time is used after rounding down according to the preferences. With no end, null is passed
	 * so the end is left empty. The box is checked only for a stored Boolean true; an absent or
	 * null value leaves it clear.
	 */
	void populate (ContentValues cv) {
		Long t = cv.getAsLong("bstart");
		Time startTime;
		if (t != null) {
			startTime = new Time(Time.TIMEZONE_UTC);
			startTime.set(t*60000L);
		} else {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			startTime = TimeUtils.now();
			startTime.set(Preferences.floorTime(preferences, startTime.normalize(true)));
		}
		setStartTime(startTime);

		t = cv.getAsLong("bend");
		if (t != null) {
			Time endTime = new Time(Time.TIMEZONE_UTC);
			endTime.set(t*60000L);
			setEndTime(endTime);
		} else {
			setEndTime(null);
		}

		reasonView.setText(cv.getAsString("reason"));
		paidCheck.setChecked(Boolean.TRUE.equals(cv.getAsBoolean("paid")));
	}

	/**
	 * Order is checked only when both ends are present, so an open-ended break passes. Equal
	 * values fail too: start 600 with end 600 gives compareTo 0 and is rejected, and focus moves
	 * to the end date.
	 */
	private boolean validate (ContentValues values) {
		Long startMinutes = values.getAsLong("bstart");
		Long endMinutes = values.getAsLong("bend");

		// Verify that the end is after the start
		if (startMinutes != null && endMinutes != null && startMinutes.compareTo(endMinutes) >= 0) {
			return showErrorAt(endDate, ResourceIds.toast_invalid_dates);
		}

		return true;
	}

	/**
	 * Builds the same keys that populate reads, so the result can be compared with the initial
	 * values. An empty reason is stored as the null fallback passed to getTextOr.
	 */
	private ContentValues collectValues () {
		ContentValues values = new ContentValues();

		values.put("bstart", getStartMinutes());
		values.put("bend", getEndMinutes());
		values.put("reason", ViewHelper.getTextOr(reasonView, (String) null));
		values.put("paid", paidCheck.isChecked());

		return values;
	}

	final ContentValues getContentValues () {
		return getArguments().getParcelable("_contentValues");
	}

	private Uri getDataUri () {
		return getArguments().getParcelable("_data");
	}

	/**
	 * ContentValues.equals compares the underlying maps, so the user is only asked to confirm when
	 * a key or value differs from the values first loaded.
	 */
	@Override
	public void requestDiscard (Intent result) {
		final ContentValues oldValues = getInitialValues();
		final ContentValues newValues = collectValues();
		if (newValues.equals(oldValues))
			notifyCancelled(result);
		else
			showDiscardConfirmation(result);
	}

	/**
	 * Clamps the passed Time itself before the superclass shows it.
	 */
	@Override
	public void setStartTime (Time time) {
		TimeUtils.clampTime(time, minMillis, maxMillis);
		super.setStartTime(time);
	}

	/**
	 * A URI whose last segment is numeric names an existing row, so it is updated, and the result
	 * intent carries that URI as the cookie. Any other URI is treated as a collection and gets an
	 * insert. Both use token 1.
	 */
	@Override
	public void applyChanges (Intent result) {
		ContentValues values = collectValues();
		if (!validate(values))
			return;
		Uri uri = getDataUri();
		if (UriUtils.isLastSegmentNumeric(uri))
			queryHandler.startUpdate(1, result.setData(uri), uri, values, null, null);
		else
			queryHandler.startInsert(1, result, uri, values);
	}

	/**
	 * A null end means no end, so clamping is skipped and the end is cleared.
	 */
	@Override
	public void setEndTime (Time time) {
		if (time != null)
			TimeUtils.clampTime(time, minMillis, maxMillis);
		super.setEndTime(time);
	}

	//
	// Lifecycle methods
	//

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On recreation the form and bounds come back from saved state, so no query is made that
		// would overwrite the user's edits.
		if (savedInstanceState == null) {
			Uri uri = getDataUri();
			if (UriUtils.isLastSegmentNumeric(uri)) {
				queryHandler.queryBreak(uri);
			} else {
				populate(getContentValues());
				// Dropping the last path segment gives the parent row, which is queried for a new
				// break.
				queryHandler.queryTask(UriUtils.truncatePath(uri, -1));
			}
		}
	}

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		// Any query or save needs this handler, so those calls only work between onAttach and
		// onDetach.
		queryHandler = new DetailQueryHandler(this, activity.getContentResolver());
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the bounds saved in onSaveInstanceState. Without this, a recreated fragment
		// would clamp against the full range again.
		if (savedInstanceState != null) {
			minMillis = savedInstanceState.getLong("minMillis");
			maxMillis = savedInstanceState.getLong("maxMillis");
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.break_edit_fragment, container, false);
	}

	@Override
	public void onDetach () {
		super.onDetach();
		queryHandler = null;
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("minMillis", minMillis);
		outState.putLong("maxMillis", maxMillis);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		reasonView = (EditText)view.findViewById(ViewIds.reason);
		paidCheck = (CheckBox)view.findViewById(ViewIds.paid);
	}
}
