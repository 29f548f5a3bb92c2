/*
 * Computes, for each keypad page position, a thin strip along the bottom of the matching date
 * field's view.
 */
package com.gartera.android.widget;

import android.graphics.RectF;
import android.view.View;

import com.gartera.android.widget2.IndicatorDrawable;

/**
 * Underlines the field (year, month or day) of a {@link KeypadDatePicker}'s display whose keypad page is shown.
 */
class DateIndicatorDrawable extends IndicatorDrawable {
	private final KeypadDatePicker picker;
	private final float height;

	DateIndicatorDrawable(KeypadDatePicker picker, int color, float height) {
		super(color);
		this.picker = picker;
		this.height = height;
	}

	@Override
	protected void getSegmentRect(int position, RectF rect) {
		// Positions beyond the fields in dateFormatOrder get an empty rect.
		if (position >= picker.dateFormatOrder.length) {
			rect.setEmpty();
			return;
		}
		View v;
		// 'y' picks the year view, 'M' the month view, and any other character the day view.
		switch (picker.dateFormatOrder[position]) {
			case 'y':
				v = picker.yearValue;
				break;
			case 'M':
				v = picker.monthValue;
				break;
			default:
				v = picker.dayValue;
				break;
		}
		mapRectToGroup(picker.indicatorView, v, rect);
		// Keeps only a strip of the given height at the bottom of the mapped field rect.
		rect.top = rect.bottom - height;
	}
}
