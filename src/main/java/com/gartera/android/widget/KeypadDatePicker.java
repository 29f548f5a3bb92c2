/*
 * Lets the user enter a date on three swipeable keypads, one each for year, month and day, placed
 * in the order the locale uses for date fields. Each click appends a digit or picks a month, moves
 * the pager on once that field can take no more input, and then calls updateView. updateView
 * redraws the header text, enables only the buttons that can still lead to a real calendar date,
 * and tells the listener whether the date is complete. Year and day hold 0 and month holds -1
 * while unset. Backspace removes the last entry, and a long press on it clears everything. The
 * three values are saved and restored through the nested SavedState.
 */
package com.gartera.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.text.format.Time;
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
import android.widget.LinearLayout;

import com.gartera.android.resources.Attrs;
import com.gartera.android.resources.Ids;
import com.gartera.android.resources.KeypadIds;
import com.gartera.android.resources.LayoutIds;
import com.gartera.android.widget2.ViewArrayAdapter;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class KeypadDatePicker extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Linear search that returns the first position of value, or -1 if it is absent; i counts up
	 * while e counts down only to stop the loop after array.length steps.
	 */
	private static int indexOf(char[] array, char value) {
		for (int i = 0, e = array.length - 1; e >= 0; ++i, --e)
			if (array[i] == value)
				return i;
		return -1;
	}
	
	/**
	 * Creates no view: it configures the Button already inflated at this row and column of the
	 * keypad grid. It sets the id that onClick dispatches on and a tag carrying the button's
	 * value, and routes the button's clicks to this picker.
	 */
	private Button createButton(ViewGroup keypad, int row, int col, int id, Object tag, CharSequence text) {
		ViewGroup keyContainer = (ViewGroup)keypad.getChildAt(row);
		Button view = (Button)keyContainer.getChildAt(col);
		view.setId(id);
		view.setTag(tag);
		view.setText(text);
		view.setOnClickListener(this);
		return view;
	}
	
	private Button createSizedButton(ViewGroup keypad, int row, int col, int id, Object tag, CharSequence text, float textSize) {
		Button view = createButton(keypad, row, col, id, tag, text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return view;
	}
	
	/**
	 * Buttons are stored so that the array index equals the digit, or the zero-based month, which
	 * lets setButtonsEnabled read bit i of a mask as digit i or month i.
	 */
	private Button[] yearButtons;
	private Button[] monthButtons;
	private Button[] dayButtons;
	private Button yearFullButton;
	private Button dayAcceptButton;
	private Button backspaceButton;
	
	private ViewPager pager;
	/**
	 * Tallest natural height among the three keypads; it is the pager's minimum height and is used
	 * again in onMeasure.
	 */
	private int keypadHeight;
	private com.gartera.android.widget2.IndicatorDrawable indicator;
	ViewGroup indicatorView;
	
	/**
	 * Locale field order, e.g. {'d','M','y'}; position i is both the pager page and the keypad
	 * built for that field.
	 */
	char[] dateFormatOrder;
	FastText yearPattern, yearValue;
	FastText monthPattern, monthValue;
	FastText dayPattern, dayValue;
	private String datePattern;
	
	/**
	 * Unset markers: year and day are 0, and month is -1 because 0 already means January.
	 */
	private int year;
	private int month = -1;
	private int day;
	/**
	 * Set only by notifyDateChanged and setDate; the getters return -1 while it is false.
	 */
	private boolean hasDate;
	
	public KeypadDatePicker(Context context) {
		super(context, null, 0);
		init(context, null, 0, 0);
	}
	
	/**
	 * Backspace is disabled only on the first page while that page's field is empty, because
	 * nothing there or before it can be deleted; on any later page deleteDigit can always step
	 * back.
	 */
	private void updateBackspace(int currentItem) {
		switch (dateFormatOrder[currentItem]) {
			case 'y':
				backspaceButton.setEnabled(currentItem != 0 || year != 0);
				break;
			case 'M':
				backspaceButton.setEnabled(currentItem != 0 || month != -1);
				break;
			case 'd':
				backspaceButton.setEnabled(currentItem != 0 || day != 0);
				break;
		}
	}
	
	/**
	 * Removes the last digit of this page's field, e.g. year 2024 becomes 202, while a month is
	 * cleared whole. If the field was already empty and deletePrevious is set, it moves to the
	 * previous page and deletes there once, passing false so the cascade stops after one page.
	 */
	private void deleteDigit(int currentItem, boolean deletePrevious) {
		switch (dateFormatOrder[currentItem]) {
			case 'y':
				if (year != 0) {
					year /= 10;
					deletePrevious = false;
				}
				break;
			case 'M':
				if (month != -1) {
					month = -1;
					deletePrevious = false;
				}
				break;
			case 'd':
				if (day != 0) {
					day /= 10;
					deletePrevious = false;
				}
				break;
		}
		if (deletePrevious) {
			int item = currentItem - 1;
			if (item >= 0) {
				pager.setCurrentItem(item);
				deleteDigit(item, false);
			}
		}
	}
	
	/**
	 * A keypadStyle of 0 means it is looked up in the theme; when one is found the context is
	 * wrapped, so every view inflated below picks up that style.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle, int keypadStyle) {
		Time now = new Time();
		now.setToNow();
		
		TypedValue value = new TypedValue();
		
		if (keypadStyle == 0)
			if (context.getTheme().resolveAttribute(Attrs.keypadStyle, value, true))
				keypadStyle = value.data;
		if (keypadStyle != 0)
			context = new ContextThemeWrapper(context, keypadStyle);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		dateFormatOrder = DateFormat.getDateFormatOrder(context);
		datePattern = context.getString(KeypadIds.kpp_pattern);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		inflater.inflate(LayoutIds.kpp_date_picker, this, true);
		
		// The backspace and accept buttons draw their labels with this icon font.
		Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "fonts/KeypadPickerIcons.ttf");
		
		context.getTheme().resolveAttribute(Attrs.keypadButtonSmallTextSize, value, true);
		float headerTextSize = value.getDimension(dm);
		
		ViewGroup display = (ViewGroup)findViewById(Ids.display);
		
		// Each keypad is inflated from the same grid layout, and the matching header fragment is
		// appended to display in the same loop, so the header reads in locale order.
		ViewGroup[] keypads = new ViewGroup[3];
		for (int i = 0; i < keypads.length; ++i) {
			ViewGroup keypad = (ViewGroup)inflater.inflate(LayoutIds.kpp_keypad, pager, false);
			keypads[i] = keypad;
			
			switch (dateFormatOrder[i]) {
				case 'y':
					inflater.inflate(LayoutIds.kpp_date_year, display, true);
					// Digits follow a phone layout with 0 at row 3, column 1, and the unused cell
					// at row 3, column 0 is hidden.
					yearButtons = new Button[] {
						createButton(keypad, 3, 1, Ids.year, 0, "0"),
						createButton(keypad, 0, 0, Ids.year, 1, "1"),
						createButton(keypad, 0, 1, Ids.year, 2, "2"),
						createButton(keypad, 0, 2, Ids.year, 3, "3"),
						createButton(keypad, 1, 0, Ids.year, 4, "4"),
						createButton(keypad, 1, 1, Ids.year, 5, "5"),
						createButton(keypad, 1, 2, Ids.year, 6, "6"),
						createButton(keypad, 2, 0, Ids.year, 7, "7"),
						createButton(keypad, 2, 1, Ids.year, 8, "8"),
						createButton(keypad, 2, 2, Ids.year, 9, "9"),
					};
					createButton(keypad, 3, 0, 0, 0, null).setVisibility(View.INVISIBLE);
					// Enters the whole current year in one tap; its tag holds that year for
					// onClick and updateButtons.
					yearFullButton = createSizedButton(keypad, 3, 2, Ids.year_full, now.year, Integer.toString(now.year), headerTextSize);
					break;
				case 'M':
					inflater.inflate(LayoutIds.kpp_date_month, display, true);
					CharSequence[] abbr = getMonthAbbreviations();
					monthButtons = new Button[] {
						createSizedButton(keypad, 0, 0, Ids.month, 0, abbr[0], headerTextSize),
						createSizedButton(keypad, 0, 1, Ids.month, 1, abbr[1], headerTextSize),
						createSizedButton(keypad, 0, 2, Ids.month, 2, abbr[2], headerTextSize),
						createSizedButton(keypad, 1, 0, Ids.month, 3, abbr[3], headerTextSize),
						createSizedButton(keypad, 1, 1, Ids.month, 4, abbr[4], headerTextSize),
						createSizedButton(keypad, 1, 2, Ids.month, 5, abbr[5], headerTextSize),
						createSizedButton(keypad, 2, 0, Ids.month, 6, abbr[6], headerTextSize),
						createSizedButton(keypad, 2, 1, Ids.month, 7, abbr[7], headerTextSize),
						createSizedButton(keypad, 2, 2, Ids.month, 8, abbr[8], headerTextSize),
						createSizedButton(keypad, 3, 0, Ids.month, 9, abbr[9], headerTextSize),
						createSizedButton(keypad, 3, 1, Ids.month, 10, abbr[10], headerTextSize),
						createSizedButton(keypad, 3, 2, Ids.month, 11, abbr[11], headerTextSize),
					};
					break;
				case 'd':
					inflater.inflate(LayoutIds.kpp_date_day, display, true);
					dayButtons = new Button[] {
						createButton(keypad, 3, 1, Ids.day, 0, "0"),
						createButton(keypad, 0, 0, Ids.day, 1, "1"),
						createButton(keypad, 0, 1, Ids.day, 2, "2"),
						createButton(keypad, 0, 2, Ids.day, 3, "3"),
						createButton(keypad, 1, 0, Ids.day, 4, "4"),
						createButton(keypad, 1, 1, Ids.day, 5, "5"),
						createButton(keypad, 1, 2, Ids.day, 6, "6"),
						createButton(keypad, 2, 0, Ids.day, 7, "7"),
						createButton(keypad, 2, 1, Ids.day, 8, "8"),
						createButton(keypad, 2, 2, Ids.day, 9, "9"),
					};
					createButton(keypad, 3, 0, 0, null, null).setVisibility(View.INVISIBLE);
					dayAcceptButton = createButton(keypad, 3, 2, Ids.day_accept, null, "B");
					dayAcceptButton.setTypeface(iconFont);
					// On the last page there is no next page for accept to move to, so it is
					// hidden.
					if (i == 2)
						dayAcceptButton.setVisibility(View.INVISIBLE);
					break;
			}
			
			// Measuring with UNSPECIFIED specs gives each keypad's natural height; keeping the
			// maximum stops the pager from resizing between pages.
			keypad.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			keypadHeight = Math.max(keypadHeight, keypad.getMeasuredHeight());
		}
		
		yearPattern = (FastText)findViewById(Ids.year_pattern);
		yearValue = (FastText)findViewById(Ids.year_value);
		monthPattern = (FastText)findViewById(Ids.month_pattern);
		monthValue = (FastText)findViewById(Ids.month_value);
		dayPattern = (FastText)findViewById(Ids.day_pattern);
		dayValue = (FastText)findViewById(Ids.day_value);
		yearPattern.setOnClickListener(this);
		yearValue.setOnClickListener(this);
		monthPattern.setOnClickListener(this);
		monthValue.setOnClickListener(this);
		dayPattern.setOnClickListener(this);
		dayValue.setOnClickListener(this);
		
		indicatorView = (ViewGroup)findViewById(Ids.indicator);
		
		backspaceButton = (Button)findViewById(Ids.backspace);
		backspaceButton.setTypeface(iconFont);
		backspaceButton.setOnClickListener(this);
		backspaceButton.setOnLongClickListener(this);
		
		pager = (ViewPager)findViewById(Ids.pager);
		pager.setAdapter(new ViewArrayAdapter(keypads));
		pager.setMinimumHeight(keypadHeight);
		
		context.getTheme().resolveAttribute(Attrs.keypadIndicatorHeight, value, true);
		float indicatorHeight = value.getDimension(dm);
		
		context.getTheme().resolveAttribute(Attrs.keypadIndicatorColor, value, true);
		int indicatorColor = value.data;
		
		// The drawable is indicatorView's background and listens to page changes; setting the
		// callback lets its invalidations redraw that view.
		indicator = new DateIndicatorDrawable(this, indicatorColor, indicatorHeight);
		indicatorView.setBackgroundDrawable(indicator);
		indicator.setCallback(indicatorView);
		pager.setOnPageChangeListener(indicator);
		
		updateView();
	}
	
	// bit i of mask enables buttons[i]
	private void setButtonsEnabled(Button[] buttons, int mask) {
		for (int i = buttons.length - 1; i >= 0; --i)
			buttons[i].setEnabled((1 << i & mask) != 0);
	}
	
	/**
	 * Shared refresh after any value change. A date counts as complete only with a four-digit
	 * year, a chosen month and a nonzero day. The listener receives onDateChanged or onDateCleared
	 * on every call, not only when completeness changes.
	 */
	private void updateView() {
		updateText();
		updateBackspace(pager.getCurrentItem());
		updateButtons();
		notifyDateChanged(year >= 1000 && month >= 0 && day >= 1);
	}
	
	/**
	 * Gregorian rule without dividing by 100 or 400: divisible by 4 and, if also divisible by 25
	 * (so by 100), divisible by 16 (so by 400). E.g. 1900 % 16 = 12, not leap; 2000 % 16 = 0,
	 * leap; 2024 % 25 = 24, leap.
	 */
	private static boolean isLeapYear(int year) {
		return (year & 3) == 0 && ((year % 25) != 0 ? true : (year & 15) == 0);
	}
	
	private void updateText() {
		
		// Unfilled year positions show the first characters of datePattern, so year 20 shows two
		// pattern characters before "20"; datePattern must hold at least four characters.
		if (year > 0) {
			String strYear = Integer.toString(year);
			yearPattern.setText(datePattern.subSequence(0, 4 - strYear.length()));
			yearValue.setText(strYear);
		} else {
			yearPattern.setText(datePattern.subSequence(0, 4));
			yearValue.setText(null);
		}
		
		if (month > -1) {
			monthPattern.setText(null);
			// The header shows the same upper-cased abbreviation as the month button.
			monthValue.setText(monthButtons[month].getText());
		} else {
			monthPattern.setText(datePattern.subSequence(0, 1));
			monthValue.setText(null);
		}
		
		if (day > 0) {
			dayPattern.setText(null);
			dayValue.setText(Integer.toString(day));
		} else {
			dayPattern.setText(datePattern.subSequence(0, 1));
			dayValue.setText(null);
		}
		
		// The indicator drawn on indicatorView depends on the header, so it is redrawn after each
		// text change.
		indicatorView.invalidate();
		
	}
	
	// Month masks: 0x528 = months with 30 days, 0xad5 = months with 31 days
	private void updateButtons() {
		boolean isLeapYear;
		
		// While the year is unknown, February 29 stays selectable. The current-year button is
		// disabled only when the date is February 29 and the current year is not leap. 0xFFE
		// disables 0 as a leading digit.
		if (year == 0) {
			isLeapYear = true;
			yearFullButton.setEnabled(month != 1 || day != 29 || isLeapYear(((Integer)yearFullButton.getTag()).intValue()));
			setButtonsEnabled(yearButtons, 0xFFE);
		} else {
			final int fullyEnabled = 0xFFF;
			isLeapYear = isLeapYear(year);
			yearFullButton.setEnabled(false);
			// Below four digits every digit is allowed, and at four digits none are. For a
			// three-digit year with February 29 chosen, digits that would give a non-leap year are
			// disabled, e.g. year 190 disables 0 because 1900 is not leap.
			int yearMask = year < 1000 ? fullyEnabled : 0;
			if (year >= 100 && year < 1000 && month == 1 && day == 29)
				for (int d = 0; d <= 9; ++d)
					if (!isLeapYear(year * 10 + d))
						yearMask &= ~(1 << d);
			setButtonsEnabled(yearButtons, yearMask);
		}
		
		// The day typed so far limits the next digit: at 0 a leading 0 is disabled, at 1 any digit
		// gives 10 to 19, and at 2 the digit 9 is dropped in a non-leap February because 29 would
		// be invalid.
		switch (day) {
			case 0:
				setButtonsEnabled(monthButtons, 0xFFF);
				setButtonsEnabled(dayButtons, 0xFFE);
				dayAcceptButton.setEnabled(false);
				break;
			case 1:
				setButtonsEnabled(monthButtons, 0xFFF);
				setButtonsEnabled(dayButtons, 0xFFF);
				dayAcceptButton.setEnabled(true);
				break;
			case 2:
				setButtonsEnabled(monthButtons, 0xFFF);
				setButtonsEnabled(dayButtons, month == 1 && !isLeapYear ? 0xDFF : 0xFFF);
				dayAcceptButton.setEnabled(true);
				break;
			case 3:
				setButtonsEnabled(monthButtons, 0xFFF);
				// 30-day months allow only 30, 31-day months also 31, February neither
				setButtonsEnabled(dayButtons,
						month == -1 ? 0x3
								: 0 != ((1 << month) & 0x528) ? 0x1
										: 0 != ((1 << month) & 0xad5) ? 0x3 : 0);
				dayAcceptButton.setEnabled(true);
				break;
			// A finished day rules out months too short for it. 29 drops February (bit 1, 0xFFD)
			// unless the year is leap, 30 always drops February, and 31 keeps only the 31-day
			// months. Days 4 to 28 take no further digit.
			case 29:
				setButtonsEnabled(monthButtons, !isLeapYear ? 0xFFD : 0xFFF);
				setButtonsEnabled(dayButtons, 0);
				dayAcceptButton.setEnabled(true);
				break;
			case 30:
				setButtonsEnabled(monthButtons, 0xFFD);
				setButtonsEnabled(dayButtons, 0);
				dayAcceptButton.setEnabled(true);
				break;
			case 31:
				setButtonsEnabled(monthButtons, 0xAD5);
				setButtonsEnabled(dayButtons, 0);
				dayAcceptButton.setEnabled(true);
				break;
			default:
				setButtonsEnabled(monthButtons, 0xFFF);
				setButtonsEnabled(dayButtons, 0);
				dayAcceptButton.setEnabled(true);
				break;
		}
		
	}
	
	/**
	 * Upper-cased short month names for the default locale, index 0 for January; used as month
	 * button labels and as the month header value.
	 */
	private CharSequence[] getMonthAbbreviations() {
		CharSequence[] data = new CharSequence[12];
		Locale locale = Locale.getDefault();
		String[] shortMonths = new DateFormatSymbols(locale).getShortMonths();
		for (int i = 12 - 1; i >= 0; --i)
			data[i] = shortMonths[i].toUpperCase(locale);
		return data;
	}
	
	/**
	 * Stores the values without range checks and jumps to the last page without animation;
	 * updateView then recomputes hasDate from the values.
	 */
	public void setDate(int theYear, int theMonth, int theDay) {
		year = theYear;
		month = theMonth;
		day = theDay;
		hasDate = true;
		pager.setCurrentItem(2, false);
		updateView();
	}
	
	protected void notifyDateChanged(boolean theHasDate) {
		hasDate = theHasDate;
		if (listener != null) {
			if (theHasDate)
				listener.onDateChanged(this, year, month, day);
			else
				listener.onDateCleared(this);
		}
	}
	
	public boolean isDateSet() {
		return hasDate;
	}
	
	/**
	 * Getters return -1 until a complete date is entered; the month is zero-based.
	 */
	public int getDayOfMonth() {
		return hasDate ? day : -1;
	}
	
	public int getMonth() {
		return hasDate ? month : -1;
	}
	
	public int getYear() {
		return hasDate ? year : -1;
	}
	
	@Override
	public void onClick(View v) {
		v.setPressed(false);
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		int id = v.getId();
		if (Ids.backspace == id) {
			deleteDigit(pager.getCurrentItem(), true);
			updateView();
		} else if (Ids.year_pattern == id || Ids.year_value == id) {
			pager.setCurrentItem(indexOf(dateFormatOrder, 'y'));
		} else if (Ids.month_pattern == id || Ids.month_value == id) {
			pager.setCurrentItem(indexOf(dateFormatOrder, 'M'));
		} else if (Ids.day_pattern == id || Ids.day_value == id) {
			pager.setCurrentItem(indexOf(dateFormatOrder, 'd'));
		} else if (Ids.year == id) {
			// Digits append in decimal, e.g. 20 then 2 gives 202; after the fourth digit, when
			// year is above 999, the pager moves on.
			year = year * 10 + ((Integer)v.getTag()).intValue();
			if (year > 999)
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			updateView();
		} else if (Ids.year_full == id) {
			year = ((Integer)v.getTag()).intValue();
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			updateView();
		} else if (Ids.month == id) {
			month = ((Integer)v.getTag()).intValue();
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			updateView();
		} else if (Ids.day == id) {
			day = day * 10 + ((Integer)v.getTag()).intValue();
			// The pager moves on once no further digit could form a valid day. In February that
			// happens after a first digit above 2, in other months or with no month after a first
			// digit above 3, and always after a second digit, e.g. 3 then 1 gives 31.
			if (day > (month == 1 ? 2 : 3))
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			updateView();
		} else if (Ids.day_accept == id) {
			// Accept only moves to the next page and leaves the day as typed.
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		v.setPressed(false);
		v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		
		int id = v.getId();
		if (Ids.backspace == id) {
			// The chained assignment zeroes all three values, then month goes back to its -1 unset
			// marker.
			year = month = day = 0;
			month = -1;
			pager.setCurrentItem(0);
			updateView();
			return true;
		}
		return false;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When the parent limits height to AT_MOST, the pager's layout height is set to
		// keypadHeight. Otherwise, a layout height whose mode bits read AT_MOST is reset to 0, the
		// value of an UNSPECIFIED spec of size 0. The cast requires the pager's parent to be a
		// LinearLayout.
		if (MeasureSpec.AT_MOST == MeasureSpec.getMode(heightMeasureSpec)) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)pager.getLayoutParams();
			if (MeasureSpec.AT_MOST != MeasureSpec.getMode(lp.height)) {
				lp.height = keypadHeight;
			}
		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)pager.getLayoutParams();
			if (MeasureSpec.AT_MOST == MeasureSpec.getMode(lp.height)) {
				lp.height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast requires a state produced by onSaveInstanceState. Only the three values come
		// back, not the pager page, and updateView recomputes hasDate from them.
		KeypadDatePicker.SavedState cast = (KeypadDatePicker.SavedState)state;
		super.onRestoreInstanceState(cast.getSuperState());
		
		this.year = cast.year;
		this.month = cast.month;
		this.day = cast.day;
		
		updateView();
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), year, month, day);
	}
	
	/**
	 * Write and read order must match: superclass state, then year, month, day.
	 */
	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = android.support.v4.os.ParcelableCompat.newCreator(new KeypadDatePickerCreator());
		public int year, month, day;
		
		SavedState(Parcelable superState, int year2, int month2, int day2) {
			super(superState);
			this.year = year2;
			this.month = month2;
			this.day = day2;
		}
		
		protected SavedState(Parcel parcel, ClassLoader loader) {
			super(parcel);
			this.year = parcel.readInt();
			this.month = parcel.readInt();
			this.day = parcel.readInt();
		}
		
		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			super.writeToParcel(parcel, flags);
			parcel.writeInt(this.year);
			parcel.writeInt(this.month);
			parcel.writeInt(this.day);
		}
		
	}
	
	/**
	 * Optional; while null, notifyDateChanged only updates hasDate.
	 */
	private DateChangedListener listener;
	
	public void setOnDateChangedListener(DateChangedListener l) {
		listener = l;
	}
}
