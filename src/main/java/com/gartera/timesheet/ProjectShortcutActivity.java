/*
 * Reuses the project picker to build a launcher shortcut. A picked project URI goes to a
 * ProjectShortcutHandler instead of being returned. finishWithShortcut returns a result carrying a
 * view intent for the project on its details tab, the title as the shortcut name and the launcher
 * icon.
 */
package com.gartera.timesheet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ProjectShortcutActivity extends ProjectPickActivity {
	private ProjectShortcutHandler shortcutBuilder;

	@Override
	public void onProjectOpened(final Uri project) {
		// This depends on onCreate having created the handler first.
		shortcutBuilder.loadProject(project);
	}

	protected void finishWithShortcut(final Uri project, final String title, final String subtitle) {
		final Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, project)
				.putExtra("com.gartera.extra.EXTRA_SHOW_TAB", "details");
		final Intent result = new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, title)
				.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(this, DrawableResources.ic_launcher));
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler is created after the base onCreate and gets this activity and its content
		// resolver.
		shortcutBuilder = new ProjectShortcutHandler(this, getContentResolver());
	}
}
