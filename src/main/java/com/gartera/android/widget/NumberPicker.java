package com.gartera.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The number picker of Android versions before 3.0 (DurationPickerDialog$Legacy): shows the current value
 * of a range through a formatter; a click steps to the next value, wrapping at the end of the range.
 */
public class NumberPicker extends TextView {
	/**
	 * Pads to at least two digits: 5 shows as "05", 123 stays "123".
	 */
	public static final ValueFormatter TWO_DIGIT_FORMATTER = new ValueFormatter() {
		@Override
		public String format (int value) {
			return String.format("%02d", value);
		}
	};

	private int start, end, current;
	private ValueFormatter formatter;
	private OnValueChangeListener listener;

	public NumberPicker (Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setRange (int start, int end) {
		this.start = start;
		this.end = end;
		// Clamps the current value into the new range.
		setCurrent(current);
	}

	public int getCurrent () {
		return current;
	}

	public void setCurrent (int value) {
		// If start exceeds end, the value is always start.
		current = Math.max(start, Math.min(end, value));
		setText(null == formatter ? String.valueOf(current) : formatter.format(current));
	}

	public void setFormatter (ValueFormatter formatter) {
		this.formatter = formatter;
		setCurrent(current);
	}

	public void setOnChangeListener (OnValueChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick () {
		int old = current;
		// Steps up by one and wraps past end to start. With a range of 0 to 59, 59 goes to 0.
		setCurrent(current < end ? current + 1 : start);
		if (null != listener)
			listener.onValueChanged(this, old, current);
		// The listener is told before super.performClick runs any click listener.
		return super.performClick();
	}
}
