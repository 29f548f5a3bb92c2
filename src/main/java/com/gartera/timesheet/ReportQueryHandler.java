/*
 * Asynchronous worker for the statistics screen. reload shows the progress bar, clears the table
 * and sends an update to the period URI. When that update with token 1 completes, it restarts
 * loading with the current period range and first day of the week.
 */
package com.gartera.timesheet;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import com.gartera.android.app.AsyncContentWorker;

@SuppressLint("HandlerLeak")
final class ReportQueryHandler extends AsyncContentWorker {

	final StatisticsFragment fragment;

	public ReportQueryHandler (StatisticsFragment fragment, ContentResolver resolver) {
		super(resolver);
		this.fragment = fragment;
	}

	@Override
	protected void onUpdateComplete (int token, Object cookie, int result) {
		switch (token) {
			case 1:
				// The update may finish after the fragment was removed, so loading restarts only
				// while it is still added.
				if (fragment.isAdded())
					fragment.startLoading(Preferences.getPeriodRange(fragment.preferences),
							Preferences.getFirstDayOfWeek(fragment.preferences));
				break;
		}
	}

	public void reload (boolean force) {
		fragment.progressBar.setVisibility(View.VISIBLE);
		fragment.statsTable.removeAllViews();
		Uri.Builder builder = fragment.getPeriodUriBuilder();
		// The force flag is passed as the query parameter force=true on the update URI.
		if (force)
			builder.appendQueryParameter("force", "true");
		startUpdate(1, null, builder.build(), null, null, null);
	}
}
