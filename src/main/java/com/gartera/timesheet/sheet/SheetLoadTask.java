/*
 * Shared result handling for the sheet loaders. A successful result is installed as the table's
 * adapter, and a failure or a cancellation closes the SpreadsheetActivity, which must be the
 * context passed in. Subclasses supply tryInBackground and may extend applyAdapter.
 */
package com.gartera.timesheet.sheet;

import android.content.Context;

import com.gartera.android.util.DialogAsyncTask;
import com.gartera.android.widget.GridModel;
import com.gartera.timesheet.ResourceIds;

abstract class SheetLoadTask
	extends DialogAsyncTask
{
	public SheetLoadTask (final Context context) {
		super (context, ResourceIds.dialog_loading, true);
	}
	
	protected void applyAdapter (final GridModel adapter) {
		super.onResult (adapter);
		((SpreadsheetActivity)getContext ()).table.setAdapter (adapter);
	}
	
	@Override
	protected void onResult (final Object result) {
		applyAdapter ((GridModel)result);
	}
	
	@Override
	protected void onFailure (final Throwable t) {
		super.onFailure (t);
		((SpreadsheetActivity)getContext ()).finish ();
	}
	
	@Override
	protected void onCancelled () {
		super.onCancelled ();
		((SpreadsheetActivity)getContext ()).finish ();
	}
}
