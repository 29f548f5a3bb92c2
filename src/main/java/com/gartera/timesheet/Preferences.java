/*
 * Wraps SharedPreferences keys in static getters that supply defaults, plus a few helpers built on
 * them. Time rounding reads the rounding mode and the minute step and snaps timestamps to that
 * grid. The currency getters resolve a Currency from the stored code, then the default locale,
 * then USD, and the symbol and DecimalFormat builders share that result. The backup Intent is kept
 * outside SharedPreferences, as a marshalled Parcel in an app-private file. Export URIs gain a
 * calendar id query parameter when one is stored.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import com.gartera.android.util.LongRange;
import com.gartera.android.util.NumberUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

public class Preferences {

	public static int getTimespan(SharedPreferences prefs) {
		return prefs.getInt("timespan", 1);
	}

	/**
	 * Delegates to TimeUtils.rangeFor with the timespan kind, the first day of week and the stored
	 * range. The stored range falls back to today when none is saved.
	 */
	public static LongRange getPeriodRange(SharedPreferences prefs) {
		return TimeUtils.rangeFor(getTimespan(prefs),
				getFirstDayOfWeek(prefs), getTimespanRange(prefs));
	}

	public static LongRange getTimespanRange(SharedPreferences prefs) {
		return getStoredTimespan(prefs, getTodayRange());
	}

	public static boolean isSpeechFeedbackEnabled(SharedPreferences prefs) {
		return prefs.getBoolean("speechFeedback", true);
	}

	/**
	 * Gives the same result as floorTime, so no lower bound applies.
	 */
	public static long roundTime(SharedPreferences prefs, long millis) {
		return floorTime(prefs, millis);
	}

	public static long floorTime(SharedPreferences prefs, long millis) {
		// With Long.MIN_VALUE as the bound, the step-forward loop can only run for a result equal
		// to Long.MIN_VALUE. When the stored mode is 4, this call rounds with mode 2.
		return roundTimeWithMode(prefs, millis, Long.MIN_VALUE, 2);
	}

	public static long roundTimeInRange(SharedPreferences prefs, long millis, long beforeMillis) {
		// When the stored mode is 4 this rounds with mode 3, and the result is always pushed
		// strictly past beforeMillis.
		return roundTimeWithMode(prefs, millis, beforeMillis, 3);
	}

	/**
	 * Modes 1, 2 and 3 snap millis to a multiple of the stored minute step with
	 * NumberUtils.divideRound, divideTowardZero and divideCeil respectively, then add whole steps
	 * until the value exceeds beforeMillis. Mode 4 swaps in downUpMode and reruns the switch. Any
	 * other mode, including the default 0, returns millis untouched.
	 */
	private static long roundTimeWithMode(SharedPreferences prefs, long millis, long beforeMillis, int downUpMode) {
		int roundingMode = getTimeRoundingMode(prefs);
		while (true) {
			switch (roundingMode) {
				case 1: {
					// Math.max keeps the step at least 1 ms when the stored minute is 0 or
					// negative, so the division never sees zero. With the default 5 minutes the
					// step is 300000 ms.
					long roundMillis = Math.max(1, getTimeRoundingMinute(prefs) * 60000L);
					millis = NumberUtils.divideRound(millis, roundMillis) * roundMillis;
					// step forward until past beforeMillis
					while (millis <= beforeMillis)
						millis += roundMillis;
					break;
				}
				case 2: {
					long roundMillis = Math.max(1, getTimeRoundingMinute(prefs) * 60000L);
					millis = NumberUtils.divideTowardZero(millis, roundMillis) * roundMillis;
					// Example: with a step of 300000 and beforeMillis of 600000, a snapped 600000
					// is not past the bound, so one step is added to give 900000.
					while (millis <= beforeMillis)
						millis += roundMillis;
					break;
				}
				case 3: {
					long roundMillis = Math.max(1, getTimeRoundingMinute(prefs) * 60000L);
					millis = NumberUtils.divideCeil(millis, roundMillis) * roundMillis;
					while (millis <= beforeMillis)
						millis += roundMillis;
					break;
				}
				case 4: {
					// delegate to the caller's mode
					if (4 == downUpMode)
						throw new IllegalArgumentException("downUpMode");
					// Continuing returns to the switch with the caller's mode. The guard above
					// stops this from looping forever when downUpMode is itself 4.
					roundingMode = downUpMode;
					continue;
				}
				default:
					// Mode 0 and unknown values leave millis unrounded.
					break;
			}
			return millis;
		}
	}

	public static int getTimeRoundingMode(SharedPreferences prefs) {
		return prefs.getInt("timeRoundingMode", 0);
	}

	public static int getTimeRoundingMinute(SharedPreferences prefs) {
		return prefs.getInt("timeRoundingMinute", 5);
	}

	public static boolean isAutomateEnabled(SharedPreferences prefs) {
		return prefs.getBoolean("automate", true);
	}

	public static boolean isAutomaticBackup(SharedPreferences prefs) {
		return prefs.getBoolean("automaticBackup", false);
	}

	public static boolean isConfirmDelete(SharedPreferences prefs) {
		return prefs.getBoolean("confirmDelete", true);
	}

	public static int getDisplayTaskEditor(SharedPreferences prefs) {
		return prefs.getInt("displayTaskEditor", 2);
	}

	public static int getDisplayBreakEditor(SharedPreferences prefs) {
		return prefs.getInt("displayBreakEditor", 1);
	}

	public static boolean isNotifyActiveTask(SharedPreferences prefs) {
		return prefs.getBoolean("notifyActiveTask", true);
	}

	public static boolean isNotifyUseLed(SharedPreferences prefs) {
		return prefs.getBoolean("notifyUseLed", true);
	}

	public static int getFirstDayOfWeek(SharedPreferences prefs) {
		return prefs.getInt("firstDayOfWeek", 0);
	}

	public static int getDurationFormat(SharedPreferences prefs) {
		return prefs.getInt("durationFormat", 20);
	}

	public static int getCurrencySymbolStyle(SharedPreferences prefs) {
		return prefs.getInt("currencySymbol", 1);
	}

	/**
	 * Style 1 gives the locale's currency symbol. Every other style, including 0 and 2, gives the
	 * ISO 4217 code.
	 */
	public static String getCurrencySymbol(SharedPreferences prefs) {
		String currencySymbol;
		switch (getCurrencySymbolStyle(prefs)) {
			case 1:
				currencySymbol = getCurrency(prefs).getSymbol();
				break;
			default:
				currencySymbol = getCurrency(prefs).getCurrencyCode();
				break;
		}
		return currencySymbol;
	}

	/**
	 * Currency.getInstance throws for an unknown code or for a locale without a supported country.
	 * Each failure just moves on to the next choice, ending at USD.
	 */
	public static Currency getCurrency(SharedPreferences prefs) {
		String currencyCode = prefs.getString("currency", null);
		if (null != currencyCode) {
			try {
				return Currency.getInstance(currencyCode);
			} catch (Exception e) {
			}
		}

		try {
			return Currency.getInstance(Locale.getDefault());
		} catch (Exception e) {
		}

		return Currency.getInstance("USD");
	}

	public static String getPdfLayout(SharedPreferences prefs) {
		return prefs.getString("pdfLayout", "LETTER_NO9_A");
	}

	public static SharedPreferences.Editor putShowTagIds(SharedPreferences.Editor prefs, long[] value) {
		// A null or empty array removes the key rather than storing an empty string, so the getter
		// then parses null. The editor is returned for chaining, and the caller must still commit
		// or apply it.
		if (null == value || 0 == value.length)
			prefs.remove("showTagIds");
		else
			prefs.putString("showTagIds", NumberUtils.toCsv(value));
		return prefs;
	}

	public static long[] getShowTagIds(SharedPreferences prefs) {
		return NumberUtils.parseLongs(prefs.getString("showTagIds", null));
	}

	public static SharedPreferences.Editor putShowCalendarIds(SharedPreferences.Editor prefs, long[] value) {
		// Follows the same removal rule as putShowTagIds, under a separate key.
		if (null == value || 0 == value.length)
			prefs.remove("showCalendarIds");
		else
			prefs.putString("showCalendarIds", NumberUtils.toCsv(value));
		return prefs;
	}

	public static long[] getShowCalendarIds(SharedPreferences prefs) {
		return NumberUtils.parseLongs(prefs.getString("showCalendarIds", null));
	}

	public static int getShowProjectStatus(SharedPreferences prefs) {
		return prefs.getInt("showProjectStatus", -1);
	}

	public static int getMileageUnit(SharedPreferences prefs) {
		// The stored key is spelled milageUnit. A value of -1 means no unit has been chosen yet.
		int value = prefs.getInt("milageUnit", -1);
		if (-1 == value) {
			Locale locale = Locale.getDefault();
			// Locale.equals is exact, so only en_US and en_GB default to 1. For example, en_CA
			// gets 0.
			value = Locale.US.equals(locale) || Locale.UK.equals(locale)
					? 1 : 0;
		}
		return value;
	}

	public static boolean isUseContactOrganization(SharedPreferences prefs) {
		return prefs.getBoolean("useContactOrganization", true);
	}

	@SuppressLint("Recycle")
	public static boolean saveBackupIntent(Context context, Intent value) {
		try {
			// MODE_PRIVATE replaces any earlier file, so only the latest Intent is kept.
			FileOutputStream outStream = context.openFileOutput("backupIntent.parcel", Context.MODE_PRIVATE);
			try {
				Parcel out = Parcel.obtain();
				// The Intent is flattened with flags 0, and the parcel's raw bytes become the
				// whole file content. loadBackupIntent reverses this.
				value.writeToParcel(out, 0);
				outStream.write(out.marshall());
				outStream.flush();
			}
			finally {
				outStream.close();
			}
			return true;
		}
		catch ( Exception ex ) {
			// Any failure, including a write error, is logged and reported as false instead of
			// being thrown.
			Log.e("Settings", "Failed to save backupIntent", ex);
			return false;
		}
	}

    @SuppressLint("Recycle")
	public static Intent loadBackupIntent(Context context) {
		try {
			FileInputStream inStream = context.openFileInput("backupIntent.parcel");
			try {
				// The buffer doubles whenever it fills. A 5000-byte file reads 4096 bytes, the
				// buffer grows to 8192, then the remaining 904 bytes are read before read returns
				// -1.
				byte[] buf = new byte[4096];
				int offset = 0;
				while ( true ) {
					int len = inStream.read(buf, offset, buf.length - offset);
					if (-1 == len) break;
					offset += len;
					if (offset == buf.length) {
						byte[] temp = new byte[2 * offset];
						System.arraycopy(buf, 0, temp, 0, offset);
						buf = temp;
					}
				}
				Parcel in = Parcel.obtain();
				in.unmarshall(buf, 0, offset);
				// unmarshall leaves the position at the end of the data, so it is reset to 0
				// before the Intent is read back.
				in.setDataPosition(0);
				in.setDataSize(offset);
				return Intent.CREATOR.createFromParcel(in);
			}
			finally {
				inStream.close();
			}
		}
		catch ( FileNotFoundException ex ) {
		}
		catch ( Exception ex ) {
			Log.e("Settings", "Failed to load backupIntent", ex);
		}
		// A missing file means no backup Intent was saved and yields null silently. Other errors
		// are logged and also yield null.
		return null;
	}

	public static long getBackupTime(SharedPreferences prefs) {
		return prefs.getLong("backupTime", 0);
	}

	public static boolean isViewGeneratedFiles(SharedPreferences prefs) {
		return prefs.getBoolean("viewGeneratedFiles", true);
	}

	public static int getRecentActivityLimit(SharedPreferences prefs) {
		return prefs.getInt("recentActivityLimit", 10);
	}

	public static LongRange getStoredTimespan(SharedPreferences prefs, LongRange defaultValue) {
		// Both keys must exist. If one is present without the other, the result falls back to
		// defaultValue, so a half-stored range is never returned.
		return prefs.contains("timespanStartMillis") && prefs.contains("timespanEndMillis")
				? new LongRange(
				prefs.getLong("timespanStartMillis", 0),
				prefs.getLong("timespanEndMillis", 0))
				: defaultValue;
	}

	public static Uri.Builder appendExportCalendarId(SharedPreferences prefs, Uri.Builder uri) {
		// A value of -1 means no export calendar is chosen, and the query parameter is then
		// omitted.
		long calendarId = prefs.getLong("exportCalendarId", -1);
		if (-1 != calendarId) {
			uri = uri.appendQueryParameter("exportCalendarId", Long.toString(calendarId));
		}
		return uri;
	}

	public static Uri buildExportUri(SharedPreferences prefs, Uri baseUri) {
		Uri.Builder uri = baseUri.buildUpon();
		uri = appendExportCalendarId(prefs, uri);
		return uri.build();
	}

	public static int getTimePickerStyle(SharedPreferences prefs) {
		return prefs.getInt("timePickerStyle", 0);
	}

	public static DecimalFormat getMoneyFormat(SharedPreferences prefs) {
		int currencySymbolStyle = getCurrencySymbolStyle(prefs);
		return createCurrencyFormat(prefs, currencySymbolStyle);
	}

	public static DecimalFormat createCurrencyFormat(SharedPreferences prefs, int currencySymbolStyle) {
		// Style 0 uses a plain number format with no symbol. Other styles use the locale's
		// currency format.
		DecimalFormat df = 0 == currencySymbolStyle
				? (DecimalFormat)DecimalFormat.getNumberInstance()
				: (DecimalFormat)DecimalFormat.getCurrencyInstance();
		Currency currency = getCurrency(prefs);
		// The digit count follows the currency, for example 2 for USD and 0 for JPY. It is set as
		// both minimum and maximum, so amounts always show exactly that many digits.
		int fractionDigits = currency.getDefaultFractionDigits();
		df.setCurrency(currency);
		df.setMinimumFractionDigits(fractionDigits);
		df.setMaximumFractionDigits(fractionDigits);

		// Style 2 swaps the symbol for the ISO code. getDecimalFormatSymbols returns a copy, so
		// the symbols must be set back afterwards.
		if (2 == currencySymbolStyle) {
			DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
			dfs.setCurrencySymbol(currency.getCurrencyCode());
			df.setDecimalFormatSymbols(dfs);
		}
		return df;
	}

	private static LongRange getTodayRange() {
		long dayStart = TimeUtils.startOfDay().normalize(true);
		// The range spans 86400000 ms, which is 24 hours, from the start of the current day.
		return new LongRange(dayStart, dayStart + 86400000L);
	}

	public static boolean isMediaButtonEnabled(SharedPreferences prefs) {
		return prefs.getBoolean("mediaButton", false);
	}

}
