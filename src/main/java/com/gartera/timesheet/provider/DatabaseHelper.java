/*
 * Opens the timesheet SQLite database at schema version 9. On first creation it builds the schema
 * and inserts example rows; on upgrade it brings older files forward. All SQL lives in raw
 * resources run through the provider's executeScript. Upgrades replay the migration chain whatever
 * oldVersion is: most steps are guarded by a check for the table or column they add, while the
 * 1-to-2 and 3-to-4 scripts run on every upgrade.
 */
package com.gartera.timesheet.provider;

import android.annotation.TargetApi;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.gartera.android.util.CursorUtils;
import com.gartera.timesheet.RawResourceIds;

final class DatabaseHelper extends SQLiteOpenHelper {

	final TimesheetProvider provider;

	public DatabaseHelper(TimesheetProvider provider) {
		// The name and version here must agree with getDatabaseName and the version logged in
		// onCreate; raising the version number is what triggers onUpgrade.
		super(provider.getContext(), "timesheet.db", null, 9);
		this.provider = provider;
	}
	
	@Override
	public String getDatabaseName() {
		return "timesheet.db";
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("TimesheetProvider", "Creating "+getDatabaseName()+" version 9");
		provider.executeScript(db, RawResourceIds.timesheet_create);
		// Add an example hourly rate:
		provider.executeScript(db, RawResourceIds.hourly_rates_example);
		// Add an example report preset:
		provider.executeScript(db, RawResourceIds.report_presets_example);
		// Add some example tags:
		provider.executeScript(db, RawResourceIds.tags_example);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints for this connection:
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("TimesheetProvider", "Upgrading "+getDatabaseName()+" from version "+oldVersion+" to "+newVersion);
		provider.executeScript(db, RawResourceIds.timesheet_migrate_1_2);
		// Add the type column to hourly_rates:
        if (!CursorUtils.columnExists(db, "hourly_rates", "type")) {
            provider.executeScript(db, RawResourceIds.timesheet_migrate_2_3);
        }
		provider.executeScript(db, RawResourceIds.timesheet_migrate_3_4);
		// Enable report presets:
		if (!CursorUtils.tableExists(db, "report_presets")) {
			// Example presets are inserted only together with the newly created table, so presets
			// already in the database are not duplicated.
			provider.executeScript(db, RawResourceIds.timesheet_migrate_4_5);
			provider.executeScript(db, RawResourceIds.report_presets_example_5);
		}
		// Enable project statuses:
		if (!CursorUtils.columnExists(db, "projects", "pstatus")) {
			provider.executeScript(db, RawResourceIds.timesheet_migrate_5_6);
		}
		// Add tags:
        if (!CursorUtils.tableExists(db, "tags")) {
			// Same pairing for tags: the examples are added only when this step creates the table.
			provider.executeScript(db, RawResourceIds.timesheet_migrate_6_7);
			provider.executeScript(db, RawResourceIds.tags_example);
		}
		// Add the sender column to report presets:
		if (!CursorUtils.columnExists(db, "report_presets", "sender")) {
			provider.executeScript(db, RawResourceIds.timesheet_migrate_7_8);
		}
		// Add the premium command count to the metadata:
		if (!CursorUtils.columnExists(db, "metadata", "premium_command_count")) {
			provider.executeScript(db, RawResourceIds.timesheet_migrate_8_9);
		}
	}

}
