/*
 * A keypad view for entering a time of day, which collects typed digits in one int together with a
 * digit count and, in 12-hour mode, an AM/PM choice. init picks the 24-hour or 12-hour button set
 * from the system format, then each click edits timeValue, digitCount and amPmState.
 * refreshDisplay redraws the fields, enables only the keys that can extend a valid time, and
 * returns whether the entry is a complete time. notifyTimeChanged stores that result in timeSet
 * and reports either the time or that it was cleared. Getters return -1 until timeSet is true.
 */
package com.gartera.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.gartera.android.resources.Attrs;
import com.gartera.android.resources.Ids;
import com.gartera.android.resources.KeypadIds;
import com.gartera.android.resources.LayoutIds;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class KeypadTimePicker extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
	private Button firstActionButton;
	private Button secondActionButton;
	private Button backspaceButton;
	private Button[] digitButtons;
	private FastText labelPattern, labelValue;
	private FastText hourPattern, hourValue;
	private FastText minutePattern, minuteValue;
	private TimeChangedListener timeChangedListener;
	private boolean is24Hour;
	private String pattern;

	/**
	 * Typed digits as a decimal number, for example 930 for "9", "3", "0"; digitCount is kept
	 * separately because leading zeros do not change this value.
	 */
	private int timeValue;
	private int digitCount;
	/**
	 * 0 means no AM/PM chosen, 1 means AM and 2 means PM; this is only used in 12-hour mode.
	 */
	private int amPmState;
	private boolean timeSet;

	public KeypadTimePicker(Context context) {
		super(context);

		init(context, null, 0, 0);
	}

	private Button initButton(ViewGroup keypad, int row, int col, int id, Object tag, CharSequence text) {
		Button button = (Button)((ViewGroup)keypad.getChildAt(row)).getChildAt(col);
		button.setId(id);
		button.setTag(tag);
		button.setText(text);
		button.setOnClickListener(this);
		return button;
	}

	private Button initButtonWithTextSize(ViewGroup keypad, int row, int col, int id, Object tag, CharSequence text,
			float textSize) {
		Button button = initButton(keypad, row, col, id, tag, text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return button;
	}

	private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		// The 24-hour choice comes from the caller's context before any style wrapping and decides
		// which action buttons are created.
		is24Hour = DateFormat.is24HourFormat(context);
		pattern = context.getString(KeypadIds.kpp_pattern);

		TypedValue value = new TypedValue();
		if (0 == defStyleRes && context.getTheme().resolveAttribute(Attrs.keypadStyle, value, true))
			defStyleRes = value.data;
		if (0 != defStyleRes)
			context = new ContextThemeWrapper(context, defStyleRes);

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		CharSequence firstActionText, secondActionText;
		float amPmTextSize;
		LayoutInflater.from(context).inflate(LayoutIds.kpp_time_picker, this, true);

		Typeface iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/KeypadPickerIcons.ttf");

		context.getTheme().resolveAttribute(Attrs.keypadButtonSmallTextSize, value, true);
		amPmTextSize = value.getDimension(displayMetrics);

		hourPattern = (FastText)findViewById(Ids.hour_pattern);
		hourValue = (FastText)findViewById(Ids.hour_value);
		minutePattern = (FastText)findViewById(Ids.minute_pattern);
		minuteValue = (FastText)findViewById(Ids.minute_value);
		labelPattern = (FastText)findViewById(Ids.label_pattern);
		labelValue = (FastText)findViewById(Ids.label_value);

		backspaceButton = (Button)findViewById(Ids.backspace);
		backspaceButton.setTypeface(iconTypeface);
		backspaceButton.setOnClickListener(this);
		backspaceButton.setOnLongClickListener(this);

		ViewGroup keypad = (ViewGroup)findViewById(Ids.keypad);
		digitButtons =
				new Button[] { initButton(keypad, 3, 1, Ids.time, 0, "0"), initButton(keypad, 0, 0, Ids.time, 1, "1"),
						initButton(keypad, 0, 1, Ids.time, 2, "2"), initButton(keypad, 0, 2, Ids.time, 3, "3"),
						initButton(keypad, 1, 0, Ids.time, 4, "4"), initButton(keypad, 1, 1, Ids.time, 5, "5"),
						initButton(keypad, 1, 2, Ids.time, 6, "6"), initButton(keypad, 2, 0, Ids.time, 7, "7"),
						initButton(keypad, 2, 1, Ids.time, 8, "8"), initButton(keypad, 2, 2, Ids.time, 9, "9") };

		if (is24Hour) {
			firstActionText = ":00";
			secondActionText = ":30";
			// In 24-hour mode the bottom corners append minutes; the tag, 0 or 30, is the minute
			// value added in onClick.
			firstActionButton = initButtonWithTextSize(keypad, 3, 0, Ids.minutes_full, 0, firstActionText, amPmTextSize);
			secondActionButton =
					initButtonWithTextSize(keypad, 3, 2, Ids.minutes_full, 30, secondActionText, amPmTextSize);

			labelPattern.setVisibility(View.GONE);
			labelValue.setVisibility(View.GONE);
		} else {
			CharSequence[] amPmTexts = getAmPmTexts();
			firstActionText = amPmTexts[0];
			secondActionText = amPmTexts[1];
			firstActionButton = initButtonWithTextSize(keypad, 3, 0, Ids.am, null, firstActionText, amPmTextSize);
			secondActionButton = initButtonWithTextSize(keypad, 3, 2, Ids.pm, null, secondActionText, amPmTextSize);

			labelPattern.setText(pattern.subSequence(0, 1));
		}
		refreshDisplay();
	}

	private void setDisplayTexts(CharSequence hourPattern, CharSequence hourValue, CharSequence minutePattern,
			CharSequence minuteValue) {
		this.hourPattern.setText(hourPattern);
		this.hourValue.setText(hourValue);
		this.minutePattern.setText(minutePattern);
		this.minuteValue.setText(minuteValue);
	}

	/**
	 * Returns true only when the digits and AM/PM state form a complete valid time; callers use
	 * this result as timeSet.
	 */
	private boolean refreshDisplay() {
		boolean result = false;

		if (!is24Hour) {
			switch (amPmState) {
			case 1:
				labelPattern.setText(null);
				labelValue.setText(firstActionButton.getText());
				break;
			case 2:
				labelPattern.setText(null);
				labelValue.setText(secondActionButton.getText());
				break;
			default:
				labelPattern.setText(pattern.subSequence(0, 1));
				labelValue.setText(null);
			}
		}
		int count = digitCount, value = timeValue;
		StringBuilder sb = new StringBuilder("000").append(value);
		// Padding gives a four-digit string, so 5 becomes "0005" and substrings can pick the hour
		// and minute digits by position.
		sb.delete(0, sb.length() - 4); // Keep the last four digits, zero-padded.

		switch (count) {
		case 0:
			backspaceButton.setEnabled(false);
			setDisplayTexts(pattern.subSequence(0, 2), null, pattern.subSequence(0, 2), null);
			// In 12-hour mode digit 0 is off at the start, because no hour begins with 0.
			setKeypadEnabled(is24Hour ? 0b1111111111 : ~1);
			setActionEnabled(false);
			break;

		case 1:
			backspaceButton.setEnabled(true);
			setDisplayTexts(pattern.subSequence(0, 1), null, pattern.subSequence(0, 1), sb.subSequence(3, 4));
			// After a 0 or 1 in 24-hour mode any digit can follow, such as 09 or 19; otherwise
			// only 0–5 are allowed, so the next digit can be a minute tens digit (2:45) or a
			// second hour digit (23).
			setKeypadEnabled((is24Hour && value <= 1) ? 0b1111111111 : 0b111111);
			setActionEnabled(true);
			break;

		case 2:
			backspaceButton.setEnabled(true);
			setDisplayTexts(pattern.subSequence(0, is24Hour && value % 10 > 5 ? 2 : 1), null, null, sb.subSequence(2,
					4));
			// A second digit above 5 cannot start minutes, so the pair must be the hour and the
			// next digit, a minute tens digit, is limited to 0–5.
			setKeypadEnabled(value % 10 > 5 ? 0b111111 : 0b1111111111);
			// Action keys need the two digits to be a valid hour on their own, such as 09 with
			// ":30" or 11 with PM.
			if (is24Hour)
				setActionEnabled(value < 24);
			else
				setActionEnabled(value < 13);
			break;

		case 3: {
			// high is the first two digits and low the last one; for 173, high is 17 and low is 3.
			int high = value / 10;
			int low = value % 10;

			backspaceButton.setEnabled(true);
			if (is24Hour) {
				setDisplayTexts(pattern.subSequence(0, high < 24 ? 0 : 1), sb.subSequence(1, 2), null,
						sb.subSequence(2, 4));
				setKeypadEnabled(high < 24 && low < 6 ? 0b1111111111 : 0);
				setActionEnabled(false);
				// Three digits are read as H:MM, so 945 is complete as 9:45 while 975 is not.
				result = value / 100 < 24 && value % 100 < 60;
			} else {
				setDisplayTexts(pattern.subSequence(0, low < 13 ? 0 : 1), sb.subSequence(1, 2), null,
						sb.subSequence(2, 4));
				// Once AM or PM is chosen the keypad is locked; otherwise a fourth digit is
				// allowed only if it would give HH:MM with an hour up to 12 and minute tens 0–5.
				setKeypadEnabled(amPmState != 0 ? 0 : high < 13 && low < 6 ? 0b1111111111 : 0);
				boolean isValid = value / 100 < 13 && value % 100 < 60;
				setActionEnabled(isValid && amPmState == 0);
				result = isValid && amPmState != 0;
			}
		}
			break;

		case 4:
			setDisplayTexts(null, sb.subSequence(0, 2), null, sb.subSequence(2, 4));
			backspaceButton.setEnabled(true);
			// Four digits fill the display, so every digit is off; the earlier masks already
			// limited the hour and minute tens digits.
			setKeypadEnabled(0);
			setActionEnabled(!is24Hour && amPmState == 0);
			// A 24-hour time is complete with four digits, while a 12-hour time still needs AM or
			// PM.
			result = is24Hour || amPmState != 0;
			break;
		}

		return result;
	}

	/**
	 * Uses the default locale's AM/PM strings, indexed by Calendar.AM and Calendar.PM, in upper
	 * case for the button labels.
	 */
	private CharSequence[] getAmPmTexts() {
		Locale locale = Locale.getDefault();
		String[] ampm = new DateFormatSymbols(locale).getAmPmStrings();
		return new CharSequence[] { ampm[Calendar.AM].toUpperCase(locale), ampm[Calendar.PM].toUpperCase(locale) };
	}

	private void setActionEnabled(boolean value) {
		firstActionButton.setEnabled(value);
		secondActionButton.setEnabled(value);
	}

	// Bit i of the mask enables the button for digit i.
	private void setKeypadEnabled(int enabledMask) {
		// A zero mask also clears the hour placeholder text.
		if (0 == enabledMask)
			hourPattern.setText(null);
		for (int i = digitButtons.length; --i >= 0;)
			digitButtons[i].setEnabled((1 << i & enabledMask) != 0);
	}

	public void setTime(int hourOfDay, int minute) {
		if (!is24Hour) {
			// Converts to 12-hour form: 0 becomes 12 AM, 13 becomes 1 PM and 12 stays 12 PM.
			amPmState = hourOfDay < 12 ? 1 : 2;
			hourOfDay %= 12;
			if (0 == hourOfDay)
				hourOfDay += 12;
		}
		timeValue = hourOfDay * 100 + minute;
		// The digit count is inferred from the value, so 9:05 is 905 with three digits and 10:05
		// is 1005 with four.
		digitCount = timeValue / 1000 != 0 ? 4 : 3;
		timeSet = true;
		refreshDisplay();
	}

	/**
	 * Called after every key press with refreshDisplay's result, so timeSet always reflects the
	 * latest entry.
	 */
	protected void notifyTimeChanged(boolean timeSet) {
		this.timeSet = timeSet;
		if (null != timeChangedListener) {
			if (timeSet)
				timeChangedListener.onTimeChanged(this, getHourOfDay(), getMinute());
			else
				timeChangedListener.onTimeCleared(this);
		}
	}

	public boolean isTimeSet() {
		return timeSet;
	}

	public int getHourOfDay() {
		if (!timeSet)
			return -1;
		int result = timeValue / 100;
		if (!is24Hour) {
			// Reverses the 12-hour form: 12 AM gives 0, and 12 PM gives 0 + 12 = 12.
			result %= 12;
			if (2 == amPmState)
				result += 12;
		}
		return result;
	}

	public int getMinute() {
		if (!timeSet)
			return -1;
		return timeValue % 100;
	}

	@Override
	public void onClick(View v) {
		v.setPressed(false);
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		int id = v.getId();
		if (Ids.backspace == id) {
			// Backspace clicked, back one digit.
			if (0 == amPmState) {
				timeValue /= 10;
				--digitCount;
			} else {
				// When AM/PM is set, backspace first removes only that choice and keeps the
				// digits.
				amPmState = 0;
			}
			notifyTimeChanged(refreshDisplay());
		} else if (Ids.time == id) {
			// Digit time clicked. Append digit to the digit sequence.
			timeValue = timeValue * 10 + (Integer)v.getTag();
			++digitCount;
			notifyTimeChanged(refreshDisplay());
		} else if (Ids.minutes_full == id) {
			// Full minutes clicked. Append :00 or :30 to the digit sequence.
			timeValue = timeValue * 100 + (Integer)v.getTag();
			// For example, "9" followed by ":30" gives 930 with three digits.
			digitCount += 2;
			notifyTimeChanged(refreshDisplay());
		} else if (Ids.am == id) {
			// AM clicked, add AM/PM and valid time.
			if (timeValue < 13) {
				// A bare hour of one or two digits is shifted into H:00 or HH:00, so "9" then AM
				// gives 900 with three digits; longer entries are kept as they are.
				timeValue *= 100;
				digitCount += 2;
			}
			amPmState = 1;
			notifyTimeChanged(refreshDisplay());
		} else if (Ids.pm == id) {
			// PM clicked, add AM/PM and valid time.
			if (timeValue < 13) {
				timeValue *= 100;
				digitCount += 2;
			}
			amPmState = 2;
			notifyTimeChanged(refreshDisplay());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		v.setPressed(false);
		v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

		int id = v.getId();
		if (Ids.backspace == id) {
			// Backspace long pressed, clear digit sequence.
			amPmState = 0;
			// Clears everything and reports onTimeCleared, because refreshDisplay returns false
			// with zero digits.
			timeValue = digitCount = 0;
			notifyTimeChanged(refreshDisplay());
			return true;
		}
		return false;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState)state;
		super.onRestoreInstanceState(ss.getSuperState());
		// The hourOfDay field carries timeValue and the minute field carries digitCount, as
		// written by onSaveInstanceState.
		timeValue = ss.hourOfDay;
		digitCount = ss.minute;
		amPmState = is24Hour ? 0 : ss.amPmState;
		// timeSet is recomputed from the restored digits, and the listener is not notified.
		timeSet = refreshDisplay();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, timeValue, digitCount, amPmState);
	}

	public void setOnTimeChangedListener(TimeChangedListener timeChangedListener) {
		this.timeChangedListener = timeChangedListener;
	}

	/**
	 * A {@link Parcelable} representing the {@link KeypadTimePicker}'s state.
	 */
	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new TimeSavedStateCreator());

		public int hourOfDay;
		public int minute;
		public int amPmState;

		/**
		 * The three ints are read in the order writeToParcel writes them.
		 */
		protected SavedState(Parcel parcel, ClassLoader loader) {
			super(parcel);
			this.hourOfDay = parcel.readInt();
			this.minute = parcel.readInt();
			this.amPmState = parcel.readInt();
		}

		SavedState(Parcelable superState, int hourOfDay, int minute, int amPmState) {
			super(superState);
			this.hourOfDay = hourOfDay;
			this.minute = minute;
			this.amPmState = amPmState;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			super.writeToParcel(parcel, flags);
			parcel.writeInt(hourOfDay);
			parcel.writeInt(minute);
			parcel.writeInt(amPmState);
		}
	}
}
