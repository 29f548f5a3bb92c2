/*
 * Switches the Excel adapter in the activity's table to another sheet, then has the table lay out
 * and redraw for the new size and cells. A failure closes the activity.
 */
package com.gartera.timesheet.sheet;

import com.gartera.android.util.DialogAsyncTask;
import com.gartera.timesheet.ResourceIds;

class SheetSelectTask
	extends DialogAsyncTask {
	
	final SpreadsheetActivity activity;
	
	public SheetSelectTask (final SpreadsheetActivity activity) {
		super (activity, ResourceIds.dialog_loading, true);
		this.activity = activity;
	}
	
	@Override
	protected Object tryInBackground (Object... params) {
		// The cast needs execute to receive an Integer[] holding one sheet index, as
		// onNavigationItemSelected passes.
		return selectSheet ((Integer[])params);
	}
	
	protected Void selectSheet (Integer... params) {
		((ExcelSheetAdapter)activity.table.getAdapter ()).setSheet (params[0]);
		return null;
	}
	
	@Override
	protected void onResult (final Object result) {
		onSheetSelected ((Void)result);
	}
	
	protected void onSheetSelected (final Void result) {
		super.onResult (result);
		// Row and column counts may differ between sheets, so layout is requested as well as a
		// redraw.
		activity.table.requestLayout ();
		activity.table.invalidate ();
	}
	
	@Override
	protected void onFailure (Throwable t) {
		super.onFailure (t);
		activity.finish ();
	}
}
