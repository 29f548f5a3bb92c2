/*
 * Binds expense unit rows to list items, with the name on the first line and the formatted price
 * on the second. The cursor arrives later through swapCursor.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;

import java.math.BigDecimal;
import java.text.NumberFormat;

class ExpenseUnitListAdapter extends ResourceCursorAdapter {


	private final NumberFormat priceFormat;
	private final boolean showContextButton;


	public ExpenseUnitListAdapter (final Context context, final boolean showContextButton) {
		super(context, LayoutIds.standard_list_item, null, 0);
		this.showContextButton = showContextButton;
		this.priceFormat = Preferences.getMoneyFormat(PreferenceManager.getDefaultSharedPreferences(context));
	}


	@Override
	public void bindView (final View view, final Context context, final Cursor cursor) {
		final StandardListItem slitem = (StandardListItem)view;
		slitem.setText1(cursor.getString(cursor.getColumnIndex("name")));
		// The price is stored as text, so it is parsed to BigDecimal before the money format from
		// preferences is applied.
		slitem.setText2(priceFormat.format(
				new BigDecimal(cursor.getString(cursor.getColumnIndex("price")))));
		// The flag is false in pick mode, so the button appears only when managing units.
		if (showContextButton)
			slitem.getContextButton().setVisibility(View.VISIBLE);
	}
}
