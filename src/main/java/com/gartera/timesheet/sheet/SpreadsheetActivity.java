/*
 * Shows a CSV, IIF or Excel file named by the intent in a FastTable. The user can change column
 * width and text size, share the file and switch Excel sheets. On onStart and on each new intent,
 * a background load task chosen by MIME type reads the data, while a separate task fills the
 * action bar title. Column width and text size persist in the private "spreadsheet" preferences
 * and are reapplied in onCreate, before the onStart load.
 */
package com.gartera.timesheet.sheet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.app.IntentChooserActivity;
import com.gartera.android.util.DialogFragments;
import com.gartera.android.widget.FastTable;
import com.gartera.csv.CsvOptions;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetApplication;
import com.gartera.timesheet.TitleLoadTask;
import com.gartera.timesheet.ViewIds;

public class SpreadsheetActivity
	extends SherlockFragmentActivity
	implements ActionBar.OnNavigationListener {
	
	/**
	 * Package-visible so the load and sheet-select tasks can set its adapter and redraw it.
	 */
	FastTable table;
	
	public float getTextSize () {
		final DisplayMetrics metrics = getResources ().getDisplayMetrics ();
		// pixels to points
		return table.getTextSize () / (1f / 72f * metrics.xdpi);
	}
	
	public void setTextSize (final float size, final boolean setDefault) {
		// Only callers passing true persist the value; onCreate passes false so it does not
		// rewrite what it just read.
		if (setDefault) {
			final SharedPreferences.Editor editor = getSharedPreferences ("spreadsheet", MODE_PRIVATE).edit ();
			editor.putFloat ("textSize", size);
			editor.commit ();
		}
		// The size is applied in points, the unit getTextSize converts back to.
		table.setTextSizeUnit (TypedValue.COMPLEX_UNIT_PT, size);
	}
	
	public void setColumnWidth (final int width, final boolean setDefault) {
		if (setDefault) {
			final SharedPreferences.Editor editor = getSharedPreferences ("spreadsheet", MODE_PRIVATE).edit ();
			editor.putInt ("columnWidth", width);
			editor.commit ();
		}
		table.setColumnWidth (width);
	}
	
	protected void loadIntent (final Intent intent) {
		final Uri uri = intent.getData ();
		final String type = intent.resolveType (this);
		// Any other type closes the activity, but the title task below still runs for the same
		// Uri.
		if ("text/csv".equals (type))
			new CsvLoadTask (this).execute (uri, new CsvOptions ());
		else if ("application/vnd.ms-excel".equals (type))
			new ExcelLoadTask (this).execute (uri);
		else if ("text/iif".equals (type) || "application/vnd.shana.informed.interchange".equals (type)) {
			// IIF files are read as tab-separated, unquoted, lenient Windows-1252 text.
			final CsvOptions options = new CsvOptions ();
			options.charset = "windows-1252";
			options.quoting = false;
			options.separator = '\t';
			options.lenient = true;
			new CsvLoadTask (this).execute (uri, options);
		}
		else
			finish ();
		new TitleLoadTask (this, getSupportActionBar ()).execute (new Uri[] { uri });
	}
	
	public int getColumnWidth () {
		return table.getColumnWidth ();
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		setContentView (LayoutIds.spreadsheet_activity);
		table = (FastTable)findViewById (ViewIds.table);
		
		final SharedPreferences prefs = getSharedPreferences ("spreadsheet", MODE_PRIVATE);
		// If nothing is saved, the table's current width is the fallback width, and 7 pt is the
		// fallback text size.
		setColumnWidth (prefs.getInt ("columnWidth", table.getColumnWidth ()), false);
		setTextSize (prefs.getFloat ("textSize", 7f), false);
	}
	
	@Override
	public boolean onCreateOptionsMenu (final Menu menu) {
		getSupportMenuInflater ().inflate (MenuIds.spreadsheet_options, menu);
		super.onCreateOptionsMenu (menu);
		return true;
	}
	
	@Override
	public boolean onNavigationItemSelected (final int itemPosition, final long itemId) {
		// The cast relies on the Excel adapter installed by ExcelLoadTask, which sets up this
		// list. Choosing the sheet already shown starts no task.
		if (((ExcelSheetAdapter)table.getAdapter ()).getSheetIndex () != itemPosition)
			new SheetSelectTask (this).execute (new Integer[] { itemPosition });
		return true;
	}
	
	@Override
	protected void onNewIntent (Intent intent) {
		super.onNewIntent (intent);
		
		// Replacing the stored intent makes getIntent, used by onStart and the send action, return
		// the new file. The old adapter is detached before the new load begins.
		setIntent (intent);
		table.setAdapter (null);
		
		loadIntent (intent);
	}
	
	@Override
	public boolean onOptionsItemSelected (final MenuItem item) {
		final int id = item.getItemId ();
		if (ViewIds.send == id) {
			final Intent intent = getIntent ();
			// Shares the current file's Uri with its MIME type and grants the receiving app read
			// access.
			startActivity (IntentChooserActivity.createChooserIntent (this, new Intent (Intent.ACTION_SEND)
					.setType (intent.getType ()).setFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION)
					.putExtra (Intent.EXTRA_STREAM, intent.getData ())
					.putExtra (Intent.EXTRA_TITLE, getText (ResourceIds.dialog_file_send)),
					getText (ResourceIds.dialog_send_with)));
		}
		else if (ViewIds.column_width == id)
			DialogFragments.showDialogFragment (this, ColumnWidthDialogFragment.class, null);
		else if (ViewIds.text_size == id)
			DialogFragments.showDialogFragment (this, TextSizeDialogFragment.class, null);
		else
			return super.onOptionsItemSelected (item);
		return true;
	}
	
	@Override
	protected void onStart () {
		super.onStart ();
		// onStart runs each time the activity becomes visible, so the file is loaded again each
		// time.
		loadIntent (getIntent ());
		TimesheetApplication.getTracker ().send (MapBuilder.createAppView().set ("&cd", "SpreadsheetActivity").build ());
	}
}
