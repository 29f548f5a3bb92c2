/*
 * Provides a base for editor screens that can also run with no visible editor. When the intent
 * extra NO_DISPLAY is true, onCreate sets a translucent theme and handleIntent turns the intent's
 * initial values into an asynchronous insert or update through a lazily created QueryHandler.
 * QueryHandler then calls back into save, saveWithUri or rethrow. Because themeApplied stays false
 * in that mode, save and requestDiscard skip the editor UI and go straight to the
 * fragment-finished or fragment-cancelled callbacks. The static helpers copy minute values from a
 * Bundle into ContentValues, where Long.MIN_VALUE stands for "derive from the current time".
 */
package com.gartera.timesheet;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;

public abstract class EditorActivity extends BaseEditorActivity {
	private QueryHandler queryHandler;
	private boolean themeApplied = false;

	/**
	 * If the key is absent, values is left unchanged. Other values are copied as they are, already
	 * in minutes. Long.MIN_VALUE is replaced by the current time in milliseconds, rounded by the
	 * preference rule and divided down to minutes.
	 */
	public static void putDuration (Bundle args, ContentValues values, String key, SharedPreferences prefs) {
		if (args.containsKey(key)) {
			long duration = args.getLong(key);
			if (duration == Long.MIN_VALUE) {
				long tod = TimeUtils.now().normalize(true);
				duration = Preferences.roundTime(prefs, tod) / DateUtils.MINUTE_IN_MILLIS;
			}
			values.put(key, duration);
		}
	}

	/**
	 * When endTimeKey is present, it writes both keys in minutes. A Long.MIN_VALUE start becomes
	 * now floored by preference, and a Long.MIN_VALUE end becomes now rounded within the range
	 * starting at that start. For example, end = 600 gives delta = 600 × 60000 = 36,000,000 ms,
	 * which is stored back as 600. Without endTimeKey it falls back to putDuration.
	 */
	public static void putDurationRange (Bundle args, ContentValues values, String durationKey, String endTimeKey, SharedPreferences prefs) {
		if (args.containsKey(endTimeKey)) {
			long delta;
			long end = args.getLong(endTimeKey);
			long tod = TimeUtils.now().normalize(true);
			if (args.containsKey(durationKey)) {
				long duration = args.getLong(durationKey);
				final long start;
				if (duration == Long.MIN_VALUE) {
					start = Preferences.floorTime(prefs, tod);
				}
				else {
					start = duration * DateUtils.MINUTE_IN_MILLIS;
				}
				if (end == Long.MIN_VALUE) {
					delta = Preferences.roundTimeInRange(prefs, tod, start);
				}
				else {
					delta = end * DateUtils.MINUTE_IN_MILLIS;
				}
				// An explicit start makes a minutes-to-milliseconds-to-minutes round trip, so the
				// stored number is unchanged.
				values.put(durationKey, start / DateUtils.MINUTE_IN_MILLIS);	
			}
			else if (end == Long.MIN_VALUE) {
				// With no start given, one millisecond before now is used as the lower bound of
				// the range.
				delta = Preferences.roundTimeInRange(prefs, tod, tod - 1);
			}
			else {
				delta = end * DateUtils.MINUTE_IN_MILLIS;
			}
			values.put(endTimeKey, delta / DateUtils.MINUTE_IN_MILLIS);
		}
		else {
			putDuration(args, values, durationKey, prefs);
		}
	}

	/**
	 * The identity intent is the cookie that QueryHandler hands back to saveWithUri once the
	 * insert completes. Token -1 is the only token QueryHandler acts on.
	 */
	protected void startInsert (Intent identity, Uri uri, ContentValues values) {
		if (null == queryHandler)
			queryHandler = new QueryHandler(this, getContentResolver());
		queryHandler.startInsert(-1, identity, uri, values);
	}

	/**
	 * Called by QueryHandler when an insert or update fails. Unchecked exceptions propagate
	 * unchanged; checked ones are wrapped so they can be thrown without a declaration.
	 */
	protected void rethrow (Intent identity, Throwable t) {
		if (t instanceof RuntimeException)
			throw (RuntimeException) t;
		throw new RuntimeException(t);
	}

	@Override
	protected void requestDiscard (Intent identity) {
		// In no-display mode there is no themed editor to dismiss, so the cancel callback is
		// called directly.
		if (themeApplied) {
			super.requestDiscard(identity);
		}
		else onFragmentCancelled(null, null);
	}

	protected void startUpdate (Intent identity, Uri uri, ContentValues values) {
		if (null == queryHandler)
			queryHandler = new QueryHandler(this, getContentResolver());
		// Null selection and arguments, so the update targets exactly the given URI.
		queryHandler.startUpdate(-1, identity, uri, values, null, null);
	}

	protected boolean isNoDisplay () {
		return getIntent().getBooleanExtra("com.gartera.timesheet.intent.extra.NO_DISPLAY", false);
	}

	@Override
	protected void save (Intent identity) {
		// In no-display mode, finishing goes straight to onFragmentFinished with the identity
		// intent.
		if (themeApplied) {
			super.save(identity);
		}
		else onFragmentFinished(null, identity);
	}

	protected boolean isThemed () {
		return themeApplied;
	}

	/**
	 * Values come from getInitialValues. A null result, or any action other than EDIT or INSERT,
	 * discards. The identity intent carries only the data URI.
	 */
	protected void handleIntent () {
		Intent intent = getIntent();
		ContentValues values = getInitialValues(intent);
		if (null != values) {
			Uri uri = intent.getData();
			String action = intent.getAction();
			if (Intent.ACTION_EDIT.equals(action)) {
				startUpdate(new Intent(null, uri), uri, values);
			}
			else if (Intent.ACTION_INSERT.equals(action)) {
				startInsert(new Intent(null, uri), uri, values);
			}
			else requestDiscard(null);
		}
		else requestDiscard(null);
	}

	/**
	 * setTheme must run before super.onCreate for the theme to take effect. themeApplied is set
	 * first so any callback during creation already sees the themed mode.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		if (isNoDisplay()) {
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);
			super.onCreate(savedInstanceState);
			handleIntent();
		}
		else {
			setTheme(StyleIds.Theme_Default);
			themeApplied = true;
			super.onCreate(savedInstanceState);
		}
	}
}
