/*
 * Hosts the tag list. Selecting a tag opens an edit intent for its URI, and up navigation returns
 * to the parent activity.
 */
package com.gartera.timesheet;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.app.SingleFragmentActivity;

public class TagListActivity extends SingleFragmentActivity implements TagSelectionListener {
	@Override
	protected Fragment createFragment(final Bundle savedInstanceState) {
		return createTagList(savedInstanceState);
	}

	@Override
	public void onTagSelected(final Uri tag) {
		// The tag URI alone selects the editor through ACTION_EDIT, and no extras are sent.
		startActivity(new Intent(Intent.ACTION_EDIT, tag));
	}

	protected TagListFragment createTagList(final Bundle savedInstanceState) {
		return (TagListFragment) instantiateFragment(TagListFragment.class, null);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			// getParentActivityIntent is an Activity method from API 16, so older versions skip
			// the relaunch and only finish.
			if (Build.VERSION.SDK_INT >= 16)
				startActivity(getParentActivityIntent()
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			// Finishing in every case takes this activity off the stack, whether or not the parent
			// was relaunched.
			finish();
			return true;
		} else {
			return MenuHelper.handleMenuItem(this, item);
		}
	}
}
