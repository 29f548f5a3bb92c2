/*
 * A table row that shows a label, a duration and an income. Chainable setters let a caller fill
 * and style the row in one expression. The three text views come from the label, duration and
 * income ids once inflation ends.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class StatisticsRow extends TableRow {
	private TextView labelView;
	private TextView durationView;
	private TextView incomeView;

	public StatisticsRow(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public StatisticsRow(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs);
	}

	public StatisticsRow makeBold() {
		// The bold face is derived from the label's typeface and applied to all three cells, so
		// the row shares one font family.
		final Typeface typeface = Typeface.create(labelView.getTypeface(), Typeface.BOLD);
		labelView.setTypeface(typeface);
		durationView.setTypeface(typeface);
		incomeView.setTypeface(typeface);
		return this;
	}

	public StatisticsRow setLabelRes(final int resId) {
		labelView.setText(resId);
		return this;
	}

	public StatisticsRow setDuration(final long millis, final int format_) {
		// format_ is passed through to TimesheetFormats.formatDuration, which decides how the
		// milliseconds are shown.
		durationView.setText(TimesheetFormats.formatDuration(getContext(), millis, format_));
		return this;
	}

	public StatisticsRow setLabel(final CharSequence text) {
		labelView.setText(text);
		return this;
	}

	public StatisticsRow setIncome(final BigDecimal income, final NumberFormat numberFormat) {
		// The caller chooses the NumberFormat, for example a currency format, and it is applied to
		// the BigDecimal as given.
		incomeView.setText(numberFormat.format(income));
		return this;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Every setter depends on these lookups, so the row must be inflated from a layout before
		// it is used.
		labelView = (TextView) findViewById(ViewIds.label);
		durationView = (TextView) findViewById(ViewIds.duration);
		incomeView = (TextView) findViewById(ViewIds.income);
	}
}
