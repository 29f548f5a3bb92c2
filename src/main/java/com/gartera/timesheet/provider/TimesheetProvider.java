/*
 * Serves a SQLite-backed timesheet store through content URIs. onCreate maps path patterns to
 * match codes, and query, insert, update, delete, bulkInsert and applyBatch dispatch on those
 * codes to per-table SQL, adding joins only when the requested projection names joined columns.
 * Writes mostly run inside one transaction and set volatile dirty flags: updateStatistics consumes
 * the statistics flag, and purgeDeletedFiles and exportToCalendar consume the file and calendar
 * flags just before commit. Each public write ends with a change notification and a
 * permission-guarded broadcast. Reports, statistics and charts are assembled from SQL templates
 * held in resources, and backups are jar archives holding the database file and the stored
 * attachments.
 */
package com.gartera.timesheet.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.gartera.android.util.MatrixCursorBuilder;
import com.gartera.android.util.ProjectionMap;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.FileUtils;
import com.gartera.android.util.UriUtils;
import com.gartera.contract.Automations;
import com.gartera.contract.Breaks;
import com.gartera.contract.Charts;
import com.gartera.contract.Clients;
import com.gartera.contract.ExpenseUnits;
import com.gartera.contract.Expenses;
import com.gartera.contract.Files;
import com.gartera.contract.HourlyRates;
import com.gartera.contract.Locations;
import com.gartera.contract.Metadata;
import com.gartera.contract.Milages;
import com.gartera.contract.ProjectRates;
import com.gartera.contract.Projects;
import com.gartera.contract.ProviderContract;
import com.gartera.contract.ReportPresetTags;
import com.gartera.contract.ReportPresets;
import com.gartera.contract.Reports;
import com.gartera.contract.Statistics;
import com.gartera.contract.Tags;
import com.gartera.contract.TaskTags;
import com.gartera.contract.Tasks;
import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.DocumentHandler;
import com.gartera.timesheet.ExpenseUnitSheet;
import com.gartera.timesheet.HourlyRatesSheet;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetFormats;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Also acts as a preference listener, so that a change to the first weekday marks the cached
 * statistics stale; the extension check in isExtensionInstalled is the only runtime API-level
 * guard in the class.
 */
@SuppressLint({ "NewApi", "Registered" })
public class TimesheetProvider extends ContentProvider implements SharedPreferences.OnSharedPreferenceChangeListener {
	// Written into the backup manifest by createBackupManifest and compared by isBackupManifest,
	// so restoreBackup refuses any archive whose manifest lacks exactly this implementation title.
	private static final String IMPLEMENTATION_TITLE = "Timesheet";
	// Receivers of the broadcasts sent by notifyChangeAndBroadcast must hold this permission to
	// get them.
	private static final String EXTERNAL_ACCESS_PERMISSION = "com.gartera.timesheet.permission.PROVIDER_ACCESS";

	// Codes returned by uriMatcher. One code can be registered for several patterns (a numeric and
	// a literal "?" project segment both give MATCH_TASKS), so handlers re-read the path segment
	// to tell the forms apart.
	private static final int MATCH_BACKUP = 1;
	private static final int MATCH_METADATA = 2;
	private static final int MATCH_CLIENTS = 3;
	private static final int MATCH_CLIENT = 4;
	private static final int MATCH_CLIENT_STATS = 5;
	private static final int MATCH_CLIENT_REPORT = 6;
	private static final int MATCH_PROJECTS = 7;
	private static final int MATCH_PROJECT = 8;
	private static final int MATCH_PROJECT_FILES = 9;
	private static final int MATCH_PROJECT_FILE = 10;
	private static final int MATCH_PROJECT_RATES = 11;
	private static final int MATCH_PROJECT_RATE = 12;
	private static final int MATCH_PROJECT_STATS = 13;
	private static final int MATCH_PROJECT_REPORT = 14;
	private static final int MATCH_TASKS = 15;
	private static final int MATCH_TASK = 16;
	private static final int MATCH_TASK_TAGS = 17;
	private static final int MATCH_TASK_TAG = 18;
	private static final int MATCH_TASK_FILES = 19;
	private static final int MATCH_TASK_FILE = 20;
	private static final int MATCH_TASK_REPORT = 21;
	private static final int MATCH_TASK_STATS = 22;
	private static final int MATCH_BREAKS = 23;
	private static final int MATCH_BREAK = 24;
	private static final int MATCH_EXPENSES = 25;
	private static final int MATCH_EXPENSE = 26;
	private static final int MATCH_EXPENSE_UNITS = 27;
	private static final int MATCH_EXPENSE_UNIT = 28;
	private static final int MATCH_EXPENSE_UNITS_IMPORT = 29;
	private static final int MATCH_HOURLY_RATES = 30;
	private static final int MATCH_HOURLY_RATE = 31;
	private static final int MATCH_HOURLY_RATES_IMPORT = 32;
	private static final int MATCH_TAGS = 33;
	private static final int MATCH_TAG = 34;
	private static final int MATCH_REPORT = 35;
	private static final int MATCH_REPORT_PRESETS = 36;
	private static final int MATCH_REPORT_PRESET = 37;
	private static final int MATCH_REPORT_PRESET_TAGS = 38;
	private static final int MATCH_REPORT_PRESET_TAG = 39;
	private static final int MATCH_STATS = 40;
	private static final int MATCH_CHARTS = 41;
	private static final int MATCH_ALL_FILES = 42;
	private static final int MATCH_FILE = 43;
	private static final int MATCH_LOCATIONS = 44;
	private static final int MATCH_LOCATION = 45;
	private static final int MATCH_MILAGES = 46;
	private static final int MATCH_MILAGES_DELTA = 47;
	private static final int MATCH_MILAGE = 48;
	private static final int MATCH_AUTOMATIONS = 49;
	private static final int MATCH_AUTOMATION = 50;

	// Query parameter read on task inserts and updates; its value is stored as
	// metadata.export_calendar_id and arms the calendar export.
	private static final String PARAM_CALENDAR_ID = "exportCalendarId";

	// Every ProjectionMap below is handed to SQLiteQueryBuilder.setProjectionMap, so only its keys
	// are accepted as projection columns and each key is replaced by its mapped SQL expression.
	private static final ProjectionMap metadataColumns = ProjectionMap.builder()
		.add("export_calendar_id")
		.add("premium_report_count")
		.add("premium_command_count")
		.build();

	private static final ProjectionMap clientColumns = ProjectionMap.builder()
		.add("name")
		.build();

	private static final ProjectionMap projectColumns = ProjectionMap.builder()
		.add("title")
		.add("client")
		.add("description")
		.add("pincome")
		.add("pstatus")
		.add("color")
		.add("activity")
		.build();

	private static final ProjectionMap projectRefColumns = ProjectionMap.builder()
		.add("project_id")
		.build();

	// Times are whole minutes of local time (strftime seconds divided by 60). An open task (tend
	// null) counts as ending now: with tstart 1000, tend null and now 1090, tended is 1090 and
	// tduration is 90. For an open task tended never precedes tstart, and tduration is clamped at
	// 0.
	private static final ProjectionMap taskColumns = ProjectionMap.builder()
		.add("project_id")
		.add("tstart")
		.add("tend")
		.add("timezone")
		.add("summary")
		.add("tincome")
		.add("tended", "coalesce(tend,max(tstart,strftime('%s','now','localtime')/60))")
		.add("tduration", "max(0,coalesce(tend,strftime('%s','now','localtime')/60) - tstart)")
		.build();

	private static final ProjectionMap taskRefColumns = ProjectionMap.builder()
		.add("task_id")
		.build();

	// Same open-ended rule as for tasks, applied to bstart and bend, so a running break reports
	// its length up to the current minute.
	private static final ProjectionMap breakColumns = ProjectionMap.builder()
		.add("task_id")
		.add("bstart")
		.add("bend")
		.add("reason")
		.add("paid")
		.add("bended", "coalesce(bend,max(bstart,strftime('%s','now','localtime')/60))")
		.add("bduration", "max(0,coalesce(bend,strftime('%s','now','localtime')/60) - bstart)")
		.build();

	// total is computed per row, e.g. unit_count 3 and unit_price 2.5 give 7.5; it is not a stored
	// column.
	private static final ProjectionMap expenseColumns = ProjectionMap.builder()
		.add("task_id")
		.add("when_")
		.add("note")
		.add("unit_name")
		.add("unit_count")
		.add("unit_price")
		.add("total", "unit_count*unit_price")
		.build();

	private static final ProjectionMap expenseUnitColumns = ProjectionMap.builder()
		.add("name")
		.add("price")
		.build();

	// tag_title comes from a correlated subquery, so it is null when tag_id is null or names no
	// existing tag.
	private static final ProjectionMap hourlyRateColumns = ProjectionMap.builder()
		.add("name")
		.add("type")
		.add("low")
		.add("high")
		.add("weekdays")
		.add("grouping")
		.add("period")
		.add("tag_id")
		.add("tag_title", "(select title from tags where tags._id=tag_id)")
		.add("amount")
		.add("factor")
		.build();

	private static final ProjectionMap tagColumns = ProjectionMap.builder()
		.add("title")
		.build();

	private static final ProjectionMap reportPresetColumns = ProjectionMap.builder()
		.add("name")
		.add("type")
		.add("flags")
		.add("timespan")
		.add("tstart")
		.add("tend")
		.add("tag_filter")
		.add("aggregate")
		.add("columns")
		.add("rows")
		.add("me")
		.add("tax_mode")
		.add("tax_pct")
		.add("tax_name")
		.add("task_service")
		.add("task_payroll")
		.add("rate_service")
		.add("rate_payroll")
		.add("heading")
		.add("lead")
		.add("recipient")
		.add("sender")
		.build();

	// set_ holds the index into ReportPresetTags.TAGS_COLUMNS selected by the URI segment name, as
	// computed by indexOfSegment.
	private static final ProjectionMap reportPresetTagRefColumns = ProjectionMap.builder()
		.add("preset_id")
		.add("set_")
		.build();

	private static final ProjectionMap fileColumns = ProjectionMap.builder()
		.add("_display_name")
		.add("_size")
		.add("_data")
		.add("mime_type")
		.build();

	// A file row may point at a project, a task or neither; the root files URIs select rows where
	// both references are null.
	private static final ProjectionMap fileRefColumns = ProjectionMap.builder()
		.add("project_id")
		.add("task_id")
		.add("date_modified")
		.build();

	private static final ProjectionMap locationColumns = ProjectionMap.builder()
		.add("when_")
		.add("accuracy")
		.add("latitude")
		.add("longitude")
		.add("altitude")
		.add("velocity")
		.build();

	private static final ProjectionMap milageColumns = ProjectionMap.builder()
		.add("task_id")
		.add("expense_id")
		.add("location_id")
		.add("flags")
		.add("distance")
		.build();

	private static final ProjectionMap automationColumns = ProjectionMap.builder()
		.add("project_id")
		.add("type")
		.add("uuid")
		.add("ssid")
		.add("bssid")
		.add("latitude")
		.add("longitude")
		.add("radius")
		.build();

	// Join column sets expose the joined table's _id as table__id so it cannot clash with the base
	// table's _id; query tests them with containsAnyKey to decide whether a join is needed at all.
	private static final ProjectionMap projectJoinColumns = ProjectionMap.builder()
		.add("projects__id", "projects._id")
		.addAll(projectColumns)
		.build();

