/*
 * Shows a duration as clickable text and opens a picker dialog, chosen by the time picker style
 * preference, when clicked. The dialog reports back through onDurationSelected, onDurationSet or
 * the neutral infinity button. All of these funnel into setDuration or setInfinite, which keep
 * hours, minutes, the infinite flag and the displayed text in step and notify the listener.
 * Infinity is reachable only while allowInfinity is true, and otherwise setInfinite falls back to
 * zero. The last dialog is kept so clicks don't stack dialogs and so it can be dismissed on
 * detach.
 */
package com.gartera.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartera.android.app.DurationPickerDialog;
import com.gartera.android.app.KeypadDurationPickerDialog;
import com.gartera.android.app.OnDurationSelectedListener;
import com.gartera.android.app.OnKeypadDurationSetListener;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.Styleable;

/**
 * A spinner like element that can be used for duration inputs.
 * Clicking on the spinner opens a duration dialog, which when confirmed, updates the spinner's value accordingly.
 */
public class DurationSpinner extends TextView implements DialogInterface.OnClickListener, OnDurationSelectedListener, OnKeypadDurationSetListener {
	private OnDurationChangedListener onDurationChangedListener;
	/**
	 * The last dialog created, or null after a detach.
	 */
	private AlertDialog dialog;
	private boolean allowInfinity;
	private CharSequence prompt;
	private int hours;
	private int minutes;
	/**
	 * When true, hours and minutes are zero and getMillis returns null.
	 */
	private boolean infinite;

	public DurationSpinner(Context context) {
		super(context);
		init(context, null, 0);
	}

	public DurationSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public DurationSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		setClickable(true);
		setFocusable(true);
		setSingleLine(true);
		// Keeps the displayed text across instance state saves.
		setFreezesText(true);

		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.DurationSpinner, defStyle, 0);
		prompt = a.getString(0);
		allowInfinity = a.getBoolean(1, false);
		a.recycle();

		// The listener is still null here, so this initial value notifies nobody.
		if (allowInfinity)
			setInfinite();
		else
			setDuration(0, 0);
	}

	public void setDuration(int hours, int minutes) {
		// Normalises through total minutes. For example, 1h 75m becomes 135 minutes, which is 2h
		// 15m.
		int m = hours * 60 + minutes;
		this.hours = m / 60;
		this.minutes = m % 60;
		infinite = false;
		setText(getContext().getString(ResourceIds.format_duration_medium, this.hours, this.minutes));
		if (null != onDurationChangedListener)
			onDurationChangedListener.onDurationChanged(this, this.hours, this.minutes);
	}

	public void setDurationMillis(long duration) {
		// Negative input clamps to zero and leftover seconds are truncated. For example, 5,430,000
		// ms is 90 minutes, which is 1h 30m.
		if (duration < 0)
			duration = 0;
		long mins = duration / 60000L;
		long hrs = mins / 60L;
		setDuration((int) hrs, (int) (mins - 60L * hrs));
	}

	@Override
	public void onDurationSelected(DurationPickerDialog dialog, int hours, int minutes) {
		setDuration(hours, minutes);
	}

	@Override
	public void onDurationSet(KeypadDurationPicker picker, int hours, int minutes, int seconds) {
		// Seconds from the keypad picker are dropped.
		setDuration(hours, minutes);
	}

	public boolean isInfinite() {
		return infinite;
	}

	public void setInfinite() {
		// When infinity isn't allowed, this becomes 0:00 and fires onDurationChanged instead of
		// onDurationInfinite.
		if (allowInfinity) {
			hours = 0;
			minutes = 0;
			infinite = true;
			setText("\u221e");
			if (null != onDurationChangedListener)
				onDurationChangedListener.onDurationInfinite(this);
		} else
			setDuration(0, 0);
	}

	public int getHours() {
		return hours;
	}

	/**
	 * For example, 2h 15m gives 3,600,000 * 2 + 60,000 * 15 = 8,100,000.
	 */
	public Long getMillis() {
		return infinite
				? null
				: Long.valueOf(3600000L * hours + 60000L * minutes);
	}

	public int getMinutes() {
		return minutes;
	}

	public CharSequence getPrompt() {
		return prompt;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the neutral infinity button is handled here, because picked values arrive through
		// the duration listener methods.
		if (DialogInterface.BUTTON_NEUTRAL == which)
			setInfinite();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dismisses any dialog so it doesn't stay open after the view leaves its window.
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(((DurationSpinner$SavedState) state).getSuperState());
		// Goes through the setters so the text is rebuilt and the listener notified. If infinity
		// is no longer allowed, the saved infinite state becomes 0:00.
		if (((DurationSpinner$SavedState) state).infinite)
			setInfinite();
		else
			setDuration(((DurationSpinner$SavedState) state).hours, ((DurationSpinner$SavedState) state).minutes);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return new DurationSpinner$SavedState(super.onSaveInstanceState(), hours, minutes, infinite);
	}

	@Override
	public boolean performClick() {
		// A new dialog is built only when none is showing, so repeated clicks don't stack dialogs.
		if (null == dialog || !dialog.isShowing()) {
			Context context = getContext();
			// Style 1 opens the keypad seeded with the current value, style 2 uses the keypad's
			// other constructor, and any other style uses the default dialog titled with the
			// prompt.
			switch (Preferences.getTimePickerStyle(PreferenceManager.getDefaultSharedPreferences(context))) {
				case 1:
					dialog = new KeypadDurationPickerDialog(context, this, hours, minutes);
					break;
				case 2:
					dialog = new KeypadDurationPickerDialog(context, this, false);
					break;
				default:
					dialog = DurationPickerDialog.createDialog(context, this, hours, minutes);
					if (null != prompt)
						dialog.setTitle(prompt);
					break;
			}
			// The infinity button is added for every style and routed to onClick.
			if (allowInfinity)
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "\u221e", this);
			dialog.show();
		}
		// Doesn't call super, so any OnClickListener set on the view is not invoked.
		return true;
	}

	/**
	 * Affects only later dialogs and setInfinite calls, and an infinite value already set stays.
	 */
	public void setAllowInfinity(boolean allowInfinity) {
		this.allowInfinity = allowInfinity;
	}

	public void setOnDurationChangedListener(OnDurationChangedListener onDurationChangedListener) {
		this.onDurationChangedListener = onDurationChangedListener;
	}

	/**
	 * The prompt is used only as the default dialog's title.
	 */
	public void setPrompt(CharSequence prompt) {
		this.prompt = prompt;
	}

	public void setPrompt(int resid) {
		this.prompt = getContext().getText(resid);
	}

}
