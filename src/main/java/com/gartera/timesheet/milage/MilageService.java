/*
 * Background service that records location fixes while mileage trips are open. It turns those
 * fixes into expense unit counts and, optionally, zipped KML track files. START_SERVICE enables
 * the change receiver and location updates. LOCATION_UPDATE stores a fix, adds the distance from
 * the previous fix to the trip deltas, and refreshes open expenses. Content-change broadcasts only
 * trigger a recount. processRows is the shared scan behind all three: it counts trips with no end
 * time and finishes closed ones. Whenever the count reaches zero, stopTracking disables the
 * receiver, drops location updates and clears stored locations.
 */
package com.gartera.timesheet.milage;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.gartera.android.app.BaseIntentService;
import com.gartera.android.app.ToastRunnable;
import com.gartera.contract.Expenses;
import com.gartera.contract.Files;
import com.gartera.contract.Locations;
import com.gartera.contract.MilageDeltas;
import com.gartera.contract.Milages;
import com.gartera.contract.ProviderContract;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MilageService extends BaseIntentService {
	/**
	 * Multipliers from metres to the unit chosen by the mileage unit preference index. For
	 * example, 2500 m times 1/1000 gives 2.5 km.
	 */
	private static final double[] UNIT_FACTORS = { 1 / 1000D, 0.000621371D }; // km, mi

	private Handler handler;
	private LocationManager locationManager;
	/**
	 * Category carried by the provider's change broadcasts. It is set in onCreate and lets
	 * onHandleIntent recognise intents forwarded by ContentChangedReceiver.
	 */
	private String category;

	/*
	 * Constructor
	 */

	public MilageService () {
		super(MilageService.class.getSimpleName());
		// With redelivery on, the system resends the last intent if the process is killed while
		// handling it.
		setIntentRedelivery(true);
	}

	/*
	 * Private methods
	 */

	private int processRows (ContentProviderClient provider, boolean updateUnitCount, long unitMinute, double unitFactor) throws RemoteException {
		// Scans every mileage row. A row with no end time counts as open. When updateUnitCount is
		// set and the row has an expense, that expense's unit_count becomes distance times
		// unitFactor. A row with an end time is finished: its track is saved when the flag bit is
		// set, and then the row is deleted. The return value is the open count, so two open trips
		// and one closed trip give 2.
		Cursor cursor = provider.query(
				Milages.getContentUri(this).build(),
				new String[] {
						"_id",
						"flags",
						"location_id",
						"distance",
						"expense_id",
						"task_id",
						"project_id",
						"tstart",
						"tend",
						"title",
						"summary"
				},
				null,
				null,
				null);
		try {
			int openCount = 0;
			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndexOrThrow("_id");
				int flagsIndex = cursor.getColumnIndexOrThrow("flags");
				int locationIdIndex = cursor.getColumnIndexOrThrow("location_id");
				int distanceIndex = cursor.getColumnIndexOrThrow("distance");
				int expenseIdIndex = cursor.getColumnIndexOrThrow("expense_id");
				int taskIdIndex = cursor.getColumnIndexOrThrow("task_id");
				int projectIdIndex = cursor.getColumnIndexOrThrow("project_id");
				int tstartIndex = cursor.getColumnIndexOrThrow("tstart");
				int tendIndex = cursor.getColumnIndexOrThrow("tend");
				int titleIndex = cursor.getColumnIndexOrThrow("title");
				int summaryIndex = cursor.getColumnIndexOrThrow("summary");

				ContentValues values = new ContentValues();

				do {
					if (cursor.isNull(tendIndex)) {
						++openCount;
						// In counting mode, and for an open trip without an expense, there is
						// nothing to update, but the trip still counts as open.
						if (!updateUnitCount || cursor.isNull(expenseIdIndex))
							continue;
						Uri expenseUri = Expenses.getContentUri(this,
								cursor.getLong(projectIdIndex),
								cursor.getLong(taskIdIndex))
							.appendEncodedPath(Long.toString(cursor.getLong(expenseIdIndex)))
							.build();
						values.clear();
						// The fix's rounded minute replaces the expense time only when it is not
						// earlier than the trip start. Otherwise when_ is left out of the update.
						if (unitMinute >= cursor.getLong(tstartIndex))
							values.put("when_", unitMinute);
						values.put("unit_count", cursor.getDouble(distanceIndex) * unitFactor);
						provider.update(expenseUri, values, null, null);
					} else {
						// Flag bit 1: save the track when the trip has ended
						if ((cursor.getInt(flagsIndex) & 1) != 0) {
							Uri trackUri = Files.getContentUri(this,
									cursor.getLong(projectIdIndex),
									cursor.getLong(taskIdIndex))
								.build();
							writeTrackFile(
									provider,
									trackUri,
									cursor.getLong(locationIdIndex),
									cursor.getString(titleIndex),
									cursor.getString(summaryIndex));
						}
						// Deleting the finished row keeps later scans from seeing it again, so
						// each trip's track is written at most once. This holds even when writing
						// the file failed.
						provider.delete(
								Milages.getContentUri(this)
									.appendEncodedPath(Long.toString(cursor.getLong(idIndex)))
									.build(),
								null,
								null);
					}
				} while (cursor.moveToNext());
			}
			return openCount;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Accuracy, altitude and speed are put only when the Location has them, so absent values are
	 * never written as zero.
	 */
	private static ContentValues putLocation (Location location, ContentValues values) {
		values.put("when_", location.getTime());
		if (location.hasAccuracy())
			values.put("accuracy", location.getAccuracy());
		values.put("latitude", location.getLatitude());
		values.put("longitude", location.getLongitude());
		if (location.hasAltitude()) {
			values.put("altitude", location.getAltitude());
		}
		if (location.hasSpeed()) {
			values.put("velocity", location.getSpeed());
		}
		return values;
	}

	private static Location getLastLocation (Context context, ContentProviderClient provider) throws RemoteException {
		// Reads the newest stored location, ordered by descending _id and limited to one row.
		// Returns null when the table is empty.
		Cursor cursor = provider.query(
				Locations.getContentUri(context).appendQueryParameter("limit", "1").build(),
				null,
				null,
				null,
				"_id desc");
		try {
			return cursor.moveToFirst()
					? readLocation(cursor, new Location("timesheet"))
					: null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The nullable columns accuracy, altitude and velocity are copied only when non-null,
	 * mirroring what putLocation writes.
	 */
	private static Location readLocation (Cursor cursor, Location location) {
		location.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("when_")));
		int accuracyIndex = cursor.getColumnIndexOrThrow("accuracy");
		if (!cursor.isNull(accuracyIndex)) {
			location.setAccuracy(cursor.getFloat(accuracyIndex));
		}
		location.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
		location.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
		int altitudeIndex = cursor.getColumnIndexOrThrow("altitude");
		if (!cursor.isNull(altitudeIndex)) {
			location.setAltitude(cursor.getDouble(altitudeIndex));
		}
		int velocityIndex = cursor.getColumnIndexOrThrow("velocity");
		if (!cursor.isNull(velocityIndex)) {
			location.setSpeed(cursor.getFloat(velocityIndex));
		}
		return location;
	}

	/**
	 * Inserts a file entry under the task's files and writes a zip holding doc.kml with the trip's
	 * track, then toasts on success. On RemoteException or IOException the partial file is
	 * deleted. An IOException is then logged and swallowed, while a RemoteException propagates to
	 * the caller.
	 */
	private void writeTrackFile (ContentProviderClient provider, Uri uri, long lastLocId, String title, String summary) throws RemoteException {
		try {
			ContentValues values = new ContentValues();

			values.put("_display_name", getString(ResourceIds.filename_track_kmz));
			values.put("mime_type", "application/vnd.google-earth.kmz");

			Uri fileUri = provider.insert(uri, values);
			// The provider's file descriptor is wrapped, so closing the zip stream also closes the
			// descriptor.
			ZipOutputStream outputStream = new ZipOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(provider.openFile(fileUri, "w")));
			try {
				outputStream.putNextEntry(new ZipEntry("doc.kml"));

				KmlWriter kmlWriter = new KmlWriter(outputStream);
				kmlWriter
					.writeHeader()
					.startFolder()
					.writePlacemark(title, summary);
				// Only locations stored after lastLocId are written, in ascending _id order. For
				// example, 41 selects ids 42 and up.
				String selection = "_id > " + lastLocId;
				Cursor cursor = provider.query(Locations.getContentUri(this).build(), null, selection, null, "_id");
				try {
					int whenIndex = cursor.getColumnIndexOrThrow("when_");
					int latitudeIndex = cursor.getColumnIndexOrThrow("latitude");
					int longitideIndex = cursor.getColumnIndexOrThrow("longitude");
					while (cursor.moveToNext()) {
						kmlWriter
							.writeTime(cursor.getLong(whenIndex))
							.writeCoordinates(cursor.getDouble(latitudeIndex), cursor.getDouble(longitideIndex));
					}
				} finally {
					cursor.close();
				}
				kmlWriter
					.endTrack()
					.endFolder()
					.finishDocument();
				// The toast is posted to the Handler created in onCreate rather than shown
				// directly from the worker thread.
				handler.post(new ToastRunnable(this, ResourceIds.toast_track_saved));
			} catch (RemoteException ex) {
				// Drop the incomplete file
				outputStream.close();
				provider.delete(fileUri, null, null);
				throw ex;
			} catch (IOException ex) {
				outputStream.close();
				provider.delete(fileUri, null, null);
				throw ex;
			} finally {
				outputStream.close();
			}
		} catch (IOException ex) {
			Log.e(MilageService.class.getSimpleName(), "Failed to write track file.", ex);
		}
	}

	/*
	 * Public methods
	 */

	public static void start (Context context) {
		// Explicit intent whose START_SERVICE action onHandleIntent routes to startTracking.
		context.startService(
			new Intent("com.gartera.timesheet.milage.intent.action.START_SERVICE", null, context, MilageService.class));
	}

	/*
	 * Private methods
	 */

	private void setComponentEnabled (Class componentClass, boolean enabled) {
		// DONT_KILL_APP keeps the app process alive while the receiver's enabled state changes.
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(this, componentClass),
				enabled
					? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * When enabling, requests updates no more often than every minute or every 100 m. It uses the
	 * first provider present, in the order GPS, network, passive, and returns true only when a
	 * request was made. When disabling, or when no provider exists, it removes updates for the
	 * pending intent, cancels it, and returns false.
	 */
	private boolean setLocationUpdates (boolean enabled) {
		String providerName = null;
		final long minTime = 60 * 1000L;
		final float minDistance = 100.0F;
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				new Intent("com.gartera.timesheet.milage.intent.action.LOCATION_UPDATE", null, this, getClass()),
				PendingIntent.FLAG_CANCEL_CURRENT);
		// The labelled block lets the no-provider case break out and fall through to the removal
		// code.
		enabled:
		if (enabled) {
			if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
				providerName = LocationManager.GPS_PROVIDER;
			} else if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
				providerName = LocationManager.NETWORK_PROVIDER;
			} else if (locationManager.getProvider(LocationManager.PASSIVE_PROVIDER) != null) {
				providerName = LocationManager.PASSIVE_PROVIDER;
			} else
				break enabled;
			locationManager.requestLocationUpdates(providerName, minTime, minDistance, pendingIntent);
			return true;
		}
		locationManager.removeUpdates(pendingIntent);
		pendingIntent.cancel();
		return false;
	}

	/**
	 * Counting mode still finishes closed trips, writing their tracks and deleting their rows.
	 */
	private int countTasks (ContentProviderClient provider) throws RemoteException {
		return processRows(provider, false, 0, 0);
	}

	/*
	 * Protected methods
	 */

	protected void startTracking (ContentProviderClient provider) throws RemoteException {
		// With no open trip there is nothing to track, so any receiver and updates left from
		// earlier are turned off instead.
		if (countTasks(provider) == 0) {
			stopTracking(provider);
		} else {
			setComponentEnabled(ContentChangedReceiver.class, true);
			if (null != locationManager) {
				setLocationUpdates(true);
			}
		}
	}

	/**
	 * The previous fix must be read before the new one is inserted, so the distance between them
	 * can be added through the deltas URI. A move under 1E-12 m is dropped entirely and stores
	 * nothing. The first fix after the table was cleared only seeds it and adds no distance.
	 */
	protected void recordLocation (ContentProviderClient provider, Location location) throws RemoteException {
		final ContentValues values = new ContentValues();

		// Only if we have some previous location
		Location prevLocation = getLastLocation(this, provider);
		if (null != prevLocation) {
			double m = prevLocation.distanceTo(location);
			if (m < 1E-12) {
				return;
			}
			values.clear();
			values.put("distance", m);
			provider.update(MilageDeltas.getContentUri(this).build(), values, null, null);
		}

		values.clear();
		provider.insert(Locations.getContentUri(this).build(), putLocation(location, values));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The fix time is rounded per the preferences, then converted to whole minutes. For
		// example, a rounded 120000 ms gives 2.
		long unitMinute = Preferences.roundTime(prefs, location.getTime()) / DateUtils.MINUTE_IN_MILLIS;
		double unitFactor = UNIT_FACTORS[Preferences.getMileageUnit(prefs)];

		// The unit-count pass doubles as the open-trip count, so tracking ends once no trip is
		// left open.
		if (processRows(provider, true, unitMinute, unitFactor) == 0) {
			stopTracking(provider);
		}
	}

	protected void onContentChanged (ContentProviderClient provider, Uri uri) throws RemoteException {
		if (countTasks(provider) == 0) {
			stopTracking(provider);
		}
	}

	/*
	 * BaseIntentService
	 */

	@Override
	protected void onHandleIntent (Intent intent) {
		Uri uri = ProviderContract.getBaseUri(this).build();
		ContentProviderClient provider = getContentResolver().acquireContentProviderClient(uri);
		try {
			String action = intent.getAction();
			// Change broadcasts are matched by category before any action check, since
			// ContentChangedReceiver forwards them with their original action.
			if (intent.hasCategory(category)) {
				onContentChanged(provider, intent.getData());
			} else if ("com.gartera.timesheet.milage.intent.action.START_SERVICE".equals(action)) {
				startTracking(provider);
			} else if ("com.gartera.timesheet.milage.intent.action.LOCATION_UPDATE".equals(action)) {
				// An update intent may carry no fix, for example a provider status change. In that
				// case nothing is recorded.
				Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
				if (null != location) {
					recordLocation(provider, location);
				}
			}
		} catch (RemoteException ex) {
			// RemoteException is wrapped so it can leave onHandleIntent, and the finally block
			// still releases the provider client.
			throw new RuntimeException(ex);
		} finally {
			provider.release();
		}
	}

	protected void stopTracking (ContentProviderClient provider) throws RemoteException {
		setComponentEnabled(ContentChangedReceiver.class, false);
		if (null != locationManager) {
			setLocationUpdates(false);
		}
		// All stored locations are deleted, so the next tracking session starts with no previous
		// fix and adds no distance for its first one.
		provider.delete(Locations.getContentUri(this).build(), null, null);
	}

	@Override
	public void onCreate () {
		super.onCreate();
		handler = new Handler();
        locationManager = (LocationManager)
        		getSystemService(LOCATION_SERVICE);
		category = ProviderContract.getChangedAction(this);
	}
}
