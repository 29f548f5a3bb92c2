// Stand-in for SherlockMapActivity of ActionBarSherlock's maps plug-in (not served by any registry): a
// MapActivity whose action bar and options menu are ActionBarSherlock's (the served library does the work
// through ActionBarSherlock.wrap, as its SherlockActivity does).
package com.actionbarsherlock.app;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.MapActivity;

public abstract class SherlockMapActivity extends MapActivity implements ActionBarSherlock.OnCreatePanelMenuListener,
		ActionBarSherlock.OnPreparePanelListener, ActionBarSherlock.OnMenuItemSelectedListener {
	private ActionBarSherlock sherlock;

	protected final ActionBarSherlock getSherlock() {
		if (sherlock == null)
			sherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
		return sherlock;
	}

	public ActionBar getSupportActionBar() {
		return getSherlock().getActionBar();
	}

	public MenuInflater getSupportMenuInflater() {
		return getSherlock().getMenuInflater();
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return getSherlock().dispatchCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return getSherlock().dispatchPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return getSherlock().dispatchOptionsItemSelected(item);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return featureId == android.view.Window.FEATURE_OPTIONS_PANEL && onCreateOptionsMenu(menu);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPreparePanel(int featureId, android.view.View view, Menu menu) {
		return featureId == android.view.Window.FEATURE_OPTIONS_PANEL && onPrepareOptionsMenu(menu);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return featureId == android.view.Window.FEATURE_OPTIONS_PANEL && onOptionsItemSelected(item);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
