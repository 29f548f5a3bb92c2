/*
 * Binds expense cursor rows into list items under date headers: the total as a money badge, the
 * date and time as the first line, and either the note or a "count unit" summary as the second
 * line.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;

class ExpenseListAdapter
extends DateHeaderAdapter {

	/**
	 * Its maximum fraction digits are reset for each row in bindView.
	 */
	private final NumberFormat countFormat;
	private final NumberFormat amountFormat;
	private final int doneColor;

	public ExpenseListAdapter( Context context ) {
		super( context, LayoutIds.badge_list_item );
		final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences( context );
		countFormat = NumberFormat.getNumberInstance();
		amountFormat = Preferences.getMoneyFormat( prefs );
		doneColor = context.getResources().getColor( ColorResources.badge_done );
	}

	/**
	 * Also supplies the first text line of each item below.
	 */
	@Override
	public long getTimestamp( Cursor cursor ) {
		// when_ is stored in whole minutes
		return cursor.getLong( cursor.getColumnIndex("when_") ) * 60000L;
	}

	@Override
	public void bindView( View view, Context context, Cursor cursor ) {
		final StandardListItem itemView =
			(StandardListItem)view;
		final BigDecimal total =
			new BigDecimal( cursor.getString( cursor.getColumnIndex("total") ) );
		((TextView)itemView.getCustom()).setText( amountFormat.format( total ) );
		itemView.getCustom().setBackgroundColor( doneColor );
		itemView.setText1( TimesheetFormats.formatDateTime( context, getTimestamp(
			cursor ), false ) );
		{
			final String note =
				cursor.getString( cursor.getColumnIndex("note") );
			// A note takes precedence; without one, a unit summary is shown, and with neither,
			// setText2 is not called.
			if( note != null ) {
				itemView.setText2( note );
			}
			else {
				final String unit =
					cursor.getString( cursor.getColumnIndex("unit_name") );
				if( unit != null ) {
					final BigDecimal count =
						new BigDecimal( cursor.getString( cursor.getColumnIndex("unit_count") ) );
					// Shows only the digits the count needs: "2.500" strips to 2.5, scale 1, shown
					// as 2.5; "3.00" gives scale 0, shown as 3; 100 strips to scale −2, which
					// NumberFormat treats as 0.
					countFormat.setMaximumFractionDigits( count.stripTrailingZeros().scale() );
					itemView.setText2( context.getString( ResourceIds.format_expense_summary,
						countFormat.format( count ), unit ) );
				}
			}
		}
	}
}