	private static final ProjectionMap hourlyRateJoinColumns = ProjectionMap.builder()
		.add("hourly_rates__id", "hourly_rates._id")
		.addAll(hourlyRateColumns)
		.build();

	private static final ProjectionMap tagJoinColumns = ProjectionMap.builder()
		.add("tags__id", "tags._id")
		.addAll(tagColumns)
		.build();

	private static final ProjectionMap taskJoinColumns = ProjectionMap.builder()
		.add("tasks__id", "tasks._id")
		.addAll(taskColumns)
		.build();

	private static final ProjectionMap breakJoinColumns = ProjectionMap.builder()
		.add("breaks__id", "breaks._id")
		.addAll(breakColumns)
		.build();

	private static final ProjectionMap metadataProjection = ProjectionMap.builder()
		.addAll(metadataColumns)
		.build();

	// Directory projections qualify _id with the base table, since every joined table also has an
	// _id column.
	private static final ProjectionMap clientProjection = ProjectionMap.builder()
		.add("_id", "clients._id")
		.addAll(clientColumns)
		.build();

	// A project row can carry its newest open task and that task's newest open break; query adds
	// the left joins supplying them only when their columns are requested.
	private static final ProjectionMap projectsProjection = ProjectionMap.builder()
		.add("_id", "projects._id")
		.addAll(taskJoinColumns)
		.addAll(breakJoinColumns)
		.addAll(projectColumns)
		.build();

	private static final ProjectionMap projectRatesProjection = ProjectionMap.builder()
		.add("_id", "project_rates._id")
		.addAll(hourlyRateJoinColumns)
		.addAll(projectRefColumns)
		.build();

	private static final ProjectionMap tasksProjection = ProjectionMap.builder()
		.add("_id", "tasks._id")
		.addAll(projectJoinColumns)
		.addAll(breakJoinColumns)
		.addAll(taskColumns)
		.build();

	private static final ProjectionMap taskTagsProjection = ProjectionMap.builder()
		.add("_id", "task_tags._id")
		.addAll(tagJoinColumns)
		.addAll(taskRefColumns)
		.build();

	private static final ProjectionMap breaksProjection = ProjectionMap.builder()
		.add("_id", "breaks._id")
		.addAll(taskJoinColumns)
		.addAll(projectJoinColumns)
		.addAll(breakColumns)
		.build();

	private static final ProjectionMap expensesProjection = ProjectionMap.builder()
		.add("_id", "expenses._id")
		.addAll(taskJoinColumns)
		.addAll(projectJoinColumns)
		.addAll(expenseColumns)
		.build();

	private static final ProjectionMap filesProjection = ProjectionMap.builder()
		.add("_id", "files._id")
		.addAll(fileColumns)
		.addAll(fileRefColumns)
		.build();

	private static final ProjectionMap expenseUnitsProjection = ProjectionMap.builder()
		.add("_id", "expense_units._id")
		.addAll(expenseUnitColumns)
		.build();

	private static final ProjectionMap hourlyRatesProjection = ProjectionMap.builder()
		.add("_id", "hourly_rates._id")
		.addAll(hourlyRateColumns)
		.build();

	private static final ProjectionMap tagsProjection = ProjectionMap.builder()
		.add("_id", "tags._id")
		.addAll(tagColumns)
		.build();

	private static final ProjectionMap reportPresetsProjection = ProjectionMap.builder()
		.add("_id", "report_presets._id")
		.addAll(reportPresetColumns)
		.build();

	private static final ProjectionMap reportPresetTagsProjection = ProjectionMap.builder()
		.add("_id", "report_preset_tags._id")
		.addAll(tagJoinColumns)
		.addAll(reportPresetTagRefColumns)
		.build();

	private static final ProjectionMap locationsProjection = ProjectionMap.builder()
		.add("_id", "locations._id")
		.addAll(locationColumns)
		.build();

	private static final ProjectionMap milagesProjection = ProjectionMap.builder()
		.add("_id", "milages._id")
		.addAll(taskJoinColumns)
		.addAll(projectJoinColumns)
		.addAll(milageColumns)
		.build();

	private static final ProjectionMap automationsProjection = ProjectionMap.builder()
		.add("_id", "automations._id")
		.addAll(projectJoinColumns)
		.addAll(automationColumns)
		.build();

	// Starts true, so the first statistics update request recomputes. Writes touching tasks,
	// breaks, expenses, rates, tags or projects set it, and updateStatistics clears it after
	// running the stats statements.
	private volatile boolean statisticsDirty = true;
	// Set by every delete that can remove file rows, including project and task deletes;
	// purgeDeletedFiles checks it, clears it and removes the paths listed in deleted_files.
	private volatile boolean deletedFilesDirty = false;
	// Set only when a task write carries the calendar parameter and the extension is installed;
	// exportToCalendar clears it before doing its work.
	private volatile boolean calendarExportDirty = false;

	// Built in onCreate and read-only afterwards, so concurrent calls can match URIs without
	// locking.
	private UriMatcher uriMatcher;
	// SQL text loaded once in onCreate; exportToCalendar runs it as is and turns each resulting
	// row into a calendar event.
	private String calendarExportQuery;
	private String extensionPackage;
	// Category added to every change broadcast; it comes from ProviderContract.getChangedAction.
	private String packageCategory;
	// One helper shared by all operations; openBackup and restoreBackup close it while holding its
	// monitor to copy or replace the database file.
	private DatabaseHelper databaseHelper;
	private SharedPreferences preferences;

	// Temporary backup file: created, truncated and write-only
	@SuppressWarnings("deprecation")
	private static int backupOpenMode = ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
		| ParcelFileDescriptor.MODE_WRITE_ONLY;

	// Registers every URI pattern under the context's authority. UriMatcher treats "#" as a
	// digits-only wildcard, while "?" is a literal segment: callers put it where an id would go
	// and pass the id in ContentValues, where resolveLongValue picks it up. Resource strings and
	// the database helper are prepared here for later calls.
	@Override
	public boolean onCreate() {
		Context context = getContext();

		String authority = ProviderContract.getAuthority(context);
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "timesheet.bak", MATCH_BACKUP);
		uriMatcher.addURI(authority, "metadata", MATCH_METADATA);
		uriMatcher.addURI(authority, "clients", MATCH_CLIENTS);
		uriMatcher.addURI(authority, "clients/#", MATCH_CLIENT);
		uriMatcher.addURI(authority, "clients/#/statistics", MATCH_CLIENT_STATS);
		uriMatcher.addURI(authority, "clients/#/report", MATCH_CLIENT_REPORT);
		uriMatcher.addURI(authority, "projects", MATCH_PROJECTS);
		uriMatcher.addURI(authority, "projects/#", MATCH_PROJECT);
		uriMatcher.addURI(authority, "projects/#/hourly_rates", MATCH_PROJECT_RATES);
		uriMatcher.addURI(authority, "projects/?/hourly_rates", MATCH_PROJECT_RATES);
		uriMatcher.addURI(authority, "projects/#/hourly_rates/#", MATCH_PROJECT_RATE);
		uriMatcher.addURI(authority, "projects/#/tasks", MATCH_TASKS);
		uriMatcher.addURI(authority, "projects/#/tasks/#", MATCH_TASK);
		uriMatcher.addURI(authority, "projects/#/tasks/#/tags", MATCH_TASK_TAGS);
		uriMatcher.addURI(authority, "projects/#/tasks/?/tags", MATCH_TASK_TAGS);
		uriMatcher.addURI(authority, "projects/#/tasks/#/tags/#", MATCH_TASK_TAG);
		uriMatcher.addURI(authority, "projects/?/tasks", MATCH_TASKS);
		uriMatcher.addURI(authority, "projects/?/tasks/#", MATCH_TASK);
		uriMatcher.addURI(authority, "projects/?/tasks/#/tags", MATCH_TASK_TAGS);
		uriMatcher.addURI(authority, "projects/?/tasks/?/tags", MATCH_TASK_TAGS);
		uriMatcher.addURI(authority, "projects/?/tasks/#/tags/#", MATCH_TASK_TAG);
		uriMatcher.addURI(authority, "projects/#/tasks/#/breaks", MATCH_BREAKS);
		uriMatcher.addURI(authority, "projects/#/tasks/#/breaks/#", MATCH_BREAK);
		uriMatcher.addURI(authority, "projects/#/tasks/#/expenses", MATCH_EXPENSES);
		uriMatcher.addURI(authority, "projects/#/tasks/?/expenses", MATCH_EXPENSES);
		uriMatcher.addURI(authority, "projects/#/tasks/#/expenses/#", MATCH_EXPENSE);
		uriMatcher.addURI(authority, "report", MATCH_REPORT);
		uriMatcher.addURI(authority, "projects/#/report", MATCH_PROJECT_REPORT);
		uriMatcher.addURI(authority, "projects/#/tasks/#/report", MATCH_TASK_REPORT);
		uriMatcher.addURI(authority, "statistics", MATCH_STATS);
		uriMatcher.addURI(authority, "projects/#/statistics", MATCH_PROJECT_STATS);
		uriMatcher.addURI(authority, "projects/#/tasks/#/statistics", MATCH_TASK_STATS);
		uriMatcher.addURI(authority, "charts", MATCH_CHARTS);
		uriMatcher.addURI(authority, "files", MATCH_ALL_FILES);
		uriMatcher.addURI(authority, "files/#", MATCH_FILE);
		uriMatcher.addURI(authority, "projects/#/files", MATCH_PROJECT_FILES);
		uriMatcher.addURI(authority, "projects/#/files/#", MATCH_PROJECT_FILE);
		uriMatcher.addURI(authority, "projects/#/tasks/#/files", MATCH_TASK_FILES);
		uriMatcher.addURI(authority, "projects/#/tasks/#/files/#", MATCH_TASK_FILE);
		uriMatcher.addURI(authority, "report_presets", MATCH_REPORT_PRESETS);
		uriMatcher.addURI(authority, "report_presets/#", MATCH_REPORT_PRESET);
		// Each tag-set name becomes its own path segment with directory and item forms, so the
		// segment text itself selects the set; indexOfSegment maps it back to the array index
		// stored in set_.
		for (int i = 0; i < ReportPresetTags.TAGS_COLUMNS.length; ++i) {
			uriMatcher.addURI(authority, "report_presets/#/"+ReportPresetTags.TAGS_COLUMNS[i], MATCH_REPORT_PRESET_TAGS);
			uriMatcher.addURI(authority, "report_presets/#/"+ReportPresetTags.TAGS_COLUMNS[i]+"/#", MATCH_REPORT_PRESET_TAG);
		}
		// Same patterns with a literal "?" in the preset position, for updates that carry
		// preset_id in the values instead.
		for (int i = 0; i < ReportPresetTags.TAGS_COLUMNS.length; ++i) {
			uriMatcher.addURI(authority, "report_presets/?/"+ReportPresetTags.TAGS_COLUMNS[i], MATCH_REPORT_PRESET_TAGS);
			uriMatcher.addURI(authority, "report_presets/?/"+ReportPresetTags.TAGS_COLUMNS[i]+"/#", MATCH_REPORT_PRESET_TAG);
		}
		uriMatcher.addURI(authority, "expense_units", MATCH_EXPENSE_UNITS);
		uriMatcher.addURI(authority, "expense_units/#", MATCH_EXPENSE_UNIT);
		// Only insert handles the import codes; it passes the document named by _data to a sheet
		// importer rather than inserting one row.
		uriMatcher.addURI(authority, "expense_units/import", MATCH_EXPENSE_UNITS_IMPORT);
		uriMatcher.addURI(authority, "hourly_rates", MATCH_HOURLY_RATES);
		uriMatcher.addURI(authority, "hourly_rates/#", MATCH_HOURLY_RATE);
		uriMatcher.addURI(authority, "hourly_rates/import", MATCH_HOURLY_RATES_IMPORT);
		uriMatcher.addURI(authority, "tags", MATCH_TAGS);
		uriMatcher.addURI(authority, "tags/#", MATCH_TAG);
		uriMatcher.addURI(authority, "locations", MATCH_LOCATIONS);
		uriMatcher.addURI(authority, "locations/#", MATCH_LOCATION);
		uriMatcher.addURI(authority, "milages", MATCH_MILAGES);
		uriMatcher.addURI(authority, "milages/#", MATCH_MILAGE);
		// Only updateRows handles this code, running a resource statement with the supplied
		// distance.
		uriMatcher.addURI(authority, "milages/delta", MATCH_MILAGES_DELTA);
		uriMatcher.addURI(authority, "automations", MATCH_AUTOMATIONS);
		uriMatcher.addURI(authority, "automations/#", MATCH_AUTOMATION);

