/*
 * Loads an Excel workbook from the Uri passed as the sole execute parameter and builds an
 * ExcelSheetAdapter that already shows the first sheet. When the result arrives, the adapter goes
 * into the table and the action bar becomes a drop-down list of sheet names. Choosing an entry
 * calls onNavigationItemSelected on SpreadsheetActivity, which is registered as the list's
 * listener.
 */
package com.gartera.timesheet.sheet;

import android.content.Context;
import android.net.Uri;

import com.actionbarsherlock.app.ActionBar;
import com.gartera.android.app.NavigationAdapter;
import com.gartera.android.widget.GridModel;

import java.io.IOException;
import java.io.InputStream;

import jxl.read.biff.BiffException;

class ExcelLoadTask
	extends SheetLoadTask {
	
	public ExcelLoadTask (final Context context) {
		super (context);
	}
	
	@Override
	protected Object tryInBackground (final Object... params)
			throws IOException, BiffException {
		return openSheet (params);
	}
	
	@Override
	protected void applyAdapter (final GridModel adapter) {
		// The cast holds because openSheet produces this task's result.
		applySheet ((ExcelSheetAdapter)adapter);
	}
	
	protected void applySheet (final ExcelSheetAdapter adapter) {
		// The base call installs the adapter in the table first, so the sheet list appears only
		// once the grid has content.
		super.applyAdapter (adapter);
		final SpreadsheetActivity activity = (SpreadsheetActivity)getContext ();
		final ActionBar actionBar = activity.getSupportActionBar ();
		actionBar.setDisplayShowTitleEnabled (false);
		// List positions are compared directly with workbook sheet indices in
		// onNavigationItemSelected.
		actionBar.setListNavigationCallbacks (
				new NavigationAdapter (actionBar, adapter.getSheetNames ()), activity);
		actionBar.setNavigationMode (ActionBar.NAVIGATION_MODE_LIST);
	}
	
	protected ExcelSheetAdapter openSheet (final Object... params)
			throws IOException, BiffException {
		final Context context = getContext ();
		Thread.currentThread ().setContextClassLoader (getClass ().getClassLoader ());
		final InputStream is = context.getContentResolver ()
				.openInputStream ((Uri)params[0]);
		try {
			final ExcelSheetAdapter adapter = new ExcelSheetAdapter (
					context, is);
			// Sheet 0 is chosen before the adapter reaches the table, because the grid methods
			// need a selected sheet.
			adapter.setSheet (0);
			return adapter;
		}
		finally {
			is.close ();
		}
	}
}
