/*
 * Extends the tab pager with a page indicator and with selecting a tab by tag. onCreate sets the
 * layout, and each setContentView variant attaches the indicator found by id to the pager the
 * superclass has just bound. The start page, and later new intents, look up the tag in the
 * EXTRA_SHOW_TAB string extra.
 */
package com.gartera.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.gartera.timesheet.resources.ViewIds;

public abstract class IndicatedTabActivity extends TabPagerActivity {
	private com.viewpagerindicator.PageIndicator indicator;

	@Override
	protected int getStartPosition (final Bundle savedInstanceState, final int def) {
		// Only a fresh start consults the intent; when saved state exists, the stored position
		// takes precedence.
		if (null == savedInstanceState) {
			String pageTag = getIntent().getStringExtra("com.gartera.extra.EXTRA_SHOW_TAB");
			if (null != pageTag) {
				// Scans from the last page down, so if two pages share a tag the highest position
				// wins; with no match it falls back to the superclass default.
				for (int i = getPageCount(); --i >= 0;) {
					if (pageTag.equals(getPageTag(i))) {
						return i;
					}
				}
			}
		}
		return super.getStartPosition(savedInstanceState, def);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.gartera.timesheet.R.layout.indicated_tab_activity);
	}

	protected abstract Object getPageTag (int position);

	public void setIndicator (com.viewpagerindicator.PageIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewPager(getPager());
	}

	/**
	 * Returns false when the tag is null or no page matches, and then the current page is left
	 * unchanged.
	 */
	public boolean showTab (Object pageTag) {
		if (null != pageTag) {
			for (int i = getPageCount(); --i >= 0;) {
				if (pageTag.equals(getPageTag(i))) {
					setCurrentPage(i);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
		showTab(intent.getStringExtra("com.gartera.extra.EXTRA_SHOW_TAB"));
	}

	@Override
	public void setContentView (int layoutResId) {
		super.setContentView(layoutResId);
		// super.setContentView has already bound the pager, so getPager() is non-null when the
		// indicator is attached to it.
		setIndicator((com.viewpagerindicator.PageIndicator)findViewById(ViewIds.indicator));
	}

	@Override
	public void setContentView (View view) {
		super.setContentView(view);
		setIndicator((com.viewpagerindicator.PageIndicator)view.findViewById(ViewIds.indicator));
	}

	@Override
	public void setContentView (View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setIndicator((com.viewpagerindicator.PageIndicator)view.findViewById(ViewIds.indicator));
	}
}