		calendarExportQuery = context.getString(ResourceIds.sql_calendar_export_tasks);
		extensionPackage = context.getString(ResourceIds.extension_pkg);
		packageCategory = ProviderContract.getChangedAction(context);

		databaseHelper = new DatabaseHelper(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Paired with the unregister in shutdown; without it the firstDayOfWeek change would never
		// mark statistics stale.
		preferences.registerOnSharedPreferenceChangeListener(this);

		return true;
	}

	@Override
	public void shutdown() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		databaseHelper.close();

		super.shutdown();
	}

	// The first weekday is formatted into the stats and chart SQL, so only that key makes the
	// cached statistics stale; other keys are ignored.
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("firstDayOfWeek".equals(key)) {
			statisticsDirty = true;
		}
	}

	// Dispatches on the match code. Item URIs AND an _id test onto the caller's selection, parent
	// ids from the path become extra WHERE terms, and joins are appended only when the projection
	// names a joined column, keeping plain listings single-table. Each cursor gets a notification
	// URI, so observers reload when a write notifies it or a parent URI.
	@Override
	public Cursor query(Uri uri, final String[] projection, String selection, final String[] selectionArgs, final String sortOrder) {
		switch (uriMatcher.match(uri)) {
			// The backup is not a stored row; a one-row in-memory cursor describes it, with _data
			// holding this same URI for openFile to serve.
			case MATCH_BACKUP: {
				return new MatrixCursorBuilder(fileColumns.columnsOf(projection), 1)
					.set("_display_name", "timesheet.bak")
					.set("_data", uri.toString())
					.set("mime_type", "application/octet-stream")
					.endRow()
					.build();
			}
			case MATCH_METADATA: {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(metadataProjection);
				qb.setTables("metadata");
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_CLIENTS:
			case MATCH_CLIENT: {
				// match is called again because directory and item codes share this case; only the
				// item form adds the _id filter. The other shared cases follow the same pattern.
				if (uriMatcher.match(uri) == MATCH_CLIENT)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("clients", uri));
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(clientProjection);
				qb.setTables("clients");
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_CLIENT_STATS: {
				// Segment 1 is the client id; the statistics SQL names its source rows s, so
				// parent filters use that alias.
				selection = CursorUtils.andSelection(selection, "s.client_id="+uri.getPathSegments().get(1));
				return queryStatistics(readDatabase(), uri, projection, selection, selectionArgs);
			}
			case MATCH_CLIENT_REPORT: {
				selection = CursorUtils.andSelection(selection, "s.client_id="+uri.getPathSegments().get(1));
				return queryReport(readDatabase(), uri, projection, selection, selectionArgs);
			}
			case MATCH_PROJECTS:
			case MATCH_PROJECT: {
				if (uriMatcher.match(uri) == MATCH_PROJECT)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("projects", uri));
				// The task join picks, per project, the open task (tend null) with the latest
				// start, and a left join keeps projects that have none, with null task columns.
				// The break join refers to tasks, so asking for break columns forces the task join
				// as well.
				String tables = "projects";
				boolean hasBreaks = breakJoinColumns.containsAnyKey(projection);
				if (hasBreaks || taskJoinColumns.containsAnyKey(projection)) {
					tables = new StringBuilder(tables)
						.append(" left join tasks on tasks._id = (select _id from tasks where tend is null and project_id = projects._id order by tstart desc limit 1)")
						.toString();
				}
				if (hasBreaks) {
					tables = new StringBuilder(tables)
						.append(" left join breaks on breaks._id = (select _id from breaks where bend is null and task_id = tasks._id order by bstart desc limit 1)")
						.toString();
				}
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(projectsProjection);
				qb.setTables(tables);
				// An absent limit parameter gives -1, which toNullableString turns into null,
				// meaning no LIMIT; ?limit=5 gives "5".
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder, toNullableString(getIntQueryParameter(uri, "limit", -1))));
			}
			case MATCH_PROJECT_FILES:
			case MATCH_PROJECT_FILE: {
				if (uriMatcher.match(uri) == MATCH_PROJECT_FILE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("files", uri));
				// In projects/#/files segment 1 is the project id, so only that project's
				// attachments are listed.
				selection = CursorUtils.andSelection(selection, "project_id="+UriUtils.parsePathId(uri, 1));
				return withNotification(uri, queryFiles(readDatabase(), projection, selection, selectionArgs, sortOrder));
			}
			case MATCH_PROJECT_RATES:
			case MATCH_PROJECT_RATE: {
				if (uriMatcher.match(uri) == MATCH_PROJECT_RATE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("project_rates", uri));

				String tables = "project_rates";
				// Link rows reuse the hourly rate's _id (the join compares the two _id columns),
				// so each project_rates row names one rate.
				if (hourlyRateJoinColumns.containsAnyKey(projection)) {
					tables = new StringBuilder(tables)
						.append(" inner join hourly_rates on hourly_rates._id = project_rates._id")
						.toString();
				}
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(projectRatesProjection);
				qb.setTables(tables);
				// A literal "?" instead of a project id lists rate links for all projects.
				String pathId = uri.getPathSegments().get(1);
				if (!"?".equals(pathId))
					qb.appendWhere("project_id="+Long.parseLong(pathId));
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_TASKS:
			case MATCH_TASK: {
				if (uriMatcher.match(uri) == MATCH_TASK)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("tasks", uri));

				String tables = "tasks";
				if (projectJoinColumns.containsAnyKey(projection)) {
					tables = new StringBuilder(tables)
						.append(" inner join projects on projects._id = tasks.project_id")
						.toString();
				}
				if (breakJoinColumns.containsAnyKey(projection)) {
					tables = new StringBuilder(tables)
						.append(" left join breaks on breaks._id = (select _id from breaks where bend is null and task_id = tasks._id order by bstart desc limit 1)")
						.toString();
				}
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(tasksProjection);
				qb.setTables(tables);
				// With "?" as project the cursor watches the projects directory instead; observers
				// registered there also hear changes to descendant URIs, so task writes under any
				// project refresh it.
				String pathId = uri.getPathSegments().get(1);
				if (!"?".equals(pathId))
					qb.appendWhere("project_id="+Long.parseLong(pathId));
				else
					uri = Projects.getContentUri(getContext()).build();
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_TASK_TAGS:
			case MATCH_TASK_TAG: {
				if (uriMatcher.match(uri) == MATCH_TASK_TAG)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("task_tags", uri));

				// task_tags rows reuse the tag's _id, which is why the join compares the two _id
				// columns.
				String tables = "task_tags";
				if (tagJoinColumns.containsAnyKey(projection)) {
					tables = new StringBuilder(tables)
						.append(" inner join tags on tags._id = task_tags._id")
						.toString();
				}
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(taskTagsProjection);
				qb.setTables(tables);
				// Segment 3 is the task id in projects/x/tasks/y/tags; "?" lists tags of every
				// task.
				String pathId = uri.getPathSegments().get(3);
				if (!"?".equals(pathId))
					qb.appendWhere("task_id="+Long.parseLong(pathId));
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_TASK_FILES:
			case MATCH_TASK_FILE: {
				if (uriMatcher.match(uri) == MATCH_TASK_FILE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("files", uri));
				selection = CursorUtils.andSelection(selection, "task_id="+UriUtils.parsePathId(uri, 3));
				return withNotification(uri, queryFiles(readDatabase(), projection, selection, selectionArgs, sortOrder));
			}
			case MATCH_BREAKS:
			case MATCH_BREAK: {
				if (uriMatcher.match(uri) == MATCH_BREAK)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("breaks", uri));

				String tables = "breaks";
				// hasTasks really means project columns are wanted; projects are reached only
				// through tasks, so it forces the task join too.
				boolean hasTasks = projectJoinColumns.containsAnyKey(projection);
				if (hasTasks || taskJoinColumns.containsAnyKey(projection)) {
					tables = new StringBuilder(tables)
						.append(" inner join tasks on tasks._id = breaks.task_id")
						.toString();
				}
				if (hasTasks) {
					tables = new StringBuilder(tables)
						.append(" inner join projects on projects._id = tasks.project_id")
						.toString();
				}
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(breaksProjection);
				qb.setTables(tables);
				// Break URIs are registered only with a numeric task segment, so every break query
				// is limited to one task.
				qb.appendWhere("task_id="+UriUtils.parsePathId(uri, 3));
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_EXPENSES:
			case MATCH_EXPENSE: {
				if (uriMatcher.match(uri) == MATCH_EXPENSE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("expenses", uri));

				String tables = "expenses";
				boolean hasTasks = projectJoinColumns.containsAnyKey(projection);
				if (hasTasks || taskJoinColumns.containsAnyKey(projection)) {
					tables = new StringBuilder(tables)
						.append(" inner join tasks on tasks._id = expenses.task_id")
						.toString();
				}
				if (hasTasks) {
					tables = new StringBuilder(tables)
						.append(" inner join projects on projects._id = tasks.project_id")
						.toString();
				}
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(expensesProjection);
				qb.setTables(tables);
				// "?" in the task position lists expenses of all tasks under the project filter of
				// the caller's selection, if any.
				String pathId = uri.getPathSegments().get(3);
				if (!"?".equals(pathId))
					qb.appendWhere("task_id="+Long.parseLong(pathId));
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_REPORT:
				return queryReport(readDatabase(), uri, projection, selection, selectionArgs);

			case MATCH_PROJECT_REPORT: {
				// Project and task reports use the same s alias as the statistics SQL; the task id
				// is segment 3.
				selection = CursorUtils.andSelection(selection, "s.project_id="+UriUtils.parsePathId(uri, 1));
				return queryReport(readDatabase(), uri, projection, selection, selectionArgs);
			}
			case MATCH_TASK_REPORT: {
				selection = CursorUtils.andSelection(selection, "s.task_id="+UriUtils.parsePathId(uri, 3));
				return queryReport(readDatabase(), uri, projection, selection, selectionArgs);
			}
			case MATCH_STATS:
				return queryStatistics(readDatabase(), uri, projection, selection, selectionArgs);

			case MATCH_PROJECT_STATS: {
				selection = CursorUtils.andSelection(selection, "s.project_id="+UriUtils.parsePathId(uri, 1));
				return queryStatistics(readDatabase(), uri, projection, selection, selectionArgs);
			}
			case MATCH_TASK_STATS: {
				selection = CursorUtils.andSelection(selection, "s.task_id="+UriUtils.parsePathId(uri, 3));
				return queryStatistics(readDatabase(), uri, projection, selection, selectionArgs);
			}
			case MATCH_CHARTS:
				// Charts ignore the projection and selectionArgs; the selection text is formatted
				// into the chart SQL by queryChart.
				return queryChart(readDatabase(), uri, projection, selection, selectionArgs);

			case MATCH_ALL_FILES:
			case MATCH_FILE: {
				if (uriMatcher.match(uri) == MATCH_FILE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("files", uri));
				// Root files are those attached to neither a project nor a task; without this term
				// the root listing would also show project and task attachments.
				selection = CursorUtils.andSelection(selection, "project_id is null and task_id is null");
				return withNotification(uri, queryFiles(readDatabase(), projection, selection, selectionArgs, sortOrder));
			}
			case MATCH_REPORT_PRESETS:
			case MATCH_REPORT_PRESET: {
				if (uriMatcher.match(uri) == MATCH_REPORT_PRESET)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("report_presets", uri));
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(reportPresetsProjection);
				qb.setTables("report_presets");
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_REPORT_PRESET_TAGS:
			case MATCH_REPORT_PRESET_TAG: {
				if (uriMatcher.match(uri) == MATCH_REPORT_PRESET_TAG)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("report_preset_tags", uri));
				List<String> pathSegments = uri.getPathSegments();

				String tables = "report_preset_tags";
				if (tagJoinColumns.containsAnyKey(projection)) {
					tables = new StringBuilder(tables)
						.append(" inner join tags on tags._id = report_preset_tags._id")
						.toString();
				}
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(reportPresetTagsProjection);
				qb.setTables(tables);
				// set_ is the position of the tag-set segment in TAGS_COLUMNS. appendWhere text is
				// joined verbatim, so the preset filter supplies its own leading " and ".
				qb.appendWhere("set_="+indexOfSegment(uri, pathSegments.get(2), ReportPresetTags.TAGS_COLUMNS));
				String pathId = uri.getPathSegments().get(1);
				if (!"?".equals(pathId))
					qb.appendWhere(" and preset_id="+Long.parseLong(pathId));
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_EXPENSE_UNITS:
			case MATCH_EXPENSE_UNIT: {
				if (uriMatcher.match(uri) == MATCH_EXPENSE_UNIT)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("expense_units", uri));
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(expenseUnitsProjection);
				qb.setTables("expense_units");
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_HOURLY_RATES:
			case MATCH_HOURLY_RATE: {
				if (uriMatcher.match(uri) == MATCH_HOURLY_RATE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("hourly_rates", uri));
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(hourlyRatesProjection);
				qb.setTables("hourly_rates");
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_TAGS:
			case MATCH_TAG: {
				if (uriMatcher.match(uri) == MATCH_TAG)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("tags", uri));
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(tagsProjection);
				qb.setTables("tags");
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_LOCATIONS:
			case MATCH_LOCATION: {
				if (uriMatcher.match(uri) == MATCH_LOCATION)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("locations", uri));
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(locationsProjection);
				qb.setTables("locations");
				// Same optional limit parameter as the project listing, e.g. ?limit=1 for the
				// newest fix when sortOrder sorts descending.
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder, toNullableString(getIntQueryParameter(uri, "limit", -1))));
			}
			case MATCH_MILAGES:
			case MATCH_MILAGE: {
				if (uriMatcher.match(uri) == MATCH_MILAGE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("milages", uri));

				String tables = "milages";
				// Project columns need both joins, because milages reach projects only through
				// their task.
				if (projectJoinColumns.containsAnyKey(projection) ||
						taskJoinColumns.containsAnyKey(projection)) {
					tables = new StringBuilder(tables)
						.append(" inner join tasks on tasks._id = milages.task_id")
						.toString();
				}
				if (projectJoinColumns.containsAnyKey(projection)) {
					tables = new StringBuilder(tables)
						.append(" inner join projects on projects._id = tasks.project_id")
						.toString();
				}
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(milagesProjection);
				qb.setTables(tables);
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			case MATCH_AUTOMATIONS:
			case MATCH_AUTOMATION: {
				if (uriMatcher.match(uri) == MATCH_AUTOMATION)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("automations", uri));

				String tables = "automations";
				if (projectJoinColumns.containsAnyKey(projection)) {
					tables = new StringBuilder(tables)
						.append(" inner join projects on projects._id = automations.project_id")
						.toString();
				}
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setProjectionMap(automationsProjection);
				qb.setTables(tables);
				return withNotification(uri, qb.query(readDatabase(), projection, selection, selectionArgs, null, null, sortOrder));
			}
			// Import, milage delta and unknown URIs cannot be queried and end here.
			default:
				throw new IllegalArgumentException("Illegal uri: "+uri);
		}
	}

	// If a transaction is already open (as inside applyBatch), the rows are updated within it and
	// the batch runs the calendar export; otherwise a new transaction wraps both the update and
	// the export so they commit or roll back together. The notification and broadcast are sent
	// after the update call either way.
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = writeDatabase();
		final int result;
		if (db.inTransaction()) {
			result = updateRows(db, uri, values, selection, selectionArgs);
		} else {
			db.beginTransaction();
			try {
				result = updateRows(db, uri, values, selection, selectionArgs);
				exportToCalendar(db);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		notifyChangeAndBroadcast(uri, Intent.ACTION_EDIT);
		return result;
	}

	// Backup restore and sheet imports skip the row path and its transaction. A restore marks
	// statistics stale and notifies the base URI so every observer reloads. Other inserts follow
	// the same open-or-join transaction rule as update and return the input URI with the new row
	// id appended.
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = uriMatcher.match(uri);
		switch (match) {
			case MATCH_BACKUP:
				restoreBackup(uri, values);
				statisticsDirty = true;
				return notifyChangeAndBroadcast(ProviderContract.getBaseUri(getContext()).build(), Intent.ACTION_INSERT);
			case MATCH_EXPENSE_UNITS_IMPORT:
				importWith(uri, new ExpenseUnitSheet(getContext()), values);
				return notifyChangeAndBroadcast(uri, Intent.ACTION_INSERT);
			case MATCH_HOURLY_RATES_IMPORT:
				importWith(uri, new HourlyRatesSheet(getContext()), values);
				return notifyChangeAndBroadcast(uri, Intent.ACTION_INSERT);
		}
		SQLiteDatabase db = writeDatabase();
		final long id;
		if (db.inTransaction()) {
			id = insertRow(db, match, uri, values);
		} else {
			db.beginTransaction();
			try {
				id = insertRow(db, match, uri, values);
				exportToCalendar(db);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return notifyChangeAndBroadcast(UriUtils.withAppendedId(uri, id), Intent.ACTION_INSERT);
	}


	// Returns null for codes not listed, which includes the two import paths;
	// notifyChangeAndBroadcast then sends the data URI without a type.
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case MATCH_BACKUP:
				return "application/octet-stream";
			case MATCH_METADATA:
				return Metadata.getMimeType(getContext(), "dir");
			case MATCH_CLIENTS:
				return Clients.getMimeType(getContext(), "dir");
			case MATCH_CLIENT:
				return Clients.getMimeType(getContext(), "item");
			case MATCH_PROJECTS:
				return Projects.getMimeType(getContext(), "dir");
			case MATCH_PROJECT:
				return Projects.getMimeType(getContext(), "item");
			case MATCH_PROJECT_RATES:
				return ProjectRates.getMimeType(getContext(), "dir");
			case MATCH_PROJECT_RATE:
				return ProjectRates.getMimeType(getContext(), "item");
			case MATCH_TASKS:
				return Tasks.getMimeType(getContext(), "dir");
			case MATCH_TASK:
				return Tasks.getMimeType(getContext(), "item");
			case MATCH_TASK_TAGS:
				return TaskTags.getMimeType(getContext(), "dir");
			case MATCH_TASK_TAG:
				return TaskTags.getMimeType(getContext(), "item");
			case MATCH_BREAKS:
				return Breaks.getMimeType(getContext(), "dir");
			case MATCH_BREAK:
				return Breaks.getMimeType(getContext(), "item");
			case MATCH_EXPENSES:
				return Expenses.getMimeType(getContext(), "dir");
			case MATCH_EXPENSE:
				return Expenses.getMimeType(getContext(), "item");
			case MATCH_REPORT_PRESETS:
				return ReportPresets.getMimeType(getContext(), "dir");
			case MATCH_REPORT_PRESET:
				return ReportPresets.getMimeType(getContext(), "item");
			case MATCH_REPORT_PRESET_TAGS:
				return ReportPresetTags.getMimeType(getContext(), "dir");
			case MATCH_REPORT_PRESET_TAG:
				return ReportPresetTags.getMimeType(getContext(), "item");
			case MATCH_REPORT:
			case MATCH_PROJECT_REPORT:
			case MATCH_TASK_REPORT:
			case MATCH_CLIENT_REPORT:
				return Reports.getMimeType(getContext(), "dir");
			case MATCH_STATS:
			case MATCH_PROJECT_STATS:
			case MATCH_TASK_STATS:
			case MATCH_CLIENT_STATS:
				return Statistics.getMimeType(getContext(), "dir");
			case MATCH_CHARTS:
				return Charts.getMimeType(getContext(), "dir");
			case MATCH_ALL_FILES:
			case MATCH_PROJECT_FILES:
			case MATCH_TASK_FILES:
				return Files.getMimeType(getContext(), "dir");
			case MATCH_FILE:
			case MATCH_PROJECT_FILE:
			case MATCH_TASK_FILE:
				return Files.getMimeType(getContext(), "item");
			case MATCH_EXPENSE_UNITS:
				return ExpenseUnits.getMimeType(getContext(), "dir");
			case MATCH_EXPENSE_UNIT:
				return ExpenseUnits.getMimeType(getContext(), "item");
			case MATCH_HOURLY_RATES:
				return HourlyRates.getMimeType(getContext(), "dir");
			case MATCH_HOURLY_RATE:
				return HourlyRates.getMimeType(getContext(), "item");
			case MATCH_TAGS:
				return Tags.getMimeType(getContext(), "dir");
			case MATCH_TAG:
				return Tags.getMimeType(getContext(), "item");
			case MATCH_LOCATIONS:
				return Locations.getMimeType(getContext(), "dir");
			case MATCH_LOCATION:
				return Locations.getMimeType(getContext(), "item");
			case MATCH_MILAGES:
			case MATCH_MILAGES_DELTA:
				return Milages.getMimeType(getContext(), "dir");
			case MATCH_MILAGE:
				return Milages.getMimeType(getContext(), "item");
			case MATCH_AUTOMATIONS:
				return Automations.getMimeType(getContext(), "dir");
			case MATCH_AUTOMATION:
				return Automations.getMimeType(getContext(), "item");
		}
		return null;
	}

	// File rows go through openFileHelper, which queries the _data column of the given URI and
	// opens that path; the backup URI builds a fresh archive on each call.
	@Override
	public ParcelFileDescriptor openFile(final Uri uri, String mode) throws FileNotFoundException {
		switch (uriMatcher.match(uri)) {
		case MATCH_FILE:
		case MATCH_PROJECT_FILE:
		case MATCH_TASK_FILE:
			return openFileHelper(uri, mode);

		case MATCH_BACKUP:
			return openBackup(uri, mode);

		default:
			return super.openFile(uri, mode);
		}
	}

	// Runs every operation in one transaction. Each operation calls back into update, insert or
	// delete, which see the open transaction and skip their own, so the calendar export and file
	// purge run once here, before commit. If any operation throws, endTransaction rolls the whole
	// batch back and dirty flags set so far remain set.
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = writeDatabase();
		db.beginTransaction();
		try {
			final int n = operations.size();
			ContentProviderResult[] results = new ContentProviderResult[n];
			for (int i = 0; i < n; i++) {
				// Passing the results array lets later operations use back-references to ids
				// produced earlier in the batch.
				results[i] = operations.get(i).apply(this, results, i);
			}
			exportToCalendar(db);
			purgeDeletedFiles(db);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	// All rows go through insertRow in one transaction, so a failing row rolls back the whole set;
	// the return value is the array length. Codes handled only by insert, such as backup and the
	// imports, hit insertRow's default and throw.
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int match = uriMatcher.match(uri);
		SQLiteDatabase db = writeDatabase();
		db.beginTransaction();
		try {
			final int n = values.length;
			for (int i = 0; i < n; i++) {
				ContentValues v = values[i];
				insertRow(db, match, uri, v);
			}
			exportToCalendar(db);
			db.setTransactionSuccessful();
			notifyChangeAndBroadcast(uri, Intent.ACTION_INSERT);
			return n;
		} finally {
			db.endTransaction();
		}
	}

	// Same transaction rule as update, but the step before commit is purgeDeletedFiles instead of
	// the calendar export.
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = writeDatabase();
		final int result;
		if (db.inTransaction()) {
			result = deleteRows(db, uri, selection, selectionArgs);
		} else {
			db.beginTransaction();
			try {
				result = deleteRows(db, uri, selection, selectionArgs);
				purgeDeletedFiles(db);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		notifyChangeAndBroadcast(uri, Intent.ACTION_DELETE);
		return result;
	}

	// Marks statistics stale for tables that feed them and the file purge wherever file rows may
	// go, then deletes with the URI's ids ANDed onto the selection. Report presets, expense units,
	// locations, milages and automations set no flag; codes without a delete, such as metadata or
	// reports, throw.
	public int deleteRows(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
			case MATCH_PROJECTS:
				statisticsDirty = true;
				deletedFilesDirty = true;
				return db.delete("projects", selection, selectionArgs);
			case MATCH_PROJECT:
				statisticsDirty = true;
				deletedFilesDirty = true;
				return db.delete("projects", CursorUtils.andSelection(selection, CursorUtils.idEquals("projects", uri)), selectionArgs);
			case MATCH_TASKS:
			case MATCH_TASK: {
				if (uriMatcher.match(uri) == MATCH_TASK)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("tasks", uri));
				statisticsDirty = true;
				deletedFilesDirty = true;
				// "?" in the project position leaves out the project filter, so the selection
				// alone decides which tasks go.
				String pathId = uri.getPathSegments().get(1);
				if (!"?".equals(pathId))
					selection = CursorUtils.andSelection(selection, "project_id="+Long.parseLong(pathId));
				return db.delete("tasks", selection, selectionArgs);
			}
			case MATCH_BREAKS:
				statisticsDirty = true;
				return db.delete("breaks", CursorUtils.andSelection(selection, "task_id="+UriUtils.parsePathId(uri, 3)), selectionArgs);
			case MATCH_BREAK:
				statisticsDirty = true;
				selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("breaks", uri));
				return db.delete("breaks", CursorUtils.andSelection(selection, "task_id="+UriUtils.parsePathId(uri, 3)), selectionArgs);
			case MATCH_EXPENSES:
			case MATCH_EXPENSE: {
				if (uriMatcher.match(uri) == MATCH_EXPENSE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("expenses", uri));
				statisticsDirty = true;
				String pathId = uri.getPathSegments().get(3);
				// resolveLongValue gets no values here, so the expense path needs a numeric task
				// segment; a "?" segment throws IllegalArgumentException.
				selection = CursorUtils.andSelection("task_id="+Long.valueOf(resolveLongValue(null, "task_id", pathId)), selection);
				return db.delete("expenses", selection, selectionArgs);
			}
			case MATCH_ALL_FILES:
				deletedFilesDirty = true;
				// Root deletes keep the both-null term so a root delete can never remove project
				// or task attachments.
				return deleteFiles(db, CursorUtils.andSelection(selection, "project_id is null and task_id is null"), selectionArgs);
			case MATCH_FILE:
				deletedFilesDirty = true;
				selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("files", uri));
				return deleteFiles(db, CursorUtils.andSelection(selection, "project_id is null and task_id is null"), selectionArgs);
			case MATCH_PROJECT_FILES:
				deletedFilesDirty = true;
				return deleteFiles(db, CursorUtils.andSelection(selection, "project_id="+UriUtils.parsePathId(uri, 1)), selectionArgs);
			case MATCH_PROJECT_FILE:
				deletedFilesDirty = true;
				selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("files", uri));
				return deleteFiles(db, CursorUtils.andSelection(selection, "project_id="+UriUtils.parsePathId(uri, 1)), selectionArgs);
			case MATCH_TASK_FILES:
				deletedFilesDirty = true;
				return deleteFiles(db, CursorUtils.andSelection(selection, "task_id="+UriUtils.parsePathId(uri, 3)), selectionArgs);
			case MATCH_TASK_FILE:
				deletedFilesDirty = true;
				selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("files", uri));
				return deleteFiles(db, CursorUtils.andSelection(selection, "task_id="+UriUtils.parsePathId(uri, 3)), selectionArgs);
			case MATCH_REPORT_PRESETS: {
				return db.delete("report_presets", selection, selectionArgs);
			}
			case MATCH_REPORT_PRESET: {
				return db.delete("report_presets", CursorUtils.andSelection(selection, CursorUtils.idEquals("report_presets", uri)), selectionArgs);
			}
			case MATCH_EXPENSE_UNITS: {
				return db.delete("expense_units", selection, selectionArgs);
			}
			case MATCH_EXPENSE_UNIT: {
				return db.delete("expense_units", CursorUtils.andSelection(selection, CursorUtils.idEquals("expense_units", uri)), selectionArgs);
			}
			case MATCH_HOURLY_RATES: {
				statisticsDirty = true;
				return db.delete("hourly_rates", selection, selectionArgs);
			}
			case MATCH_HOURLY_RATE: {
				statisticsDirty = true;
				return db.delete("hourly_rates", CursorUtils.andSelection(selection, CursorUtils.idEquals("hourly_rates", uri)), selectionArgs);
			}
			case MATCH_TAGS: {
				statisticsDirty = true;
				return db.delete("tags", selection, selectionArgs);
			}
			case MATCH_TAG: {
				statisticsDirty = true;
				return db.delete("tags", CursorUtils.andSelection(selection, CursorUtils.idEquals("tags", uri)), selectionArgs);
			}
			case MATCH_LOCATIONS: {
				return db.delete("locations", selection, selectionArgs);
			}
			case MATCH_LOCATION: {
				return db.delete("locations", CursorUtils.andSelection(selection, CursorUtils.idEquals("locations", uri)), selectionArgs);
			}
			case MATCH_MILAGES: {
				return db.delete("milages", selection, selectionArgs);
			}
			case MATCH_MILAGE: {
				return db.delete("milages", CursorUtils.andSelection(selection, CursorUtils.idEquals("milages", uri)), selectionArgs);
			}
			case MATCH_AUTOMATIONS: {
				return db.delete("automations", selection, selectionArgs);
			}
			case MATCH_AUTOMATION: {
				return db.delete("automations", CursorUtils.andSelection(selection, CursorUtils.idEquals("automations", uri)), selectionArgs);
			}
		}
		throw new IllegalArgumentException("Illegal uri: "+uri);
	}

	// Mirrors deleteRows for updates. Statistics, report and chart URIs treat an update only as a
	// request to recompute the cached statistics: they return 1 when updateStatistics ran and 0
	// when nothing was stale, and ?force=true recomputes regardless.
	public int updateRows(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
			case MATCH_METADATA:
				return db.update("metadata", values, selection, selectionArgs);
			case MATCH_CLIENT_STATS:
			case MATCH_CLIENT_REPORT:
			case MATCH_PROJECT_STATS:
			case MATCH_PROJECT_REPORT:
			case MATCH_TASK_REPORT:
			case MATCH_TASK_STATS:
			case MATCH_REPORT:
			case MATCH_STATS:
			case MATCH_CHARTS:
				return updateStatistics(db, getBooleanQueryParameter(uri, "force", false));
			case MATCH_PROJECTS:
				statisticsDirty = true;
				// values is copied before activity is added, leaving the caller's object
				// untouched; activity holds wall-clock milliseconds of the latest edit.
				values = new ContentValues(values);
				values.put("activity", System.currentTimeMillis());
				return db.update("projects", values, selection, selectionArgs);
			case MATCH_PROJECT:
				statisticsDirty = true;
				values = new ContentValues(values);
				values.put("activity", System.currentTimeMillis());
				return db.update("projects", values, CursorUtils.andSelection(selection, CursorUtils.idEquals("projects", uri)), selectionArgs);
			case MATCH_PROJECT_FILES:
			case MATCH_PROJECT_FILE:
				if (uriMatcher.match(uri) == MATCH_PROJECT_FILE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("files", uri));
				selection = CursorUtils.andSelection(selection, "project_id="+UriUtils.parsePathId(uri, 1));
				return updateFiles(db, values, selection, selectionArgs);
			// The project id comes from the path, or from values when the segment is "?". The
			// selection that picks hourly_rates rows is formatted into the sql_update_xrefs
			// statements together with the table names, key column and project id. An empty
			// selection becomes the SQL literal 0, which matches no rows. Always returns 1.
			case MATCH_PROJECT_RATES: {
				statisticsDirty = true;
				long projectId = resolveLongValue(values, "project_id", uri.getPathSegments().get(1));
				selection = TextUtils.isEmpty(selection) ? "0" : selection;
				executeStatements(db, ArrayResources.sql_update_xrefs,
					"hourly_rates", selection, "project_rates", "project_id", projectId);
				return 1;
			}
			case MATCH_TASKS:
			case MATCH_TASK: {
				if (uriMatcher.match(uri) == MATCH_TASK)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("tasks", uri));
				statisticsDirty = true;
				// When the extension is installed and the write sets tend, the calendar parameter
				// is stored in metadata and, if present, arms the export; otherwise the stored id
				// is cleared. Example: ?exportCalendarId=3 with tend stores 3 and sets
				// calendarExportDirty, while the same URI without tend stores null.
				if (isExtensionInstalled() && values.containsKey("tend")) {
					if (applyExportCalendarParam(db, uri, PARAM_CALENDAR_ID))
						calendarExportDirty = true;
				} else {
					setExportCalendarId(db, null);
				}
				String pathId = uri.getPathSegments().get(1);
				if (!"?".equals(pathId))
					selection = CursorUtils.andSelection(selection, "project_id="+Long.parseLong(pathId));
				return db.update("tasks", values, selection, selectionArgs);
			}
			case MATCH_BREAKS:
			case MATCH_BREAK: {
				if (uriMatcher.match(uri) == MATCH_BREAK)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("breaks", uri));
				statisticsDirty = true;
				selection = CursorUtils.andSelection(selection, "task_id="+UriUtils.parsePathId(uri, 3));
				// task_id is removed from a copy of the values, so an update cannot move a break
				// to another task; the path's task id only narrows the rows.
				ContentValues cv = new ContentValues(values);
				cv.remove("task_id");
				return db.update("breaks", cv, selection, selectionArgs);
			}
			case MATCH_EXPENSES:
			case MATCH_EXPENSE: {
				if (uriMatcher.match(uri) == MATCH_EXPENSE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("expenses", uri));
				statisticsDirty = true;
				// With "?" the task id comes from values; it filters the rows and is then
				// stripped, so expenses stay with their task.
				long taskId = resolveLongValue(values, "task_id", uri.getPathSegments().get(3));
				selection = CursorUtils.andSelection("task_id = "+taskId, selection);
				ContentValues cv = new ContentValues(values);
				cv.remove("task_id");
				return db.update("expenses", cv, selection, selectionArgs);
			}
			// Same xref statements as project rates, linking tags to one task; an empty selection
			// becomes 0 and the call always returns 1.
			case MATCH_TASK_TAGS: {
				statisticsDirty = true;
				long taskId = resolveLongValue(values, "task_id", uri.getPathSegments().get(3));
				selection = TextUtils.isEmpty(selection) ? "0" : selection;
				executeStatements(db, ArrayResources.sql_update_xrefs,
					"tags", selection, "task_tags", "task_id", taskId);
				return 1;
			}
			case MATCH_TASK_FILES:
			case MATCH_TASK_FILE:
				if (uriMatcher.match(uri) == MATCH_TASK_FILE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("files", uri));
				selection = CursorUtils.andSelection(selection, "task_id="+UriUtils.parsePathId(uri, 3));
				return updateFiles(db, values, selection, selectionArgs);

			case MATCH_ALL_FILES:
			case MATCH_FILE:
				if (uriMatcher.match(uri) == MATCH_FILE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("files", uri));
				selection = CursorUtils.andSelection(selection, "project_id is null and task_id is null");
				return updateFiles(db, values, selection, selectionArgs);

			case MATCH_REPORT_PRESETS:
			case MATCH_REPORT_PRESET:
				if (uriMatcher.match(uri) == MATCH_REPORT_PRESET)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("report_presets", uri));
				return db.update("report_presets", values, selection, selectionArgs);

			case MATCH_REPORT_PRESET_TAGS: {
				List<String> pathSegments = uri.getPathSegments();
				// The tag-set index is passed as the extra pair of format arguments after the
				// preset id, so each set is updated on its own.
				int tag = indexOfSegment(uri, pathSegments.get(2), ReportPresetTags.TAGS_COLUMNS);
				long presetId = resolveLongValue(values, "preset_id", uri.getPathSegments().get(1));
				selection = TextUtils.isEmpty(selection) ? "0" : selection;
				executeStatements(db, ArrayResources.sql_update_set_xrefs,
					"tags", selection, "report_preset_tags", "preset_id", presetId,
					"set_", tag);
				return 1;
			}
			case MATCH_EXPENSE_UNITS:
			case MATCH_EXPENSE_UNIT: {
				if (uriMatcher.match(uri) == MATCH_EXPENSE_UNIT)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("expense_units", uri));
				return db.update("expense_units", values, selection, selectionArgs);
			}
			case MATCH_HOURLY_RATES:
			case MATCH_HOURLY_RATE: {
				if (uriMatcher.match(uri) == MATCH_HOURLY_RATE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("hourly_rates", uri));
				statisticsDirty = true;
				return db.update("hourly_rates", values, selection, selectionArgs);
			}
			case MATCH_TAGS:
			case MATCH_TAG: {
				if (uriMatcher.match(uri) == MATCH_TAG)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("tags", uri));
				statisticsDirty = true;
				return db.update("tags", values, selection, selectionArgs);
			}
			case MATCH_LOCATIONS:
			case MATCH_LOCATION: {
				if (uriMatcher.match(uri) == MATCH_LOCATION)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("locations", uri));
				return db.update("locations", values, selection, selectionArgs);
			}
			case MATCH_MILAGES:
			case MATCH_MILAGE: {
				if (uriMatcher.match(uri) == MATCH_MILAGE)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("milages", uri));
				return db.update("milages", values, selection, selectionArgs);
			}
			// Runs one resource statement with the distance bound as its only argument, ignoring
			// selection; a missing distance binds null.
			case MATCH_MILAGES_DELTA: {
				db.execSQL(getContext().getString(ResourceIds.sql_update_milages_delta),
					new Object[] {values.getAsDouble("distance")});
				return 1;
			}
			case MATCH_AUTOMATIONS:
			case MATCH_AUTOMATION: {
				if (uriMatcher.match(uri) == MATCH_AUTOMATION)
					selection = CursorUtils.andSelection(selection, CursorUtils.idEquals("automations", uri));
				return db.update("automations", values, selection, selectionArgs);
			}
		}
		throw new IllegalArgumentException("Illegal uri: "+uri);
	}

	// Copies the values, adds parent ids from the path, then inserts with insertOrThrow so
	// constraint errors surface as SQLException. The second argument names the column written as
	// null when the values are empty, since SQLite refuses an insert with no columns.
	public long insertRow(SQLiteDatabase db, int match, Uri uri, ContentValues values) {
		switch (match) {
			case MATCH_PROJECT_FILES: {
				ContentValues cv = new ContentValues(values);
				// A project file drops any task reference, so it is listed only under its project.
				cv.put("project_id", UriUtils.parsePathId(uri, 1));
				cv.remove("task_id");
				return insertFile(db, "project-", cv);
			}
			case MATCH_TASK_FILES: {
				ContentValues cv = new ContentValues(values);
				cv.put("task_id", UriUtils.parsePathId(uri, 3));
				return insertFile(db, "task-", cv);
			}
			case MATCH_ALL_FILES: {
				ContentValues cv = new ContentValues(values);
				cv.remove("project_id");
				cv.remove("task_id");
				return insertFile(db, "root-", cv);
			}
			case MATCH_PROJECTS: {
				statisticsDirty = true;
				return db.insertOrThrow("projects", "description", values);
			}
			case MATCH_TASKS: {
				statisticsDirty = true;
				// Same calendar rule as task updates; it runs before the row is inserted, inside
				// the same transaction.
				if (isExtensionInstalled() && values.containsKey("tend")) {
					if (applyExportCalendarParam(db, uri, PARAM_CALENDAR_ID))
						calendarExportDirty = true;
				} else {
					setExportCalendarId(db, null);
				}
				ContentValues cv = new ContentValues(values);
				cv.put("project_id", resolveLongValue(cv, "project_id", uri.getPathSegments().get(1)));
				// The device timezone is the default; exportToCalendar later reads tstart as wall
				// time in this zone.
				if (!cv.containsKey("timezone"))
					cv.put("timezone", Time.getCurrentTimezone());
				return db.insertOrThrow("tasks", "summary", cv);
			}
			case MATCH_BREAKS: {
				statisticsDirty = true;
				ContentValues cv = new ContentValues(values);
				cv.put("task_id", UriUtils.parsePathId(uri, 3));
				return db.insertOrThrow("breaks", "reason", cv);
			}
			case MATCH_EXPENSES: {
				statisticsDirty = true;
				ContentValues cv = new ContentValues(values);
				cv.put("task_id", resolveLongValue(cv, "task_id", uri.getPathSegments().get(3)));
				return db.insertOrThrow("expenses", "note", cv);
			}
			case MATCH_REPORT_PRESETS: {
				return db.insertOrThrow("report_presets", null, values);
			}
			case MATCH_EXPENSE_UNITS: {
				return db.insertOrThrow("expense_units", null, values);
			}
			case MATCH_HOURLY_RATES: {
				statisticsDirty = true;
				return db.insertOrThrow("hourly_rates", null, values);
			}
			case MATCH_TAGS: {
				statisticsDirty = true;
				return db.insertOrThrow("tags", null, values);
			}
			case MATCH_LOCATIONS: {
				return db.insertOrThrow("locations", "velocity", values);
			}
			case MATCH_MILAGES: {
				ContentValues cv = new ContentValues(values);
				// location_id is taken from sqlite_sequence, the highest id ever issued for
				// locations, or 0 when none has been; any location_id the caller passed is
				// overwritten.
				cv.put("location_id", DatabaseUtils.longForQuery(db, "select coalesce((select seq from sqlite_sequence where name = ?), 0)", new String[] {
					"locations"
				}));
				return db.insertOrThrow("milages", null, cv);
			}
			case MATCH_AUTOMATIONS: {
				return db.insertOrThrow("automations", "uuid", values);
			}
		}
		throw new IllegalArgumentException("Illegal uri: "+uri);
	}

	// _data may not change because purgeDeletedFiles and openFileHelper use it as the file path;
	// project and task references are dropped so an update cannot move a file to another owner.
	private int updateFiles(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
		if (values.containsKey("_data"))
			throw new IllegalArgumentException("Column immutable: _data");
		ContentValues cv = new ContentValues(values);
		cv.remove("project_id");
		cv.remove("task_id");
		return db.update("files", cv, selection, selectionArgs);
	}

	private int deleteFiles(SQLiteDatabase db, String selection, String[] selectionArgs) {
		// Sets the purge flag itself as well, so every caller of this helper triggers
		// purgeDeletedFiles.
		int count = db.delete("files", selection, selectionArgs);
		deletedFilesDirty = true;
		return count;
	}

	// Runs the sql_update_stats statements with the preferred first weekday as format argument,
	// only when something marked the data stale or force is set, and logs the elapsed time.
	// Returns 1 when the statements ran, otherwise 0.
	private int updateStatistics(SQLiteDatabase db, boolean force) {
		int updated = 0;
		if (statisticsDirty || force) {
			long start = System.currentTimeMillis();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			executeStatements(db, ArrayResources.sql_update_stats, Integer.valueOf(Preferences.getFirstDayOfWeek(prefs)));
			Log.i("TimesheetProvider", "updateStatistics: dirty="+statisticsDirty+", forced="+force+", time="
				+(System.currentTimeMillis()-start)+" ms");
			statisticsDirty = false;
			updated = 1;
		}
		return updated;
	}

	// Absent or empty gives defaultValue; a non-numeric value throws NumberFormatException.
	private static int getIntQueryParameter(Uri uri, String name, int defaultValue) {
		String value = uri.getQueryParameter(name);
		return !TextUtils.isEmpty(value) ? Integer.parseInt(value) : defaultValue;
	}

	// Scans from the last entry down and returns the index of the last entry equal to segment,
	// throwing when none matches. Example: entries {a, b, c} and segment b give 1.
	private static final int indexOfSegment(Uri uri, String segment, String... segments) {
		int index = segments.length;
		do {
			if (--index < 0)
				throw new IllegalArgumentException("Illegal uri: "+uri);
		} while (!segments[index].equals(segment));
		return index;
	}

	// "?" in the path means the id is taken from the values instead
	private static long resolveLongValue(ContentValues values, String key, String pathId) {
		// A numeric segment wins even when values also hold the key. "?" with no usable value
		// throws, and any other non-numeric segment throws NumberFormatException from parseLong.
		if ("?".equals(pathId)) {
			if (values != null) {
				Long value = values.getAsLong(key);
				if (value != null)
					return value;
			}
			throw new IllegalArgumentException("uri");
		}
		return Long.parseLong(pathId);
	}

	// When the caller gives no _data, a new empty file is created in private storage with the
	// prefix and the display name's extension, retrying until createNewFile succeeds, and its path
	// goes into _data. values is changed in place, which is why callers pass a copy.
	private long insertFile(SQLiteDatabase db, String prefix, ContentValues values) {
		if (!values.containsKey("_data")) {
			File file;
			try {
				File dir = getFileStorageDir();
				do {
					String suffix = FileUtils.getFileExtension(values.getAsString("_display_name"));
					if (!TextUtils.isEmpty(suffix))
						suffix = "."+suffix;
					file = FileUtils.createTempFile(dir, prefix, suffix);
				} while (!file.createNewFile());
			} catch (IOException e) {
				throw new RuntimeException("Failed to create file", e);
			}
			values.put("_data", file.toString());
		}
		return db.insertOrThrow("files", "_size", values);
	}

	private Cursor queryReport(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs) {
		try {
			// aggregate keeps 6 bits and rows 5; columns is read only for 0x40 (tag titles) and
			// 0x4000 (group by price too). rows selects sources: 1 paid breaks, 2 unpaid breaks, 4
			// tasks, 8 hourly rates, 0x10 expenses.
			int aggregate = getIntQueryParameter(uri, "aggregate", 0) & 0x3f;
			int columns = getIntQueryParameter(uri, "columns", 0);
			int rows = getIntQueryParameter(uri, "rows", 0) & 0x1f;
			// Unless ?closed=true, only rows with status 0 are reported.
			boolean closed = getBooleanQueryParameter(uri, "closed", false);
			if (rows == 0)
				throw new IllegalArgumentException("No rows");
			Context context = getContext();
			Resources res = context.getResources();
			// The currency's fraction digits go into every row template, so amounts come out in
			// the currency's precision.
			int fractionDigits = Preferences.getCurrency(PreferenceManager.getDefaultSharedPreferences(context))
				.getDefaultFractionDigits();
			Formatter sql = new Formatter(Locale.US);
			String tags = null;
			String where;
			if (!closed)
				where = CursorUtils.andSelection(selection, "s.status = 0");
			else
				where = selection;
			// special_tags overrides the default tag-title expression; the default comes from a
			// resource formatted with ", " as separator.
			if ((columns & 0x40) != 0) {
				tags = uri.getQueryParameter("special_tags");
				if (TextUtils.isEmpty(tags))
					tags = context.getString(ResourceIds.sql_select_report_tag_titles, ", ");
			}
			// With aggregation the union below becomes a subquery s, and this outer select sums
			// durations, counts and sums per group. Columns not grouped on become null, except
			// that type becomes sum(distinct type), so a group holding types 1 and 2 gives 3.
			if (aggregate != 0) {
				sql.out().append(" select min(rstart) as rstart,\n").append("        max(rend) as rend,\n")
					.append("        sum(duration) as duration,\n");
				// Client survives when grouping by task, project or client (mask 0x38); project
				// survives for task or project (0x18), so coarser names stay defined inside finer
				// groups.
				if ((aggregate & 0x38) != 0)
					sql.out().append("        client,\n");
				else
					sql.out().append("        null as client,\n");
				if ((aggregate & 0x18) != 0)
					sql.out().append("        project,\n");
				else
					sql.out().append("        null as project,\n");
				if ((aggregate & 8) != 0)
					sql.out().append("        task_id,\n").append("        ").append(tags).append(" as tags,\n");
				else
					sql.out().append("        null as task_id,\n").append("        null as tags,\n");
				// Description survives only when grouping by task and neither break nor expense
				// rows are in the union (mask 0x13).
				if ((aggregate & 8) != 0 && (rows & 0x13) == 0)
					sql.out().append("        description,\n");
				else
					sql.out().append("        null as description,\n");
				if ((aggregate & 2) != 0)
					sql.out().append("        type,\n");
				else
					sql.out().append("        sum(distinct type) as type,\n");
				if ((aggregate & 4) != 0) {
					sql.out().append("        rate_id,\n").append("        unit,\n")
						.append("        sum(count) as count,\n").append("        price,\n");
				} else {
					sql.out().append("        null as rate_id,\n").append("        null as unit,\n")
						.append("        sum(count) as count,\n").append("        null as price,\n");
				}
				sql.out().append("        sum(sum) as sum\n").append("   from (\n");
				// Tags are now produced by the outer select, so the inner templates receive null
				// for their tag argument.
				tags = null;
			}
			String union = "";
			// Break filter: rows 1 adds s.paid, rows 2 adds not s.paid, rows 3 adds neither.
			// Example: rows 2 fails the (rows & 2) == 0 test, then (rows & 1) == 0 adds not
			// s.paid.
			if ((rows & 3) != 0) {
				String breaksWhere;
				if ((rows & 2) == 0)
					breaksWhere = CursorUtils.andSelection(where, "s.paid");
				else
					breaksWhere = where;
				String clause = andClause((rows & 1) == 0 ? CursorUtils.andSelection(breaksWhere, "not s.paid") : breaksWhere);
				sql.out().append("");
				// Each template receives, in order, the extra AND clause, the fraction digits, the
				// stats subselects (hourly rates only) and the tag expression.
				sql.format(res.getString(ResourceIds.sql_select_report_breaks), clause,
					Integer.valueOf(fractionDigits), null, tags);
				// Every following source is prefixed with union all, so each row source is
				// appended only once and in a fixed order.
				union = " union all\n";
			}
			if ((rows & 4) != 0) {
				String clause = andClause(where);
				sql.out().append(union);
				sql.format(res.getString(ResourceIds.sql_select_report_tasks), clause,
					Integer.valueOf(fractionDigits), null, tags);
				union = " union all\n";
			}
			if ((rows & 8) != 0) {
				String clause = andClause(where);
				sql.out().append(union);
				sql.format(res.getString(ResourceIds.sql_select_report_hourly_rates), clause,
					Integer.valueOf(fractionDigits), buildStatsSelects(res, clause), tags);
				union = " union all\n";
			}
			if ((rows & 0x10) != 0) {
				String clause = andClause(where);
				sql.out().append(union);
				sql.format(res.getString(ResourceIds.sql_select_report_expenses), clause,
					Integer.valueOf(fractionDigits), null, tags);
			}
			if (aggregate != 0) {
				sql.out().append(") as s\n");
				String separator = " group by ";
				if ((aggregate & 1) != 0) {
					// rstart is in minutes, so subtracting rstart % 1440 rounds down to the start
					// of the day: 2000 becomes 1440.
					sql.out().append(" group by ").append("rstart - rstart%1440");
					separator = ", ";
				}
				if ((aggregate & 2) != 0) {
					sql.out().append(separator).append("type");
					separator = ", ";
				}
				if ((aggregate & 4) != 0) {
					sql.out().append(separator).append("unit");
					// Grouping by price as well keeps units with different prices apart.
					if ((columns & 0x4000) != 0)
						sql.out().append(", price");
					separator = ", ";
				}
				if ((aggregate & 8) != 0) {
					sql.out().append(separator).append("task_id");
					separator = ", ";
				}
				if ((aggregate & 0x10) != 0) {
					sql.out().append(separator).append("project");
					separator = ", ";
				}
				if ((aggregate & 0x20) != 0)
					sql.out().append(separator).append("client");
			}
			// Formatter's Appendable calls declare IOException, which the catch below rethrows
			// unchecked.
			sql.out().append("\n order by rstart, client, project, type, unit, price\n");
			return withNotification(uri, db.rawQuery(sql.toString(), null));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// Shared by the three file scopes; callers add the ownership terms to the selection first.
	private Cursor queryFiles(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setProjectionMap(filesProjection);
		qb.setTables("files");
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	// Registers the cursor on the given URI, so notifyChange on that URI or a parent of it
	// triggers a reload.
	private Cursor withNotification(Uri uri, Cursor cursor) {
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	private final SQLiteDatabase readDatabase() {
		return databaseHelper.getReadableDatabase();
	}

	// Only read mode is accepted. A jar is written to a cache file with the manifest from
	// createBackupManifest: first the database file under its own name, then each stored file
	// under its name. The database is closed while holding the helper's monitor before copying;
	// restoreBackup uses the same monitor.
	private ParcelFileDescriptor openBackup(Uri uri, String mode) throws FileNotFoundException {
		if (!"r".equals(mode))
			throw new FileNotFoundException("Backups are read-only");
		Context context = getContext();
		File file = FileUtils.createCacheTempFile(context, "backup-", ".bak");
		try {
			JarOutputStream out = new JarOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(
				ParcelFileDescriptor.open(file, backupOpenMode)), createBackupManifest());
			try {
				synchronized (databaseHelper) {
					databaseHelper.close();
					String databaseName = databaseHelper.getDatabaseName();
					out.putNextEntry(new JarEntry(databaseName));
					FileUtils.copyFileToStream(context.getDatabasePath(databaseName), out);
					for (File f : getFileStorageDir().listFiles()) {
						out.putNextEntry(new JarEntry(f.getName()));
						FileUtils.copyFileToStream(f, out);
					}
					out.finish();
				}
			} finally {
				out.close();
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			// Other I/O errors become FileNotFoundException, the only checked exception openFile
			// can throw, keeping the cause.
			throw (FileNotFoundException) new FileNotFoundException().initCause(e);
		} finally {
			// the opened descriptor stays readable after the file is unlinked
			file.delete();
		}
	}

	// Joins formatted resource fragments, each given the same where clause: time of day, one
	// amount-of-time select per entry of the join array, date range and tagged. The default
	// Formatter writes into a StringBuilder, which is what the cast returns.
	private static CharSequence buildStatsSelects(Resources res, String where) {
		Formatter sql = new Formatter(Locale.US);
		sql.format(res.getString(ResourceIds.sql_select_stats_time_of_day), where);
		String amountOfTime = res.getString(ResourceIds.sql_select_stats_amount_of_time);
		String[] joins = res.getStringArray(ArrayResources.sql_select_stats_amount_of_time_join);
		int n = joins.length;
		for (int i = 0; i < n; i++) {
			sql.format(amountOfTime, where, joins[i]);
		}
		sql.format(res.getString(ResourceIds.sql_select_stats_date_range), where);
		sql.format(res.getString(ResourceIds.sql_select_stats_tagged), where);
		return (CharSequence) sql.out();
	}

	// Negative values mean "not set" and become null, e.g. the -1 default for limit.
	private static String toNullableString(int value) {
		return value >= 0 ? String.valueOf(value) : null;
	}

	// "a=1" becomes " and a=1"; null or empty gives "", so templates can append it after their own
	// WHERE terms.
	private static String andClause(String selection) {
		return TextUtils.isEmpty(selection) ? "" : " and "+selection;
	}

	// Runs only when a delete set the flag. Each _data path from deleted_files is removed if it
	// lies inside the canonical storage directory; other paths stay on disk. The table is emptied
	// in finally, even after an error.
	private void purgeDeletedFiles(SQLiteDatabase db) {
		if (deletedFilesDirty) {
			deletedFilesDirty = false;
			Cursor c = db.query("deleted_files", null, null, null, null, null, null);
			try {
				int dataIndex = c.getColumnIndexOrThrow("_data");
				File dir = getFileStorageDir().getCanonicalFile();
				while (c.moveToNext()) {
					File file = new File(c.getString(dataIndex));
					if (FileUtils.isAncestor(dir, file) && !file.delete())
						Log.e("TimesheetProvider", "Failed to delete "+file);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				c.close();
				db.delete("deleted_files", null, null);
			}
		}
	}

	// Runs the ";;" separated statements of a raw resource
	void executeScript(SQLiteDatabase db, int resId) {
		// The delimiter absorbs whitespace around ";;", so each statement comes out trimmed;
		// closing the Scanner also closes the resource stream.
		Scanner scanner = new Scanner(getContext().getResources().openRawResource(resId)).useDelimiter("\\s*;;\\s*");
		try {
			while (scanner.hasNext()) {
				db.execSQL(scanner.next());
			}
		} finally {
			scanner.close();
		}
	}

	// Each array entry is a format string filled with Locale.US so numbers keep plain digits;
	// without arguments the statements run as written, so literal % signs in them survive.
	private void executeStatements(SQLiteDatabase db, int resId, Object... args) {
		String[] statements = getContext().getResources().getStringArray(resId);
		for (int i = 0; i < statements.length; i++) {
			if (args != null && args.length != 0)
				db.execSQL(String.format(Locale.US, statements[i], args));
			else
				db.execSQL(statements[i]);
		}
	}

	// Updates every metadata row; null clears the calendar id.
	private static void setExportCalendarId(SQLiteDatabase db, Long calendarId) {
		db.execSQL("update metadata set export_calendar_id = ?", new Object[] {calendarId});
	}

	// Reads the jar at the content URI in _data and rejects it unless the manifest title matches,
	// before anything is deleted. Then, under the helper's monitor, it closes the database,
	// deletes every stored file and writes each entry back: the entry named like the database
	// replaces the database file, and all others become files in storage.
	private void restoreBackup(Uri uri, ContentValues values) {
		Context context = getContext();
		Uri source = Uri.parse(values.getAsString("_data"));
		File dir = getFileStorageDir();
		try {
			JarInputStream in = new JarInputStream(context.getContentResolver().openInputStream(source));
			try {
				if (!isBackupManifest(in.getManifest()))
					throw new IOException("Unsupported file format");
				synchronized (databaseHelper) {
					databaseHelper.close();
					for (File f : dir.listFiles()) {
						f.delete();
					}
					String databaseName = databaseHelper.getDatabaseName();
					JarEntry entry;
					while ((entry = in.getNextJarEntry()) != null) {
						if (databaseName.equals(entry.getName()))
							FileUtils.copyStreamToFile(in, context.getDatabasePath(databaseName));
						else
							FileUtils.copyStreamToFile(in, new File(dir, entry.getName()));
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// The handler writes into the writable database; I/O errors surface unchecked because insert
	// cannot throw checked exceptions.
	private void importWith(Uri uri, DocumentHandler handler, ContentValues values) {
		try {
			Uri source = Uri.parse(values.getAsString("_data"));
			handler.setDatabase(writeDatabase()).importDocument(source, values);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// Returns true only when a value was present and stored; a non-numeric value throws
	// NumberFormatException from Long.valueOf.
	private static boolean applyExportCalendarParam(SQLiteDatabase db, Uri uri, String name) {
		String value = uri.getQueryParameter(name);
		if (TextUtils.isEmpty(value)) {
			setExportCalendarId(db, null);
			return false;
		}
		setExportCalendarId(db, Long.valueOf(value));
		return true;
	}

	// Only the exact text "true" is true, so "1" or "TRUE" give false; absent or empty gives
	// defaultValue.
	private static boolean getBooleanQueryParameter(Uri uri, String name, boolean defaultValue) {
		String value = uri.getQueryParameter(name);
		return !TextUtils.isEmpty(value) ? "true".equals(value) : defaultValue;
	}

	private boolean isBackupManifest(Manifest manifest) {
		return manifest != null
			&& IMPLEMENTATION_TITLE.equals(manifest.getMainAttributes().get(Attributes.Name.IMPLEMENTATION_TITLE));
	}

	// The selection text is formatted into the SQL together with the stats subselects, so it must
	// be self-contained; only three localized labels for break, task and expense rows are bound as
	// arguments.
	private Cursor queryStatistics(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs) {
		String where = andClause(selection);
		Resources res = getContext().getResources();
		return withNotification(uri, db.rawQuery(String.format(Locale.US, res.getString(ResourceIds.sql_select_statistics), where,
			buildStatsSelects(res, where)),
			new String[] {res.getString(ResourceIds.stats_break), res.getString(ResourceIds.stats_task),
				res.getString(ResourceIds.stats_expense)}));
	}

	private final SQLiteDatabase writeDatabase() {
		return databaseHelper.getWritableDatabase();
	}

	// Notifies content observers, then broadcasts the URI and its MIME type with packageCategory
	// to receivers holding EXTERNAL_ACCESS_PERMISSION. Returns the URI so insert can return it
	// directly.
	private Uri notifyChangeAndBroadcast(Uri uri, String action) {
		Context context = getContext();
		context.getContentResolver().notifyChange(uri, null);
		if (action != null) {
			context.sendBroadcast(new Intent(action).setDataAndType(uri, getType(uri)).addCategory(packageCategory),
				EXTERNAL_ACCESS_PERMISSION);
		}
		return uri;
	}

	// Runs only when armed, clearing the flag first. Each queued row becomes one event, all events
	// go to the calendar provider in a single bulkInsert, and calendar_export_tasks is emptied
	// afterwards in every case. Failures are logged, not rethrown, so a calendar problem does not
	// roll back the timesheet write.
	private void exportToCalendar(SQLiteDatabase db) {
		if (calendarExportDirty) {
			calendarExportDirty = false;
			Cursor c = db.rawQuery(calendarExportQuery, null);
			try {
				if (c.moveToFirst()) {
					Context context = getContext();
					int calendarIdIndex = c.getColumnIndexOrThrow("calendar_id");
					int titleIndex = c.getColumnIndexOrThrow("title");
					int clientIndex = c.getColumnIndexOrThrow("client");
					int timezoneIndex = c.getColumnIndexOrThrow("timezone");
					int tstartIndex = c.getColumnIndexOrThrow("tstart");
					int durationIndex = c.getColumnIndexOrThrow("tduration");
					int summaryIndex = c.getColumnIndexOrThrow("summary");
					Time time = new Time();
					ContentValues[] events = new ContentValues[c.getCount()];
					int i = 0;
					do {
						// stored minutes are local wall time; reinterpret them in the task's timezone
						time.timezone = "UTC";
						// Setting the millis with timezone UTC fixes the wall-clock fields; after
						// switching to the task's zone, normalize(true) recomputes millis for
						// those same fields. Example: tstart 600 gives 36,000,000 ms, read as
						// 10:00 UTC and then as 10:00 in the task zone.
						time.set(c.getLong(tstartIndex) * 60000L);
						time.timezone = c.getString(timezoneIndex);
						long dtstart = time.normalize(true);
						// Duration minutes are added as milliseconds, e.g. tduration 90 puts dtend
						// 5,400,000 ms after dtstart.
						long dtend = c.getLong(durationIndex) * 60000L + dtstart;
						ContentValues cv = new ContentValues();
						events[i++] = cv;
						cv.put("calendar_id", Long.valueOf(c.getLong(calendarIdIndex)));
						cv.put("eventTimezone", time.timezone);
						cv.put("dtstart", Long.valueOf(dtstart));
						cv.put("dtend", Long.valueOf(dtend));
						cv.put("title", TimesheetFormats.formatProject(context, c.getString(titleIndex),
							c.getString(clientIndex)).toString());
						cv.put("description", c.getString(summaryIndex));
						cv.put("guestsCanInviteOthers", Integer.valueOf(0));
					} while (c.moveToNext());
					// The calendar authority comes from a resource, replacing the authority of the
					// standard events URI.
					Uri eventsUri = UriUtils.withAuthorityResource(context, CalendarContract.Events.CONTENT_URI, ResourceIds.authority_calendar)
						.build();
					context.getContentResolver().bulkInsert(eventsUri, events);
				}
			} catch (Exception e) {
				Log.e("TimesheetProvider", "Calendar export failure", e);
			} finally {
				c.close();
				db.execSQL("delete from calendar_export_tasks");
			}
		}
	}

	// unit picks the template from the sql_select_chart array (default 1), which is filled with
	// the first weekday and the AND clause; an index outside the array throws.
	private Cursor queryChart(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs) {
		int unit = getIntQueryParameter(uri, "unit", 1);
		String where = andClause(selection);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		Resources res = getContext().getResources();
		return withNotification(uri, db.rawQuery(String.format(Locale.US, res.getStringArray(ArrayResources.sql_select_chart)[unit],
			Integer.valueOf(Preferences.getFirstDayOfWeek(prefs)), where), null));
	}

	private final File getFileStorageDir() {
		// Mode 0 is MODE_PRIVATE; getDir creates the directory when missing, so callers can list
		// and write into it directly.
		return getContext().getDir("files", 0);
	}

	// Below API level 14 the extension always counts as absent, so calendar export is never armed
	// there and task writes clear the stored calendar id.
	private boolean isExtensionInstalled() {
		boolean installed = false;
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				getContext().getPackageManager().getApplicationInfo(extensionPackage, 0);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return installed;
	}

	// Restore checks only the implementation title; vendor, version, platform level and the
	// timestamp (date, time with milliseconds and zone offset) are written for reference.
	private Manifest createBackupManifest() {
		try {
			Context context = getContext();
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Manifest manifest = new Manifest();
			Attributes attrs = manifest.getMainAttributes();
			attrs.put(Attributes.Name.MANIFEST_VERSION, "1.0");
			attrs.put(Attributes.Name.IMPLEMENTATION_TITLE, IMPLEMENTATION_TITLE);
			attrs.put(Attributes.Name.IMPLEMENTATION_VENDOR, context.getString(ResourceIds.application_vendor));
			attrs.put(Attributes.Name.IMPLEMENTATION_VERSION, info.versionName);
			attrs.putValue("Android-Version", String.valueOf(Build.VERSION.SDK_INT));
			attrs.putValue("Date",
				String.format(Locale.US, "%1$tFT%1$tT.%1$tL%1$tz", Long.valueOf(System.currentTimeMillis())));
			return manifest;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

}
