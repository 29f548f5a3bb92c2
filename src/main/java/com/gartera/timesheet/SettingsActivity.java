/*
 * Hosts every settings screen: the launch intent picks which preference XML to load,
 * configurePreferences adjusts that screen, and shared-preference changes keep summaries and the
 * daily backup alarm in step. Backup targets come from a chooser whose result is saved and
 * scheduled in onActivityResult. Restores come either from a picked file or from a VIEW intent of
 * a backup file, and both go through a confirmation dialog. Preference listeners live from onStart
 * to onStop, and the package receiver lives from onCreate to onDestroy so extension features
 * unlock as soon as the extension is installed.
 */
package com.gartera.timesheet;

import com.google.analytics.tracking.android.MapBuilder;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Menu;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.app.IntentChooserActivity;
import com.gartera.android.app.MenuThemes;
import com.gartera.android.preference.CompatSwitchPreference;
import com.gartera.android.preference.IconListPreference;
import com.gartera.android.preference.IntListPreference;
import com.gartera.android.preference.TimePreference;
import com.gartera.timesheet.calendar.CalendarExportActivity;

import java.util.Currency;
import java.util.Locale;

public class SettingsActivity extends SherlockPreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	/**
	 * The pending intent reopens the given settings screen over its back stack;
	 * FLAG_UPDATE_CURRENT lets a later call replace the extras of an existing one.
	 */
	private static PendingIntent createBackupPendingIntent (Context context, int preferencesResId) {
		return createSettingsTaskStack(context, preferencesResId).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Reschedules the daily backup: serviceIntent names the previous target and receiverIntent the
	 * target to schedule, and either may be null.
	 */
	private static void scheduleBackupAlarm (Context context, Intent serviceIntent, Intent receiverIntent, long backupTimeOfDay) {
		if (serviceIntent != null) {
			serviceIntent.setDataAndType(serviceIntent.getData(), "application/octet-stream");
			// FLAG_CANCEL_CURRENT cancels any previously scheduled backup
			final PendingIntent servicePendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_NO_CREATE);
			if (servicePendingIntent != null) {
			}
		}
		if (receiverIntent != null) {
			final Uri backupUri = com.gartera.contract.TimesheetBackups.getContentUri(context).build();
			// The target receives the backups content URI as its stream, plus a pending intent
			// that opens the backup settings screen.
			receiverIntent.setDataAndType(receiverIntent.getData(), "application/octet-stream")
				.putExtra(Intent.EXTRA_STREAM, backupUri)
				.putExtra ("com.gartera.timesheet.intent.extra.CONTENT_INTENT", createBackupPendingIntent(context, XmlResourceIds.preferences_backup));
			final Time time = new Time();
			time.setToNow();
			// Zeroing the clock fields and normalizing yields today's local midnight in millis, to
			// which the stored time of day is added.
			time.second = time.minute = time.hour = 0;
			long triggerAtMillis = backupTimeOfDay + time.normalize(true);
			// A time already past today moves to tomorrow: with a backup time of 2 hours
			// (7,200,000 ms) and a call at 03:00, the first trigger is 02:00 the next day.
			if (triggerAtMillis < System.currentTimeMillis())
				triggerAtMillis += DateUtils.DAY_IN_MILLIS;
			final PendingIntent receiverPendingIntent = PendingIntent.getService(context, 0, receiverIntent, 0);
			final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP wakes the device, and the alarm repeats once a day from the first
			// trigger.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, DateUtils.DAY_IN_MILLIS, receiverPendingIntent);
		}
	}

	/**
	 * Re-arms the alarm from outside this screen; nothing is scheduled unless automatic backup is
	 * on and a target has been saved.
	 */
	public static void scheduleBackup (Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (Preferences.isAutomaticBackup(prefs)) {
			final Intent backupIntent = Preferences.loadBackupIntent(context);
			if (backupIntent != null)
				scheduleBackupAlarm(context, null, backupIntent, Preferences.getBackupTime(prefs));
		}
	}

	/**
	 * The back stack is the project list, then main settings, then, for any other screen, a second
	 * settings entry naming that screen's XML resource so the activity loads it.
	 */
	private static TaskStackBuilder createSettingsTaskStack (Context context, int preferencesResId) {
		final TaskStackBuilder builder = TaskStackBuilder.from(context)
			.addNextIntent(new Intent(Intent.ACTION_VIEW, com.gartera.contract.Projects.getContentUri(context).build()))
			.addNextIntent(new Intent("com.gartera.timesheet.intent.action.SETTINGS"));
		if (preferencesResId != XmlResourceIds.preferences) {
			builder.addNextIntent(new Intent("com.gartera.timesheet.intent.action.SETTINGS").putExtra("com.gartera.timesheet.intent.extra.RESOURCE_NAME",
					context.getResources().getResourceName(preferencesResId)));
		}
		return builder;
	}

	/**
	 * XML resource of the screen being shown; it stays the main screen unless onCreate picks
	 * another.
	 */
	private int preferencesResId;
	/**
	 * Set once the launch intent has been acted on, and kept across recreation so a restore intent
	 * does not prompt twice.
	 */
	private boolean intentHandled;
	/**
	 * Arguments of the latest restore dialog, kept for the single-argument onCreateDialog path.
	 */
	private Bundle restoreArgs;

	/**
	 * Created with the activity, but registered only between onCreate and onDestroy.
	 */
	private final BroadcastReceiver packageReceiver;

	public SettingsActivity () {
		preferencesResId = XmlResourceIds.preferences;
		packageReceiver = new ExtensionInstallReceiver(this);
	}

	@Override
	public Intent getParentActivityIntent () {
		// A sub-screen goes up to a plain settings intent, which loads the main screen. Below API
		// 16 the platform lacks this method, so NavUtils reads the parent from the manifest.
		if (preferencesResId != XmlResourceIds.preferences)
			return new Intent(this, getClass());
		if (Build.VERSION.SDK_INT < 16)
			return NavUtils.getParentActivityIntent(this);
		return super.getParentActivityIntent();
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2: // Backup to
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				// The old target is read before the new one is saved so both can be handed to
				// scheduleBackupAlarm, which uses the current backup time.
				final Intent oldIntent = Preferences.loadBackupIntent(this);
				if (Preferences.saveBackupIntent(this, data)) {
					scheduleBackupAlarm(this, oldIntent, data, ((TimePreference)findPreference("backupTime")).getTime());
					findPreference("backupIntent").setSummary(Uri.decode(data.getDataString()));
					((CompatSwitchPreference)findPreference("automaticBackup")).setChecked(true);
				} else {
					findPreference("backupIntent").setSummary(null);
					((CompatSwitchPreference)findPreference("automaticBackup")).setChecked(false);
				}
			}
			break;
		case 1: // Restore from
			if (resultCode == RESULT_OK) {
				showRestoreDialog(data.getData());
			}
			break;
		default:
			super.onActivityResult (requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final Intent intent = getIntent();
		// A VIEW intent of a backup file opens the backup screen; otherwise an optional
		// resource-name extra is resolved to an xml resource of this package.
		if (isRestoreIntent(intent)) {
			preferencesResId = XmlResourceIds.preferences_backup;
		} else if (intent.hasExtra("com.gartera.timesheet.intent.extra.RESOURCE_NAME")) {
			preferencesResId = getResources().getIdentifier(
					intent.getStringExtra("com.gartera.timesheet.intent.extra.RESOURCE_NAME"), "xml", getPackageName());
		}
		// Order matters: the XML must be loaded before the screen is adjusted, listeners are
		// attached and summaries are filled from stored values.
		addPreferencesFromResource(preferencesResId);
		configurePreferences (preferencesResId);
		setClickListeners(getPreferenceScreen(), this);
		updateSummaries(getPreferenceScreen());
		// Restored here so onStart does not act on the launch intent a second time after
		// recreation.
		if (savedInstanceState != null)
			intentHandled = savedInstanceState.getBoolean ("intentHandled");

		// Without the package scheme the filter would not match these broadcasts, since their data
		// is a package: URI.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	@Override
	protected Dialog onCreateDialog (int id, Bundle args) {
		switch (id) {
			case 1: // Restore
				// The positive button carries the URI arguments into the restore; cancel only
				// dismisses the dialog.
				return new AlertDialog.Builder(this)
					.setIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
							android.R.drawable.ic_dialog_alert
						: DrawableResources.ic_alerts_and_states_warning)
					.setTitle(ResourceIds.dialog_restore)
					.setMessage(ResourceIds.dialog_data_loss)
					.setNegativeButton(ResourceIds.dialog_cancel, null)
					.setPositiveButton(ResourceIds.dialog_ok, new RestoreConfirmListener(this, args))
					.create();
			default:
				return super.onCreateDialog(id, args);
		}
	}

	@Override
	protected Dialog onCreateDialog (int id) {
		// Robolectric's showDialog(int, Bundle) calls only this one
		return 1 == id ? onCreateDialog(id, restoreArgs) : super.onCreateDialog(id);
	}

	@Override
	public boolean onCreatePanelMenu (int featureId, Menu menu) {
		MenuThemes.applyIconMenuTheme(featureId, menu);
		return super.onCreatePanelMenu(featureId, menu);
	}

	@Override
	protected void onDestroy () {
		// Pairs with the registration in onCreate.
		unregisterReceiver(packageReceiver);
		super.onDestroy ();
	}

	@Override
	@TargetApi(16)
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// CLEAR_TOP with SINGLE_TOP reuses an existing parent instead of stacking a new
				// one, and this screen then finishes.
				startActivity(getParentActivityIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP));
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPreferenceChange (Preference preference, Object newValue) {
		final String key = preference.getKey();
		// Turning automatic backup on with no saved target opens the target picker and rejects the
		// change; the switch is turned on later in onActivityResult only if a target gets saved.
		if ("automaticBackup".equals(key) && Boolean.TRUE.equals(newValue)) {
			final Intent backupIntent = Preferences.loadBackupIntent(this);
			if (backupIntent == null) {
				startBackupFilePicker();
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onPreferenceClick (Preference preference) {
		final String key = preference.getKey();

		// Sends the backup content through a chooser, granting read access to its URI and limiting
		// the file to the .bak extension.
		if ("backupNow".equals(key)) {
			startActivity(IntentChooserActivity.createChooserIntent(this,
					new Intent(Intent.ACTION_SEND)
						.setType("application/octet-stream")
						.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
						.putExtra(Intent.EXTRA_TITLE, getText(ResourceIds.dialog_backup_save))
						.putExtra("com.gartera.timesheet.intent.extra.ALLOWED_EXTENSIONS", new String[] { "bak" })
						.putExtra(Intent.EXTRA_STREAM, com.gartera.contract.TimesheetBackups.getContentUri(this).build()),
					getText(ResourceIds.dialog_backup_to)));
			return true;
		}

		if ("restoreNow".equals(key)) {
			// Request code 1 leads to the restore branch of onActivityResult.
			startActivityForResult(ImportFileTask.createChooserIntent(this,
					ResourceIds.dialog_backup_pick, ResourceIds.dialog_restore_from), 1);
			return true;
		}

		if ("backupIntent".equals(key)) {
			startBackupFilePicker();
			return true;
		}

		// Any other click falls through to default handling.
		return false;
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState (outState);
		outState.putBoolean ("intentHandled", intentHandled);
	}

	@Override
	public void onSharedPreferenceChanged (SharedPreferences prefs, String key) {
		// A key not on this screen yields a null preference, which updateSummaries ignores.
		updateSummaries(findPreference(key));
		if ("automaticBackup".equals(key)) {
			final Intent backupIntent = Preferences.loadBackupIntent(this);
			final long backupTimeOfDay = Preferences.getBackupTime(prefs);
			// Turning automatic backup off passes no receiver intent, so no new alarm is
			// scheduled.
			if (Preferences.isAutomaticBackup(prefs)) {
				scheduleBackupAlarm(this, backupIntent, backupIntent, backupTimeOfDay);
			} else {
				scheduleBackupAlarm(this, backupIntent, null, backupTimeOfDay);
			}
		} else if ("backupTime".equals(key)) {
			final Intent backupIntent = Preferences.loadBackupIntent(this);
			final long backupTimeOfDay = Preferences.getBackupTime(prefs);
			// A new time of day reschedules the same target.
			scheduleBackupAlarm(this, backupIntent, backupIntent, backupTimeOfDay);
		} else if ("currency".equals(key)) {
			updateCurrencySymbols(prefs);
		} else if ("timeRoundingMode".equals(key)) {
			updateTimeRoundingPreference(prefs);
		}
	}

	@Override
	protected void onStart () {
		super.onStart();
		// Listening only while started, matching the removal in onStop.
		getPreferenceScreen().getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
		// The launch intent is handled once per activity instance: a restore intent that carries
		// data opens the confirmation dialog.
		if (!intentHandled) {
			intentHandled = true;
			final Intent intent = getIntent();
			if (isRestoreIntent(intent)) {
				final Uri data = intent.getData();
				if (data != null) {
					showRestoreDialog(data);
				}
			}
		}
		// Reports a screen view on every start; "&cd" is the analytics screen-name field.
		TimesheetApplication.getTracker()
			.send(MapBuilder.createAppView()
					.set("&cd", "SettingsActivity")
					.build());
	}

	@Override
	protected void onStop () {
		getPreferenceScreen().getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}

	protected void configurePreferences (int preferencesResId) {
		// Below version 1, features that need the extension are disabled with an explanatory
		// summary; the media button needs at least version 2.
		final int extensionVersionCode = ExtensionInstallDialog.getExtensionVersionCode(this);
		if (XmlResourceIds.preferences == preferencesResId) {
			final PackageManager pm = getPackageManager();
			// Calendar export is removed unless its activity component is explicitly enabled; even
			// when enabled, it needs extension version 1.
			switch (pm.getComponentEnabledSetting(new ComponentName(this, CalendarExportActivity.class))) {
			case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
				getPreferenceScreen().removePreference(findPreference("calendarExport"));
				break;
			default:
				if (extensionVersionCode < 1)
					disablePreference("calendarExport");
			}
			// With a usable extension, the install entry in the extra category is removed.
			if (extensionVersionCode >= 1) {
				final PreferenceCategory cat = (PreferenceCategory)findPreference("extra");
				cat.removePreference(findPreference("extension"));
			}
			try {
				// The about summary shows this package's version name; if the lookup fails, the
				// summary stays as defined in the XML.
				final PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				findPreference("about")
					.setSummary(getString(ResourceIds.prefs_about_summary, pi.versionName));
			} catch (PackageManager.NameNotFoundException e) {
				// Ignore
			}
		} else if (XmlResourceIds.preferences_backup == preferencesResId) {
			// The backup screen needs the change listener so that turning automatic backup on
			// without a target can be rejected.
			findPreference("automaticBackup").setOnPreferenceChangeListener(this);
			final Intent backupIntent = Preferences.loadBackupIntent(this);
			if (backupIntent != null) {
				findPreference("backupIntent").setSummary(Uri.decode(backupIntent.getDataString()));
			}
		} else if (XmlResourceIds.preferences_i18n == preferencesResId) {
			updateCurrencySymbols(getPreferenceScreen().getSharedPreferences());
		} else if (XmlResourceIds.preferences_input == preferencesResId) {
			if (extensionVersionCode < 1)
				disablePreference("useContactOrganization");
			updateTimeRoundingPreference(getPreferenceScreen().getSharedPreferences());
		} else if (XmlResourceIds.preferences_interface == preferencesResId) {
			if (extensionVersionCode < 2)
				disablePreference("mediaButton");
		}
	}

	/**
	 * Rebuilds the three display choices from the selected currency: the first name as is, the
	 * second formatted with the currency symbol and the third with its ISO code, so a euro setting
	 * fills in its symbol and "EUR".
	 */
	private void updateCurrencySymbols (SharedPreferences prefs) {
		final IntListPreference pref = (IntListPreference)findPreference("currencySymbol");
		if (pref != null) {
			final Currency cur = Preferences.getCurrency(prefs);
			final String[] names = getResources().getStringArray(ArrayResources.prefs_currency_symbol_names);
			pref.setEntries(new String[] {
					names[0],
					String.format(Locale.US, names[1], cur.getSymbol()),
					String.format(Locale.US, names[2], cur.getCurrencyCode()) });
			// The summary shows the entry text, so it is refreshed after the labels change.
			updateSummaries(pref);
		}
	}

	private void updateTimeRoundingPreference (SharedPreferences prefs) {
		final Preference pref = findPreference("timeRoundingMinute");
		if (pref != null) {
			// The rounding minute only matters when a rounding mode other than 0 is chosen.
			pref.setEnabled(Preferences.getTimeRoundingMode(prefs) != 0);
		}
	}

	/**
	 * Lets the user pick a serviceable save target for .bak files; the result comes back under
	 * request code 2.
	 */
	private void startBackupFilePicker () {
		final CharSequence title = getText(ResourceIds.dialog_backup_to);
		final CharSequence saveTitle = getText(ResourceIds.dialog_backup_save);
		final Intent baseIntent = new Intent("com.gartera.timesheet.intent.action.PICK_ADDRESS")
			.setType("application/octet-stream")
			.addCategory("com.gartera.timesheet.intent.category.SERVICEABLE")
			.putExtra (Intent.EXTRA_TITLE, saveTitle)
			.putExtra("com.gartera.timesheet.intent.extra.ALLOWED_EXTENSIONS", new String[] { "bak" });
		final Intent intent = Intent.createChooser(baseIntent, title);
		startActivityForResult (intent, 2);
	}

	private boolean isRestoreIntent (Intent intent) {
		// A restore intent is a VIEW of application/octet-stream content, the same type used for
		// backups.
		return Intent.ACTION_VIEW.equals(intent.getAction())
			&& "application/octet-stream".equals(intent.getType());
	}

	/**
	 * Walks the tree and attaches the listener only to leaves that store no value and launch no
	 * intent, which are the action entries such as backup now, restore now and the backup target.
	 */
	private static void setClickListeners (Preference preference, Preference.OnPreferenceClickListener listener) {
		if (preference instanceof PreferenceGroup) {
			final PreferenceGroup group = (PreferenceGroup)preference;
			// Children are visited from last to first.
			for (int i = group.getPreferenceCount();  --i >= 0; ) {
				final Preference child = group.getPreference(i);
				setClickListeners(child, listener);
			}
		} else if (!preference.isPersistent() && null == preference.getIntent()) {
			preference.setOnPreferenceClickListener(listener);
		}
	}

	/**
	 * Sets each leaf summary from its current value, with groups handled by recursion; the first
	 * matching type wins, and a null preference matches nothing.
	 */
	private static void updateSummaries (Preference preference) {
		if (preference instanceof PreferenceGroup) {
			final PreferenceGroup group = (PreferenceGroup)preference;
			for (int i = group.getPreferenceCount();  --i >= 0; ) {
				updateSummaries(group.getPreference(i));
			}
		} else if (preference instanceof EditTextPreference) {
			preference.setSummary(((EditTextPreference)preference).getText());
		} else if (preference instanceof ListPreference) {
			preference.setSummary(((ListPreference)preference).getEntry());
		} else if (preference instanceof IntListPreference) {
			preference.setSummary(((IntListPreference)preference).getEntry());
		} else if (preference instanceof IconListPreference) {
			preference.setSummary(((IconListPreference)preference).getEntry());
		} else if (preference instanceof TimePreference) {
			preference.setSummary(((TimePreference)preference).getTimeText());
		}
	}

	/**
	 * Greys out an extension-only feature and explains why; the install receiver reverses both for
	 * the features it knows about.
	 */
	private void disablePreference (CharSequence key) {
		final Preference pref = findPreference(key);
		if (pref != null) {
			pref.setEnabled(false);
			pref.setSummary(ResourceIds.prefs_requires_extension);
		}
	}

	/**
	 * Stores the URI in the bundle and in restoreArgs so either onCreateDialog path sees it.
	 * Removing the dialog first forces a rebuild, because a managed dialog would otherwise be
	 * reused with the listener and URI of an earlier request.
	 */
	private void showRestoreDialog (Uri uri) {
		final Bundle args = new Bundle();
		args.putParcelable("_data", uri);
		restoreArgs = args;
		removeDialog(1);
		showDialog(1, args);
	}

}
