package com.gartera.timesheet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.app.SingleFragmentActivity;
import com.gartera.contract.Projects;

public class ProjectPickActivity extends SingleFragmentActivity implements ProjectOpenListener {
	@Override
	protected Fragment createFragment(final Bundle savedInstanceState) {
		return createPickFragment(savedInstanceState);
	}

	@Override
	public void onProjectOpened(final Uri project) {
		setResult(RESULT_OK, new Intent(null, project)
				.replaceExtras(getIntent()));
		finish();
	}

	protected ProjectListFragment createPickFragment(final Bundle savedInstanceState) {
		final Bundle args = new Bundle();
		args.putBoolean("pickMode", true);
		return (ProjectListFragment) createFragment(ProjectListFragment.class, args);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK)
				onProjectOpened(data.getData());
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, null);
		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		if (android.R.id.home == itemId) {
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		} else if (ViewIds.new_ == itemId) {
			startActivityForResult(new Intent(Intent.ACTION_INSERT, Projects.getContentUri(this).build())
					.replaceExtras(getIntent()), 1);
			return true;
		} else {
			return MenuHelper.handleMenuItem(this, item);
		}
	}

	@Override
	public boolean onSearchRequested() {
		return ((ProjectListFragment) getFragment()).expandSearch();
	}
}
