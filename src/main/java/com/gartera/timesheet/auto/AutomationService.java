/*
 * Turns automation rules into timesheet tasks in the background: enabled Wi-Fi and location rules
 * are loaded from the provider, and the Wi-Fi scan receiver, the content-change receiver and
 * location updates are switched on only while rules of the matching kind exist. The service stops
 * itself when no rule can fire or the automate preference is turned off. Incoming intents are
 * queued to a handler on a private thread, and refresh, onContentChanged, onScanResults and
 * onLocationChanged each run one pass. All rules of one project share a Span whose end holds the
 * project id and whose state says whether tracking is on, while the running scanId marks which
 * spans the latest pass touched.
 */
package com.gartera.timesheet.auto;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.gartera.android.app.ToastRunnable;
import com.gartera.contract.Automations;
import com.gartera.contract.ProviderContract;
import com.gartera.contract.Tasks;
import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutomationService extends Service
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Maps each project id to the single Span shared by all its rules, so several rules for one
	 * project start and stop the same task.
	 */
	private android.util.LongSparseArray tasksById;
	/**
	 * Rebuilt by reloadTargets: wifiTargets holds WifiAutomation entries and geoTargets holds
	 * LocationAutomation entries.
	 */
	private List wifiTargets, geoTargets;
	WifiManager wifiManager;
	private LocationManager locationManager;
	private HandlerThread handlerThread;
	private AutomationServiceHandler messageHandler;
	private Handler mainHandler;
	String baseUrl;
	private SharedPreferences preferences;
	/**
	 * Pass counter: every reload, scan and location pass increments it and stamps the spans it
	 * matched with the new value, so a span whose start differs was not matched in the latest
	 * pass.
	 */
	private long scanId;

	public AutomationService() {
		tasksById = new android.util.LongSparseArray();
		wifiTargets = new ArrayList();
		geoTargets = new ArrayList();
		scanId = 0;
	}

	/**
	 * Does nothing unless automation is enabled in the default preferences; otherwise it starts
	 * the service with the START_SERVICE action.
	 */
	public static void startIfAutomated (Context context) {
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (Preferences.isAutomateEnabled(preferences))
			context.startService(new Intent(
					"com.gartera.timesheet.automation.intent.action.START_SERVICE", null,
					context, AutomationService.class));
	}

	@Override
	public void onCreate () {
		super.onCreate();
		baseUrl = ProviderContract.getChangedAction(this);
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		mainHandler = new Handler();
		handlerThread = new HandlerThread("AutomationService");
		handlerThread.start();
		// The thread is started first because getLooper gives no looper for a thread that is not
		// running; work queued on messageHandler then runs off the main thread.
		messageHandler = new AutomationServiceHandler(this, handlerThread.getLooper());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Registering here lets the service stop itself as soon as the automate preference is
		// switched off.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy () {
		// Location updates and both receivers are switched off before the worker thread quits, so
		// no further broadcasts or fixes restart the service.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		setLocationUpdates(false);
		setReceiverEnabled(WifiScanResultReceiver.class, false);
		setReceiverEnabled(ContentChangedReceiver.class, false);
		handlerThread.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// A sticky service restarted by the system receives a null intent, which is skipped; any
		// other intent is queued to the worker thread as message 1.
		if (null!=intent)
			messageHandler
					.sendMessage(messageHandler
							.obtainMessage(
									1, intent));
		return START_STICKY;
	}

	@Override
	public IBinder onBind (Intent intent) {
		return null;
	}

	@Override
	public void onSharedPreferenceChanged (
			SharedPreferences preferences, String key) {
		// Only the automate key matters; when it reads false, which is also the value for a
		// missing entry, the service stops.
		if ("automate".equals(key) &&
				!preferences.getBoolean(key, false))
			stopSelf();
	}

	private void setReceiverEnabled (
			Class receiverClass, boolean enabled) {
		// Changes the manifest component's enabled state at package level, so the receiver gets or
		// stops getting broadcasts even while the service is not running; DONT_KILL_APP keeps the
		// process alive during the change.
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(this, receiverClass),
				enabled ?
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	private boolean setLocationUpdates (boolean enabled) {
		boolean success = false;
		// Location fixes come back as LOCATION_UPDATE intents started on this service;
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same action.
		final PendingIntent locIntent =
				PendingIntent.getService(
						this, 0,
						new Intent(
								"com.gartera.timesheet.automation.intent.action.LOCATION_UPDATE", null,
								this, getClass()),
						PendingIntent.FLAG_CANCEL_CURRENT);
		if (enabled) {
			String provider = null;
			// Providers are tried in the order GPS, network, passive, and the first one the device
			// has is used.
			if (null!=locationManager.getProvider(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			} else if (null!=locationManager.getProvider(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (null!=locationManager.getProvider(LocationManager.PASSIVE_PROVIDER)) {
				provider = LocationManager.PASSIVE_PROVIDER;
			}
			if (null!=provider) {
				// Asks for fixes roughly every 240000 ms, which is four minutes, and only after
				// the device has moved at least 250 metres.
				locationManager.requestLocationUpdates(
						provider,
						/*minTime=*/240000,
						/*minDistance=*/250,
						locIntent);
				success = true;
			}
		}
		// When disabling, or when no provider exists, the registration is removed and the intent
		// cancelled; the result tells reloadTargets whether location tracking is live.
		if (!success) {
			locationManager.removeUpdates(locIntent);
			locIntent.cancel();
		}
		return success;
	}

	/**
	 * Rebuilds both rule lists from the provider under a new scanId, stamps the span of every
	 * project that still has a rule, and drops all other spans before switching receivers and
	 * location updates to match.
	 */
	private void reloadTargets () {
		++scanId;
		wifiTargets.clear();
		geoTargets.clear();
		final Uri contentUri = Automations.getContentUri(this)
				.build();
		final String[] projection = new String[] {
				"type",
				"project_id",
				"pstatus",
				"ssid",
				"bssid",
				"latitude",
				"longitude",
				"radius",
		};
		// Loads only rules with pstatus 0 and type 0 (Wi-Fi) or 1 (location), the two cases the
		// switch below accepts.
		final String selection = "pstatus = 0 and type in (0, 1)";
		final Cursor cursor = getContentResolver().query(
				contentUri, projection, selection, null, null);
		try {
			final int
					typeIdx = cursor.getColumnIndexOrThrow("type"),
					projectIdx = cursor.getColumnIndexOrThrow("project_id"),
					ssidIdx = cursor.getColumnIndexOrThrow("ssid"),
					bssidIdx = cursor.getColumnIndexOrThrow("bssid"),
					latIdx = cursor.getColumnIndexOrThrow("latitude"),
					lonIdx = cursor.getColumnIndexOrThrow("longitude"),
					radiusIdx = cursor.getColumnIndexOrThrow("radius");
			while (cursor.moveToNext()) {
				final AutomationBase target;
				switch (cursor.getInt(typeIdx)) {
				case 0:
					target = new WifiAutomation();
					((WifiAutomation) target).ssid =
							cursor.getString(ssidIdx);
					((WifiAutomation) target).bssid =
							cursor.getString(bssidIdx);
					wifiTargets.add(target);
					break;
				case 1:
					target = new LocationAutomation();
					((LocationAutomation) target).latitude =
							cursor.getDouble(latIdx);
					((LocationAutomation) target).longitude =
							cursor.getDouble(lonIdx);
					((LocationAutomation) target).radius =
							cursor.getFloat(radiusIdx);
					geoTargets.add(target);
					break;
				default:
					// Rows passing the selection never reach this; any other type aborts the whole
					// reload.
					throw new RuntimeException("bad type");
				}
				final long projectId = cursor.getLong(projectIdx);
				// A new span stores the project id in end, which startTracking and stopTracking
				// use to build the project's task URI.
				Span tracking = (Span) tasksById.get(projectId);
				if (null==tracking) {
					tracking = new Span();
					tracking.end = projectId;
					tasksById.put(projectId, tracking);
				}
				// Stamping start with this reload's scanId marks the span as still referenced by a
				// rule.
				tracking.start = scanId;
				target.span = tracking;
			}
			// Walks backwards so removeAt does not shift entries still to be visited; for example,
			// with spans for projects 5 and 7 but only a rule for 7 loaded, the span for 5 keeps
			// an older start and is removed.
			for (int idx = tasksById.size(); 0<=--idx;) {
				final Span tracking = (Span) tasksById.valueAt(idx);
				if (tracking.start!=scanId)
					tasksById.removeAt(idx);
			}
		} finally {
			cursor.close();
		}
		boolean wifiEnabled =
				!(wifiTargets.isEmpty());
		boolean locationEnabled =
				!(geoTargets.isEmpty());
		// A missing location manager or a failed registration counts as location off, so it cannot
		// keep the service alive.
		if (null==locationManager || !setLocationUpdates(locationEnabled))
			locationEnabled = false;
		if (null==wifiManager) {
			wifiEnabled = false;
		} else {
			setReceiverEnabled(WifiScanResultReceiver.class, wifiEnabled);
		}
		final boolean registrationEnabled = wifiEnabled || locationEnabled;
		// The content-change receiver stays on while either kind of rule is active so that rule
		// edits trigger a reload; with neither kind active the service stops.
		setReceiverEnabled(ContentChangedReceiver.class, registrationEnabled);
		if (!registrationEnabled) stopSelf();
	}

	protected void refresh () {
		reloadTargets();
	}

	protected void onContentChanged (Uri uri) {
		reloadTargets();
	}

	/**
	 * One Wi-Fi pass: a rule matches a scan result when every filter it sets equals that result's
	 * SSID or BSSID, and a null filter matches anything. Matched spans are started and stamped
	 * with the new scanId, then every Wi-Fi rule whose span is unstamped is stopped.
	 */
	protected void onScanResults (List scanResults) {
		final Uri uri = ProviderContract.getBaseUri(this).build();
		final ContentProviderClient client = getContentResolver()
				.acquireContentProviderClient(uri);
		try {
			++scanId;
			for (Iterator iter = wifiTargets.iterator(); iter.hasNext(); ) {
				final WifiAutomation target = (WifiAutomation) iter.next();
				boolean inRange = false;
				for (Iterator xIter = scanResults.iterator(); xIter.hasNext(); ) {
					final ScanResult scanResult = (ScanResult) xIter.next();
					// if both ssid & bssid filters are specified, then both should match
					if ((null!=target.ssid && !target.ssid.equals(scanResult.SSID)) ||
							(null!=target.bssid && !target.bssid.equals(scanResult.BSSID)))
						continue;
					// Called for each matching result, but only the first call in a pass can
					// insert a task, because it inserts only in state 2 and leaves the span in
					// state 1.
					startTracking(client, target.span, 0);
					inRange = true;
				}
				if (inRange)
					target.span.start = scanId;
			}
			for (Iterator iter = wifiTargets.iterator(); iter.hasNext(); ) {
				final WifiAutomation target = (WifiAutomation) iter.next();
				// Only Wi-Fi rules are checked here; a span already stamped in this pass by
				// another rule of the same project keeps running.
				if (target.span.start!=scanId)
					stopTracking(client, target.span, 0);
			}
		} catch (RemoteException re) {
			// Provider failures are rethrown unchecked, and the client is still released in
			// finally.
			throw new RuntimeException(re);
		} finally {
			client.release();
		}
	}

	/**
	 * One location pass: a rule matches when the distance from the fix to its centre, in metres,
	 * is at most its radius. With radius 100, a fix 80 m away stamps and starts the span; at 120 m
	 * the span is stopped unless another location rule of that project matched.
	 */
	protected void onLocationChanged (Location curLocation) {
		final Uri uri = ProviderContract.getBaseUri(this).build();
		final ContentProviderClient client = getContentResolver()
				.acquireContentProviderClient(uri);
		try {
			++scanId;
			final double curLatitude = curLocation.getLatitude();
			final double curLongitude = curLocation.getLongitude();
			// distanceBetween writes the distance in metres into element 0 of this array, which is
			// reused for every rule.
			final float[] dist = new float[1];
			for (Iterator iter = geoTargets.iterator(); iter.hasNext(); ) {
				final LocationAutomation target = (LocationAutomation) iter.next();
				Location.distanceBetween(
						curLatitude, curLongitude,
						target.latitude, target.longitude, dist);
				if (dist[0]<=target.radius) {
					target.id = scanId;
					target.span.start = scanId;
					startTracking(client, target.span, 1);
				}
			}
			for (Iterator iter = geoTargets.iterator(); iter.hasNext(); ) {
				final LocationAutomation target = (LocationAutomation) iter.next();
				if (target.span.start!=scanId)
					stopTracking(client, target.span, 1);
			}
		} catch (RemoteException re) {
			throw new RuntimeException(re);
		} finally {
			client.release();
		}
	}

	/**
	 * In state 2 this opens a task for the span's project, unless the project already has a task
	 * without an end time. The new task starts now, floored by the preferences and stored in
	 * minutes, with a summary naming the rule type; index 0 is passed for Wi-Fi and 1 for
	 * location. State becomes 1 whether or not a row was inserted.
	 */
	protected void startTracking (ContentProviderClient client,
			Span target, int projectTypeIndex)
			throws RemoteException {
		if (target.state==2) {
			final Uri uri = Tasks.getContentUri(this, target.end).build();
			final Cursor c = client.query(uri,
					new String[] { "_id" },
					"tend is null", null, null);
			try {
				// An open task means tracking is already running, so no duplicate task is created.
				if (!c.moveToFirst()) {
					final ContentValues values = new ContentValues();
					long curTime = Preferences.floorTime(
							preferences, TimeUtils.currentMillis(true));
					// Task times are stored in whole minutes; for example, 90000000 ms becomes
					// 1500.
					curTime /= 60000;
					values.put("tstart", Long.valueOf(curTime));
					final String[] projectTypes =
							getResources().getStringArray(
									ArrayResources.automation_types);
					values.put(
							"summary",
							getString(ResourceIds.format_automation_summary,
									projectTypes[projectTypeIndex]));
					client.insert(uri, values);
					// The toast is posted to the main-thread handler because this code runs on the
					// worker thread.
					mainHandler.post(new ToastRunnable(this,
							ResourceIds.toast_task_saved));
				}
			} finally {
				c.close();
			}
		}
		target.state = 1;
	}

	/**
	 * In state 1 this closes every open task of the project, setting tend to the current time
	 * rounded by the preferences relative to each task's start. State becomes 2 in every case.
	 */
	protected void stopTracking (ContentProviderClient client,
			Span target, int projectTypeIndex)
			throws RemoteException {
		if (target.state==1) {
			final Uri uri = Preferences.buildExportUri(preferences,
					Tasks.getContentUri(this, target.end).build());
			final Cursor c = client.query(uri,
					new String[] {
							"_id",
							"tstart",
					},
					"tend is null", null, null);
			try {
				if (c.moveToFirst()) {
					final int idIdx = c.getColumnIndexOrThrow("_id");
					final int startIdx = c.getColumnIndexOrThrow("tstart");
					final long curTime = TimeUtils.currentMillis(false);
					final ContentValues values = new ContentValues();
					do {
						final long taskStartTime = c.getLong(startIdx);
						long taskEndTime = Preferences.roundTimeInRange(
								preferences, curTime, taskStartTime * 60000);
						taskEndTime /= 60000;
						// A task whose rounded end is not after its start is left open; for
						// example, start 1500 with a rounded end of 1500 writes nothing.
						if (taskStartTime<taskEndTime) {
							values.put("tend",
									Long.valueOf(taskEndTime));
							client.update(
									ContentUris.withAppendedId(
											uri, c.getLong(idIdx)),
									values, null, null);
						}
					} while (c.moveToNext());
					// One toast per call, shown after all open tasks have been processed.
					mainHandler.post(new ToastRunnable(this,
							ResourceIds.toast_task_saved));
				}
			} finally {
				c.close();
			}
		}
		target.state = 2;
	}
}
