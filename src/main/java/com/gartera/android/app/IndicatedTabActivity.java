package com.gartera.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.gartera.timesheet.resources.ViewIds;

public abstract class IndicatedTabActivity extends TabPagerActivity {
	private com.viewpagerindicator.b_2 indicator;

	@Override
	protected int getStartPosition (final Bundle savedInstanceState, final int def) {
		if (null == savedInstanceState) {
			String pageTag = getIntent().getStringExtra("com.gartera.extra.EXTRA_SHOW_TAB");
			if (null != pageTag) {
				for (int i = getPageCount(); --i >= 0;) {
					if (pageTag.equals(getPageTag(i))) {
						return i;
					}
				}
			}
		}
		return super.getStartPosition(savedInstanceState, def);
	}

	protected abstract Object getPageTag (int position);

	public void setIndicator (com.viewpagerindicator.b_2 indicator) {
		this.indicator = indicator;
		indicator.setViewPager(getPager());
	}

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
		setIndicator((com.viewpagerindicator.b_2)findViewById(ViewIds.indicator));
	}

	@Override
	public void setContentView (View view) {
		super.setContentView(view);
		setIndicator((com.viewpagerindicator.b_2)view.findViewById(ViewIds.indicator));
	}

	@Override
	public void setContentView (View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setIndicator((com.viewpagerindicator.b_2)view.findViewById(ViewIds.indicator));
	}
}
