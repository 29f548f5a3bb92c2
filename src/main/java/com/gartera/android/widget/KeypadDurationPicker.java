/*
 * A keypad view for entering a duration, which keeps every digit typed in one int and shows it as
 * hours, minutes and optionally seconds. init inflates the layout and wires each button to onClick
 * and the backspace also to onLongClick. Each key press edits durationValue and then calls
 * refreshDisplay, which rewrites the text fields and enables only the keys that can still be
 * pressed. Key presses also notify the listener, while setDuration, setShowSeconds and state
 * restore only redraw. SavedState carries durationValue and showSeconds across a save and restore.
 */
package com.gartera.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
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
import com.gartera.android.resources.LayoutIds;
import com.gartera.android.resources.Styleables;

public class KeypadDurationPicker extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
	private Button backspaceButton;
	private Button[] digitButtons;
	private Button doubleZeroButton;
	private FastText hourValue, hourLabel, minuteValue, minuteLabel, secondValue, secondLabel;
	private DurationChangedListener durationChangedListener;
	private boolean showSeconds;

	/**
	 * Typed digits packed as decimal, HMMSS when seconds are shown and HHHMM otherwise, so 1h 23m
	 * 45s is 12345 and 1h 23m is 123; at most five digits.
	 */
	private int durationValue;

	public KeypadDurationPicker(Context context) {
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

	/**
	 * The constructor passes null attrs, so the styled attributes come only from defStyle and the
	 * theme.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		TypedValue value = new TypedValue();
		// With no explicit style resource, fall back to the theme's keypadStyle attribute.
		if (0 == defStyleRes && context.getTheme().resolveAttribute(Attrs.keypadStyle, value, true))
			defStyleRes = value.data;
		if (0 != defStyleRes)
			context = new ContextThemeWrapper(context, defStyleRes);
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		LayoutInflater.from(context).inflate(LayoutIds.kpp_duration_picker, this, true);
		context.getTheme().resolveAttribute(Attrs.keypadButtonSmallTextSize, value, true);
		float dzTextSize = value.getDimension(displayMetrics);
		Typeface iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/KeypadPickerIcons.ttf");

		hourValue = (FastText)findViewById(Ids.hour_value);
		hourLabel = (FastText)findViewById(Ids.hour_label);
		minuteValue = (FastText)findViewById(Ids.minute_value);
		minuteLabel = (FastText)findViewById(Ids.minute_label);
		secondValue = (FastText)findViewById(Ids.second_value);
		secondLabel = (FastText)findViewById(Ids.second_label);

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

		initButton(keypad, 3, 0, 0, 0, null).setVisibility(View.INVISIBLE); // Unused key in the bottom row, hidden.
		doubleZeroButton = initButtonWithTextSize(keypad, 3, 2, Ids.double_zero, 0, "00", dzTextSize);

		// Index 0 of the styleable is read as the show-seconds flag, which defaults to true.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.KeypadDurationPicker, defStyle, 0);
		showSeconds = a.getBoolean(0, true);
		a.recycle();

		int visibility = showSeconds ? View.VISIBLE : View.GONE;
		secondValue.setVisibility(visibility);
		secondLabel.setVisibility(visibility);

		refreshDisplay();
	}

	private void refreshDisplay() {
		updateValueText();
		updateEnabledState();
	}

	private void updateValueText() {
		// Padding with four zeros and keeping the last five characters gives a fixed five-digit
		// string, so 123 becomes "00123".
		StringBuilder sb = new StringBuilder("0000").append(durationValue);
		sb.delete(0, sb.length() - 5);
		if (showSeconds) {
			hourValue.setText(sb.subSequence(0, 1));
			minuteValue.setText(sb.subSequence(1, 3));
			secondValue.setText(sb.subSequence(3, 5));
		} else {
			// Without seconds the first three digits are hours, so "00123" shows hour "001" and
			// minutes "23".
			hourValue.setText(sb.subSequence(0, 3));
			minuteValue.setText(sb.subSequence(3, 5));
			secondValue.setText(null);
		}
	}

	private void updateEnabledState() {
		// At zero, mask ~1 turns off digit 0 so no leading zero is entered; below 10000 there is
		// room for another digit; at five digits every key is off.
		setKeypadEnabled(durationValue == 0 ? ~1 : durationValue < 10000 ? 0b1111111111 : 0);
		// Double zero appends two digits, so it is allowed only for values 1 to 999, which keeps
		// the result within five digits (999 becomes 99900).
		doubleZeroButton.setEnabled(0 < durationValue && durationValue < 999 + 1);
	}

	// Bit i of the mask enables the button for digit i.
	private void setKeypadEnabled(int enabledMask) {
		for (int i = digitButtons.length; --i >= 0;)
			digitButtons[i].setEnabled((1 << i & enabledMask) != 0);
	}

	protected void notifyDurationChanged() {
		if (null != durationChangedListener)
			durationChangedListener.onDurationChanged(this, getHours(), getMinutes(), getSeconds());
	}

	/**
	 * Inputs are reduced to total seconds and split again, so (1, 90, 0) gives 9000 s, which is 2h
	 * 30m 0s and is stored as 23000.
	 */
	public void setDuration(int hours, int minutes, int seconds) {
		int sec = hours * 3600 + minutes * 60 + seconds;
		hours = sec / 3600;
		minutes = sec / 60 % 60;
		seconds = sec % 60;
		if (showSeconds) {
			// The hour cap keeps the value within five digits; longer spans are clamped rather
			// than wrapped.
			if (hours > 9)
				hours = 9;
			durationValue = seconds + minutes * 100 + hours * 10000;
		} else {
			if (hours > 999)
				hours = 999;
			durationValue = minutes + hours * 100;
		}
		refreshDisplay();
	}

	public int getHours() {
		// Getters read the packed digits directly, so typed minutes or seconds can be as high as
		// 99.
		return showSeconds ? durationValue / 10000 % 10 : durationValue / 100 % 1000;
	}

	public int getMinutes() {
		return showSeconds ? durationValue / 100 % 100 : durationValue % 100;
	}

	public int getSeconds() {
		return showSeconds ? durationValue % 100 : 0;
	}

	@Override
	public void onClick(View v) {
		v.setPressed(false);
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		int id = v.getId();
		if (Ids.backspace == id) {
			// Integer division drops the last typed digit, for example 1234 becomes 123.
			durationValue /= 10;
			refreshDisplay();
			notifyDurationChanged();
		} else if (Ids.time == id) {
			// The tag holds the digit, so pressing 5 on 12 gives 125.
			durationValue = durationValue * 10 + (Integer)v.getTag();
			refreshDisplay();
			notifyDurationChanged();
		} else if (Ids.double_zero == id) {
			durationValue *= 100;
			refreshDisplay();
			notifyDurationChanged();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		v.setPressed(false);
		v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

		int id = v.getId();
		if (Ids.backspace == id) {
			// Backspace long pressed, clear value.
			if (durationValue != 0) {
				durationValue = 0;
				refreshDisplay();
				notifyDurationChanged();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Restoring applies showSeconds before setting the value, so the scaling in setShowSeconds
		// does not alter the saved digits.
		SavedState ss = (SavedState)state;
		super.onRestoreInstanceState(ss.getSuperState());
		setShowSeconds(ss.showSeconds);
		durationValue = ss.value;
		refreshDisplay();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, durationValue, showSeconds);
	}

	public void setOnDurationChangedListener(DurationChangedListener durationChangedListener) {
		this.durationChangedListener = durationChangedListener;
	}

	public void setShowSeconds(boolean showSeconds) {
		// Switching modes shifts the digits by two places so the seconds are added or removed;
		// 12345 (1h 23m 45s) becomes 123, and turning seconds back on gives 12300.
		if (showSeconds != this.showSeconds) {
			this.showSeconds = showSeconds;
			int visibility = this.showSeconds ? View.VISIBLE : View.GONE;
			secondValue.setVisibility(visibility);
			secondLabel.setVisibility(visibility);
			if (showSeconds)
				durationValue *= 100;
			else
				durationValue /= 100;
			refreshDisplay();
		}
	}

	/**
	 * A {@link android.os.Parcelable} representing the {@link KeypadDurationPicker}'s state.
	 */
	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new DurationSavedStateCreator());

		public int value;

		public boolean showSeconds;

		/**
		 * Fields are read in the same order writeToParcel writes them, and the flag is stored as
		 * an int, 1 or 0.
		 */
		protected SavedState(Parcel parcel, ClassLoader loader) {
			super(parcel);
			this.value = parcel.readInt();
			this.showSeconds = parcel.readInt() != 0;
		}

		SavedState(Parcelable superState, int value, boolean showSeconds) {
			super(superState);
			this.value = value;
			this.showSeconds = showSeconds;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			super.writeToParcel(parcel, flags);
			parcel.writeInt(value);
			parcel.writeInt(showSeconds ? 1 : 0);
		}
	}
}
