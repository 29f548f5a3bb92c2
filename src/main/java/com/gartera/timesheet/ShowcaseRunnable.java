/*
 * Delayed task that shows the begin-task showcase on the context button when the stage is 1, no
 * showcase is open and the fragment is visible. Any exception counts as a dismissal, which moves
 * the stage on.
 */
package com.gartera.timesheet;

import com.gartera.android.widget.Showcase;

class ShowcaseRunnable implements Runnable {
	final ProjectListFragment fragment;

	ShowcaseRunnable(ProjectListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (1 == fragment.showcaseStage && null == fragment.showcase && fragment.getUserVisibleHint()) try {
			fragment.showcase = Showcase.showOnView(fragment.getActivity(),
				fragment.getView().findViewById(ViewIds.contextButton),
				fragment.getText(ResourceIds.showcase_begin_task_title),
				fragment.getText(ResourceIds.showcase_begin_task_message), fragment);
		} catch (Exception e) {
			fragment.onDismissedWithResult(fragment.showcase, false);
		}
	}
}
