/*
 * Edits the settings of a report as a form, and turns the widget state into one of two shapes.
 * buildReportValues flattens the form into ContentValues. Those values are persisted to the
 * "report" SharedPreferences in onStop and written as a preset row by savePreset and updatePreset.
 * buildReportArguments produces a validated Bundle that is handed to the attached
 * ReportOptionsListener when the save menu item is chosen. applyValues pushes ContentValues back
 * into the widgets; onActivityCreated feeds it the stored preferences on a fresh start.
 * onViewCreated must bind every view field before onActivityCreated or any listener touches them.
 * A cursor loader supplies the tag list shared by the filter and billable tag spinners.
 */
package com.gartera.timesheet.report;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.DialogFragments;
import com.gartera.android.util.LongRange;
import com.gartera.android.util.NumberUtils;
import com.gartera.android.util.TextDrawable;
import com.gartera.android.util.ViewHelper;
import com.gartera.android.widget.DateSpinner;
import com.gartera.android.widget.IconSpinnerAdapter;
import com.gartera.android.widget.MultiSpinner;
import com.gartera.android.widget.OnDateChangedListener;
import com.gartera.android.widget.OnItemChoiceListener;
import com.gartera.contract.ProviderContract;
import com.gartera.contract.ReportPresetTags;
import com.gartera.contract.Reports;
import com.gartera.contract.Tags;
import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.ChoiceDialogFragment;
import com.gartera.timesheet.ExtensionInstallDialog;
import com.gartera.timesheet.ItemPickListener;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.MenuIds;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimeUtils;
import com.gartera.timesheet.ViewIds;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ReportEditFragment extends SherlockFragment implements
	LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemSelectedListener,
	OnDateChangedListener, OnItemChoiceListener, ItemPickListener {

	/**
	 * Each constant is an item index derived from a mask, so isItemChecked in onItemChoice tests
	 * the same bits that the build methods test with masks: 1 gives index 0, 2 gives 1, 8 gives 3,
	 * and 64 (0x40) gives 6.
	 */
	private static final int FIRST_COLUMN_BIT = Integer.numberOfTrailingZeros(1);
	private static final int SECOND_COLUMN_BIT = Integer.numberOfTrailingZeros(2);
	private static final int ME_COLUMN_BIT = Integer.numberOfTrailingZeros(8);

	private static final int ROWS_COLUMN_BIT = Integer.numberOfTrailingZeros(64);

	/**
	 * Loader id used in onStart, onCreateLoader, swapCursors and onLoaderReset.
	 */
	private static final int LOADER_TAGS = 1;

	/**
	 * Holds -1 until onItemPicked stores a chosen client. It is kept across recreation through
	 * onSaveInstanceState and onCreate, and buildReportArguments only builds a client URI from it
	 * when it is not -1.
	 */
	private long clientId = -1;
	private View clientRow;
	private TextView clientName;
	private View timespanRow;
	private Spinner timespanSpinner;
	private ViewSwitcher timespanSwitcher;
	private DateSpinner dateSpinner;
	private DateSpinner startDateSpinner;
	private DateSpinner endDateSpinner;
	private Spinner filterOpSpinner;
	private MultiSpinner filterTagsSpinner;
	private Spinner typeSpinner;
	private ViewFlipper typeFlipper;
	private MultiSpinner aggregateSpinner;
	private MultiSpinner columnsSpinner;
	private EditText meText;
	private MultiSpinner rowsSpinner;
	private View startEndModeRow;
	private Spinner startEndModeSpinner;
	private View taxRow;
	private Spinner taxModeSpinner;
	private EditText taxPercentText;
	private EditText taxNameText;
	private EditText headingText;
	private EditText leadText;
	private EditText recipientText;
	private EditText senderText;
	private EditText employeeText;
	private Spinner timerTaskExportSpinner;
	private EditText taskServiceItemText;
	private EditText taskPayrollItemText;
	private Spinner timerRateExportSpinner;
	private EditText rateServiceItemText;
	private EditText ratePayrollItemText;
	private MultiSpinner billableTagsSpinner;

	/**
	 * Created in onAttach with the host's ContentResolver and cleared in onDetach, so the preset
	 * methods and onActivityResult need the fragment to be attached.
	 */
	private ContactQueryHandler presetOperations;
	/**
	 * Set only when the host activity implements ReportOptionsListener; when it is null,
	 * onOptionsItemSelected skips building arguments altogether.
	 */
	private ReportOptionsListener argsListener;

	/**
	 * Falls back to defaultValue when the key is absent or its value cannot be read as an Integer,
	 * so a missing column never throws during applyValues.
	 */
	private static int getIntValue(ContentValues values, String key, int defaultValue) {
		final Integer value = values.getAsInteger(key);
		return value != null ? value.intValue() : defaultValue;
	}

	/**
	 * Reads the spinner's date as UTC and normalizes it to epoch milliseconds; every date
	 * comparison and conversion in this class goes through here.
	 */
	private static long getDateMillis(DateSpinner spinner) {
		return spinner.getTime("UTC").normalize(true);
	}

	/**
	 * Every key is always put, with null for settings that do not apply to the chosen type. This
	 * means a preset update or a preferences write also clears stale fields from the other type.
	 */
	private ContentValues buildReportValues() {
		final ContentValues values = new ContentValues();

		final int timespanId = timespanSpinner.getSelectedItemPosition();
		values.put("timespan", timespanId);
		Long tstart = null, tend = null;
		// 11 uses a single date, 12 and 13 a start and end date; stored in minutes
		switch (timespanId) {
			case 11:
				tstart = getDateMillis(dateSpinner) / DateUtils.MINUTE_IN_MILLIS;
				// One day is 1440 minutes, so a date at epoch millis 86,400,000 gives tstart 1440
				// and tend 2880.
				tend = tstart + DateUtils.DAY_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS;
				break;
			case 12:
			case 13:
				tstart = getDateMillis(startDateSpinner) / DateUtils.MINUTE_IN_MILLIS;
				tend = getDateMillis(endDateSpinner) / DateUtils.MINUTE_IN_MILLIS;
				break;
		}
		values.put("tstart", tstart);
		values.put("tend", tend);

		// The operator position is stored even when no filter tags are checked;
		// buildReportArguments, by contrast, only passes it along with a non-empty tag list.
		values.put("tag_filter", filterOpSpinner.getSelectedItemPosition());

		final int type = typeSpinner.getSelectedItemPosition();
		values.put("type", type);

		String me = null, taxPct = null, taxName = null, taskServiceItem = null, taskPayrollItem = null, rateServiceItem = null, ratePayrollItem = null;
		String heading = null, lead = null, recipient = null, sender = null;
		Integer group = null, columns = null, taxMode = null;
		int rows = 0;
		int flags = 0;
		// The type is the spinner position, and only positions 0 and 1 collect settings; any other
		// position leaves everything null or zero.
		switch (type) {
			case 0:
				group = aggregateSpinner.getCheckedItemBits();
				columns = columnsSpinner.getCheckedItemBits();
				rows = rowsSpinner.getCheckedItemBits();
				// Start/end mode only matters when column bit 0x1 or 0x2 is checked. Mode position
				// 1 sets flag 4 and position 2 sets flag 8, and applyValues maps them back the
				// same way.
				if ((columns & 3) != 0)
					switch (startEndModeSpinner.getSelectedItemPosition()) {
						case 1:
							flags |= 4;
							break;
						case 2:
							flags |= 8;
							break;
					}
				// The me text is kept only with column bit 0x8, and the tax fields only with row
				// bit 0x40. This mirrors the visibility rules in onItemChoice.
				if ((columns & 8) != 0)
					me = ViewHelper.getTextOr(meText, null);
				// The percent is stored as the plain string from getDecimalCents. applyValues
				// later shows it with the decimal point moved two places right, so a stored "0.19"
				// displays as "19".
				if ((rows & 0x40) != 0) {
					taxMode = taxModeSpinner.getSelectedItemPosition();
					final BigDecimal percent = ViewHelper.getDecimalCents(taxPercentText, BigDecimal.ZERO);
					taxPct = percent.toPlainString();
					taxName = ViewHelper.getTextOr(taxNameText, null);
				}
				heading = ViewHelper.getTextOr(headingText, null);
				lead = ViewHelper.getTextOr(leadText, null);
				recipient = ViewHelper.getTextOr(recipientText, null);
				sender = ViewHelper.getTextOr(senderText, null);
				break;

			// Type 1 reuses the me key for the employee text, and encodes the two export spinners
			// as row bits 4 and 8 plus a flags value of 0, 1 or 2.
			case 1:
				me = ViewHelper.getTextOr(employeeText, null);
				// Task export position 1 sets row bit 4; any other position leaves rows at zero
				// here.
				switch (timerTaskExportSpinner.getSelectedItemPosition()) {
					case 1:
						rows = 4;
						break;
				}
				// Rate export positions 1 to 3 all set row bit 8, and positions 2 and 3
				// additionally set flags to 1 or 2. For example, task position 1 with rate
				// position 3 gives rows 12 and flags 2.
				switch (timerRateExportSpinner.getSelectedItemPosition()) {
					case 1:
						rows |= 8;
						break;
					case 2:
						rows |= 8;
						flags = 1;
						break;
					case 3:
						rows |= 8;
						flags = 2;
						break;
				}

				// Item texts are saved only while visible, and onItemSelected sets that visibility
				// from the export spinners. A text hidden by the current export choice is
				// therefore stored as null.
				if (taskServiceItemText.getVisibility() == View.VISIBLE)
					taskServiceItem = ViewHelper.getTextOr(taskServiceItemText, null);
				if (taskPayrollItemText.getVisibility() == View.VISIBLE)
					taskPayrollItem = ViewHelper.getTextOr(taskPayrollItemText, null);
				if (rateServiceItemText.getVisibility() == View.VISIBLE)
					rateServiceItem = ViewHelper.getTextOr(rateServiceItemText, null);
				if (ratePayrollItemText.getVisibility() == View.VISIBLE)
					ratePayrollItem = ViewHelper.getTextOr(ratePayrollItemText, null);
				break;
		}

		// The column keys written here match the keys applyValues reads and the ones onStop copies
		// into preferences.
		values.put("flags", flags);
		values.put("aggregate", group);
		values.put("columns", columns);
		values.put("rows", rows);
		values.put("me", me);
		values.put("tax_mode", taxMode);
		values.put("tax_pct", taxPct);
		values.put("tax_name", taxName);
		values.put("task_service", taskServiceItem);
		values.put("task_payroll", taskPayrollItem);
		values.put("rate_service", rateServiceItem);
		values.put("rate_payroll", ratePayrollItem);
		values.put("heading", heading);
		values.put("lead", lead);
		values.put("recipient", recipient);
		values.put("sender", sender);

		return values;
	}

	/**
	 * Focuses the offending widget and shows the message, then returns null so that validation in
	 * buildReportArguments can write return reportError(...) directly.
	 */
	private Bundle reportError(View view, int messageResId) {
		view.requestFocus();
		Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT).show();
		return null;
	}

	/**
	 * Returns null after showing a toast when the form is unusable: no columns left, no rows left,
	 * or no employee text. Otherwise it returns a Bundle whose keys depend on the report type.
	 */
	private Bundle buildReportArguments() {
		int flags = 0;
		final Activity activity = getActivity();
		final Bundle args = new Bundle();
		final Uri argsData = (Uri) getArguments().getParcelable("_data");
		// A client chosen in a visible client row overrides the "_data" URI from the fragment
		// arguments; otherwise the argument's URI is passed through unchanged.
		args.putParcelable("_data", clientRow.getVisibility() == View.VISIBLE && clientId != -1 ? Reports.getContentUri(activity, clientId).build() : argsData);
		// With the timespan row hidden, no start or end is put, and the receiver gets no explicit
		// range.
		if (timespanRow.getVisibility() == View.VISIBLE) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			final int timespan = timespanSpinner.getSelectedItemPosition();
			final LongRange timespanRange;
			switch (timespan) {
				case 11:
					timespanRange = new LongRange();
					timespanRange.min = getDateMillis(dateSpinner);
					timespanRange.max = timespanRange.min + DateUtils.DAY_IN_MILLIS;
					break;
				case 12:
				case 13:
					timespanRange = new LongRange();
					timespanRange.min = getDateMillis(startDateSpinner);
					timespanRange.max = getDateMillis(endDateSpinner);
					break;
				// Positions other than 11 to 13 pass the range from the default preferences as the
				// base range that TimeUtils.rangeFor works from.
				default:
					timespanRange = Preferences.getTimespanRange(prefs);
					break;
			}
			// The range is resolved against the first day of the week from preferences. A null
			// result leaves start and end out of the Bundle.
			final LongRange range = TimeUtils.rangeFor(timespan,
				Preferences.getFirstDayOfWeek(prefs), timespanRange);
			if (range != null) {
				args.putLong("start", range.min);
				args.putLong("end", range.max);
			}
		}

		// The operator is sent only together with at least one checked tag, so an empty filter
		// sends neither key.
		final long[] tagFilter = filterTagsSpinner.getCheckedItemIds();
		if (tagFilter.length > 0) {
			args.putLongArray("filterTagIds", tagFilter);
			args.putInt("tagFilter", filterOpSpinner.getSelectedItemPosition());
		}

		final int type = typeSpinner.getSelectedItemPosition();
		args.putInt("type", type);
		switch (type) {
			case 0: {
				args.putInt("group", aggregateSpinner.getCheckedItemBits());
				int columns = columnsSpinner.getCheckedItemBits();
				// Unlike buildReportValues, this assigns the flags instead of OR-ing them. That
				// gives the same result, because flags is still zero at this point.
				if ((columns & 3) != 0)
					switch (startEndModeSpinner.getSelectedItemPosition()) {
						case 1:
							flags = 4;
							break;
						case 2:
							flags = 8;
							break;
					}
				// An empty me text silently drops column bit 0x8 instead of failing. If that was
				// the only checked column, the next check then reports the error.
				if ((columns & 8) != 0) {
					String me = ViewHelper.getTextOr(meText, null);
					if (me != null)
						args.putString("me", me);
					else
						columns &= ~8;
				}
				// For example, columns 8 with an empty me text becomes 0 and triggers the
				// no-columns toast, while columns 9 continues as 1.
				if (columns != 0)
					args.putInt("columns", columns);
				else
					return reportError(columnsSpinner, ResourceIds.toast_no_columns);
				int rows = rowsSpinner.getCheckedItemBits();
				// The tax row bit is kept only when a tax mode is selected and the percent is
				// non-zero; otherwise the bit is cleared and no tax keys are added.
				if ((rows & 0x40) != 0) {
					int taxMode = taxModeSpinner.getSelectedItemPosition();
					BigDecimal taxPct = ViewHelper.getDecimalCents(taxPercentText, BigDecimal.ZERO);
					// compareTo is used rather than equals so that a zero with a different scale,
					// such as 0.00, also counts as zero.
					if (taxMode == -1 || BigDecimal.ZERO.compareTo(taxPct) == 0) {
						rows &= ~0x40;
					} else {
						args.putInt("taxMode", taxMode);
						args.putString("taxPct", taxPct.toPlainString());
						final String taxName = ViewHelper.getTextOr(taxNameText, null);
						if (taxName != null)
							args.putString("taxName", taxName);
					}
				}
				// At least one of the low five row bits is required. Rows of exactly 0x40 with
				// valid tax still fails, because 0x40 & 0x1f is 0.
				if ((rows & 0x1f) != 0)
					args.putInt("rows", rows);
				else
					return reportError(rowsSpinner, ResourceIds.toast_no_rows);
				args.putString("heading", ViewHelper.getTextOr(headingText, null));
				args.putString("lead", ViewHelper.getTextOr(leadText, null));
				args.putString("recipient", ViewHelper.getTextOr(recipientText, null));
				args.putString("sender", ViewHelper.getTextOr(senderText, null));
				args.putInt("flags", flags);
				break;
			}

			// The timer export type requires employee text and at least one of the task or rate
			// exports. Its flags carry the rate export variant 0, 1 or 2.
			case 1: {
				String me = ViewHelper.getTextOr(employeeText, null);
				// Fails before reading the export spinners, so the toast always points to the
				// employee field first.
				if (me == null)
					return reportError(employeeText, ResourceIds.toast_no_me);
				final int timerTaskExport = timerTaskExportSpinner.getSelectedItemPosition();
				final int timerRateExport = timerRateExportSpinner.getSelectedItemPosition();
				// Only task export position 1 contributes row bit 4; every other position
				// contributes nothing.
				int rows;
				switch (timerTaskExport) {
					case 1:
						rows = 4;
						break;
					default:
						rows = 0;
						break;
				}
				// Rate export position 0 and position 1 both give flag 0; they differ only in
				// whether row bit 8 is set.
				int rateExport;
				switch (timerRateExport) {
					case 1:
						rows |= 8;
						rateExport = 0;
						break;
					case 2:
						rows |= 8;
						rateExport = 1;
						break;
					case 3:
						rows |= 8;
						rateExport = 2;
						break;
					default:
						rateExport = 0;
						break;
				}

				// Both export spinners at position 0 leave rows at zero, which is reported on the
				// task export spinner.
				if (rows == 0)
					return reportError(timerTaskExportSpinner, ResourceIds.toast_no_rows);
				args.putInt("rows", rows);
				args.putInt("flags", rateExport);
				args.putString("me", me);
				// Task items are sent only for task export 1. The rate service item is sent for
				// rate positions 1 and 3, and the payroll item for 1 and 2, matching the fields
				// onItemSelected shows.
				if (1 == timerTaskExport) {
					args.putString("taskServiceItem", ViewHelper.getTextOr(taskServiceItemText, null));
					args.putString("taskPpayrollItem", ViewHelper.getTextOr(taskPayrollItemText, null));
				}
				if (1 == timerRateExport || 3 == timerRateExport)
					args.putString("rateServiceItem", ViewHelper.getTextOr(rateServiceItemText, null));
				if (1 == timerRateExport || 2 == timerRateExport)
					args.putString("ratePayrollItem", ViewHelper.getTextOr(ratePayrollItemText, null));
				// Billable tag ids are always sent for this type, possibly as an empty array.
				args.putLongArray("billableTagIds", getBillableTagIds());
				break;
			}
		}
		return args;
	}

	private long[] getFilterTagIds() {
		return filterTagsSpinner.getCheckedItemIds();
	}

	/**
	 * Shows the operator spinner only for a non-null, non-empty id list, then checks those ids in
	 * the tag spinner.
	 */
	void updateFilterVisibility(long[] tags) {
		filterOpSpinner.setVisibility(tags != null && tags.length != 0 ? View.VISIBLE : View.GONE);
		filterTagsSpinner.setCheckedItemIds(tags);
	}

	void setBillableTagIds(long[] tags) {
		billableTagsSpinner.setCheckedItemIds(tags);
	}

	private long[] getBillableTagIds() {
		return billableTagsSpinner.getCheckedItemIds();
	}

	/**
	 * Reverses buildReportValues: times stored in minutes are multiplied back to milliseconds, and
	 * bit masks are re-checked on the multi spinners. The onItemChoice calls then refresh the
	 * dependent rows, because setting checked bits here does not run those visibility rules.
	 */
	void applyValues(ContentValues values) {
		if (timespanRow.getVisibility() == View.VISIBLE) {
			final Integer timespan = values.getAsInteger("timespan");
			final Long start = values.getAsLong("tstart");
			final Long end = values.getAsLong("tend");
			if (timespan != null) {
				timespanSpinner.setSelection(timespan.intValue());
				// Dates are applied only when both bounds are present. Case 11 also seeds the
				// start and end spinners, so switching to position 12 or 13 afterwards starts from
				// the same day.
				if (start != null && end != null)
					switch (timespan) {
						case 11:
							dateSpinner.setTime(start * DateUtils.MINUTE_IN_MILLIS, "UTC");
							startDateSpinner.setTime(start * DateUtils.MINUTE_IN_MILLIS, "UTC");
							endDateSpinner.setTime(end * DateUtils.MINUTE_IN_MILLIS, "UTC");
							break;
						case 12:
						case 13:
							startDateSpinner.setTime(start * DateUtils.MINUTE_IN_MILLIS, "UTC");
							endDateSpinner.setTime(end * DateUtils.MINUTE_IN_MILLIS, "UTC");
							break;
					}
			}
		}
		// Missing type or operator values fall back to position 0.
		filterOpSpinner.setSelection(getIntValue(values, "tag_filter", 0));
		typeSpinner.setSelection(getIntValue(values, "type", 0));

		int flags = getIntValue(values, "flags", 0);
		int rows = getIntValue(values, "rows", 0);
		String me = values.getAsString("me");

		aggregateSpinner.setCheckedItemBits(getIntValue(values, "aggregate", 0));
		columnsSpinner.setCheckedItemBits(getIntValue(values, "columns", 0));
		rowsSpinner.setCheckedItemBits(rows);
		// Decodes the start/end mode with flag 8 checked first, so flags 12 selects position 2.
		startEndModeSpinner.setSelection((flags & 8) != 0 ? 2 : (flags & 4) != 0 ? 1 : 0);
		meText.setText(me);
		// Shows or hides the start/end mode row and the me text to match the columns just checked.
		onItemChoice(columnsSpinner);

		// Tax fields are touched only when a tax mode is present. The mode also indexes the tax
		// name array to set the hint, so it must be a valid index into that array.
		final Integer taxMode = values.getAsInteger("tax_mode");
		if (taxMode != null) {
			taxModeSpinner.setSelection(taxMode.intValue());
			taxNameText.setText(values.getAsString("tax_name"));
			taxNameText.setHint(getStringArray(ArrayResources.report_tax_names)[taxMode.intValue()]);
			// The percent is parsed with BigDecimal, so a non-numeric stored string throws here.
			final String percent = values.getAsString("tax_pct");
			if (percent != null)
				taxPercentText.setText(new BigDecimal(percent).movePointRight(2).toPlainString());
		}
		// Run after the tax fields are filled, so the tax row's visibility follows the restored
		// row bits.
		onItemChoice(rowsSpinner);

		headingText.setText(values.getAsString("heading"));
		leadText.setText(values.getAsString("lead"));
		recipientText.setText(values.getAsString("recipient"));
		senderText.setText(values.getAsString("sender"));
		employeeText.setText(me);
		// Row bit 4 selects task export position 1, and anything else selects 0.
		if ((rows & 4) != 0)
			timerTaskExportSpinner.setSelection(1);
		else
			timerTaskExportSpinner.setSelection(0);
		// With row bit 8, the low two flag bits pick the rate export position: 1 selects 2, 2
		// selects 3, and 0 or 3 selects 1. Without the bit, position 0 is selected.
		if ((rows & 8) != 0)
			switch (flags & 3) {
				case 1:
					timerRateExportSpinner.setSelection(2);
					break;
				case 2:
					timerRateExportSpinner.setSelection(3);
					break;
				default:
					timerRateExportSpinner.setSelection(1);
					break;
			}
		else
			timerRateExportSpinner.setSelection(0);
		taskServiceItemText.setText(values.getAsString("task_service"));
		taskPayrollItemText.setText(values.getAsString("task_payroll"));
		rateServiceItemText.setText(values.getAsString("rate_service"));
		ratePayrollItemText.setText(values.getAsString("rate_payroll"));
	}

	/**
	 * Hands three queries to presetOperations: the preset's settings, then its two tag lists under
	 * the same path segments that savePreset and updatePreset write. The results arrive through
	 * that handler rather than through a return value.
	 */
	public void loadPresetUris(Uri presetUri) {
		presetOperations.queryReportSettings(presetUri);
		presetOperations.queryContactById(5, Uri.withAppendedPath(presetUri, ReportPresetTags.TAGS_COLUMNS[1]));
		presetOperations.queryContactById(6, Uri.withAppendedPath(presetUri, ReportPresetTags.TAGS_COLUMNS[2]));
	}

	final void onPresetSaved(Uri presetUri) {
		Toast.makeText(getActivity(), ResourceIds.toast_report_preset_saved, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds one batch of three operations so that the preset row and both tag links go through a
	 * single applyBatch on the provider authority.
	 */
	public void savePreset(Uri parentPresetUri, String name) {
		final String authority = ProviderContract.getAuthority(getActivity());
		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(3);

		ContentValues values = buildReportValues();
		values.put("name", name);
		// The inserted row's URI becomes result 0. The tag updates below fill preset_id from it
		// through back references.
		ops.add(ContentProviderOperation
			.newInsert(parentPresetUri)
			.withValues(values)
			.build());

		final long[] tagFilter = getFilterTagIds();
		// Each tag update selects the checked tag ids with an IN selection, and sets preset_id
		// from the id of the row inserted by operation 0.
		ops.add(ContentProviderOperation
			.newUpdate(
				parentPresetUri.buildUpon()
					.appendPath("?")
					.appendPath(ReportPresetTags.TAGS_COLUMNS[1])
					.build())
			.withSelection(CursorUtils.inSelection("_id", tagFilter), null)
			.withValueBackReference("preset_id", 0)
			.build());

		final long[] billableTags = getBillableTagIds();
		ops.add(ContentProviderOperation
			.newUpdate(
				parentPresetUri.buildUpon()
					.appendPath("?")
					.appendPath(ReportPresetTags.TAGS_COLUMNS[2])
					.build())
			.withSelection(CursorUtils.inSelection("_id", billableTags), null)
			.withValueBackReference("preset_id", 0)
			.build());

		presetOperations.startBatch(7, null, authority, ops);
	}

	/**
	 * Rewrites an existing preset and its two tag lists in one batch, tagged 8 with the preset URI
	 * so the handler can identify it.
	 */
	public void updatePreset(Uri presetUri) {
		final String authority = ProviderContract.getAuthority(getActivity());
		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(3);

		ContentValues values = buildReportValues();
		// withExpectedCount(1) makes the whole batch fail with an OperationApplicationException
		// unless exactly one preset row is updated.
		ops.add(ContentProviderOperation
			.newUpdate(presetUri)
			.withValues(values)
			.withExpectedCount(1)
			.build());

		final long[] tagFilter = getFilterTagIds();
		// The tag updates select by the checked ids under the preset's own URI. The constant value
		// written is whatever that provider path expects in order to apply the selection.
		ops.add(ContentProviderOperation
			.newUpdate(Uri.withAppendedPath(presetUri, ReportPresetTags.TAGS_COLUMNS[1]))
			.withSelection(CursorUtils.inSelection("_id", tagFilter), null)
			.withValue("dummy", Integer.valueOf(0))
			.build());

		final long[] billableTags = getBillableTagIds();
		ops.add(ContentProviderOperation
			.newUpdate(Uri.withAppendedPath(presetUri, ReportPresetTags.TAGS_COLUMNS[2]))
			.withSelection(CursorUtils.inSelection("_id", billableTags), null)
			.withValue("dummy", Integer.valueOf(0))
			.build());

		presetOperations.startBatch(8, presetUri, authority, ops);
	}

	/**
	 * Row visibility comes from the arguments on every creation. The stored settings are applied
	 * only when there is no saved state, so recreated widgets keep their own restored values.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Bundle args = getArguments();
		clientRow.setVisibility(args.getBoolean("clientChoice") ? View.VISIBLE : View.GONE);
		timespanRow.setVisibility(args.getBoolean("timespanChoice") ? View.VISIBLE : View.GONE);
		// Stored keys in the "report" preferences override the defaults taken from the default
		// preferences, including the timespan and its range.
		if (savedInstanceState == null) {
			final Context context = getActivity();
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final SharedPreferences storedPrefs = context.getSharedPreferences("report", 0);
			final ContentValues values = new ContentValues();
			values.put("timespan", storedPrefs.getInt("timespan", Preferences.getTimespan(prefs)));
			final LongRange timespanRange = Preferences.getStoredTimespan(storedPrefs, Preferences.getTimespanRange(prefs));
			values.put("tstart", timespanRange.min / DateUtils.MINUTE_IN_MILLIS);
			values.put("tend", timespanRange.max / DateUtils.MINUTE_IN_MILLIS);
			values.put("tag_filter", storedPrefs.getInt("tagFilterOp", 0));

			values.put("type", storedPrefs.getInt("type", 0));

			values.put("flags", storedPrefs.getInt("flags", 0));
			values.put("me", storedPrefs.getString("me", null));

			values.put("columns", storedPrefs.getInt("columns", 0));
			values.put("aggregate", storedPrefs.getInt("aggregate", 0));
			values.put("rows", storedPrefs.getInt("rows", 0));
			// The tax mode defaults to position 1 when none has been stored.
			values.put("tax_mode", storedPrefs.getInt("taxMode", 1));
			values.put("tax_pct", storedPrefs.getString("taxPercent", null));
			values.put("tax_name", storedPrefs.getString("taxName", null));

			values.put("heading", storedPrefs.getString("heading", null));
			values.put("lead", storedPrefs.getString("lead", null));
			values.put("recipient", storedPrefs.getString("recipient", null));
			values.put("sender", storedPrefs.getString("sender", null));

			values.put("task_service", storedPrefs.getString("taskServiceItem", null));
			values.put("task_payroll", storedPrefs.getString("taskPayrollItem", null));
			values.put("rate_service", storedPrefs.getString("rateServiceItem", null));
			values.put("rate_payroll", storedPrefs.getString("ratePayrollItem", null));

			applyValues(values);
			// Tag ids are restored after applyValues, and the CSV strings are parsed back into id
			// arrays.
			updateFilterVisibility(NumberUtils.parseLongs(storedPrefs.getString("filterTagIds", null)));
			setBillableTagIds(NumberUtils.parseLongs(storedPrefs.getString("billableTagIds", null)));
		}

		// Runs on every creation so that the operator spinner matches the checked filter tags,
		// including after state restoration.
		filterOpSpinner.setVisibility(filterTagsSpinner.getCheckedCount() == 0 ? View.GONE : View.VISIBLE);
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent results) {
		// Request codes 1 and 2 are the recipient and sender pickers started in onClick. The
		// picked contact's URI is queried through presetOperations, which fills the matching text
		// field.
		switch (requestCode) {
			case 1:
				if (Activity.RESULT_OK == resultCode)
					presetOperations.queryContactByUri(new ContactField(this, recipientText), results.getData());
				break;

			case 2:
				if (Activity.RESULT_OK == resultCode)
					presetOperations.queryContactByUri(new ContactField(this, senderText), results.getData());
				break;

			default:
				super.onActivityResult(requestCode, resultCode, results);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The handler keeps a reference to this fragment and is rebuilt on every attach, so it
		// never outlives onDetach.
		presetOperations = new ContactQueryHandler(this, activity.getContentResolver());
		if (activity instanceof ReportOptionsListener)
			argsListener = (ReportOptionsListener)activity;
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		// The client row opens a choice dialog preselected with the current client id, which is -1
		// when none has been chosen.
		if (ViewIds.client == id) {
			final Bundle args = new Bundle();
			args.putLong("selectedId", clientId);
			DialogFragments.showDialogFragment(this, ChoiceDialogFragment.class, args);
		} else if (ViewIds.pick_recipient == id) {
			// The contact picker starts only when ExtensionInstallDialog.showIfNeeded returns
			// null; otherwise that dialog is left to handle the click.
			if (null == ExtensionInstallDialog.showIfNeeded(this, ResourceIds.dialog_extension_contacts_address, 1))
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
		} else if (ViewIds.pick_sender == id) {
			if (null == ExtensionInstallDialog.showIfNeeded(this, ResourceIds.dialog_extension_contacts_address, 1))
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 2);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Only the client id is kept in the saved state; it defaults to -1 when absent.
		if (savedInstanceState != null)
			clientId = savedInstanceState.getLong("clientId", -1);
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		final Activity activity = getActivity();
		switch (id) {
			case LOADER_TAGS:
				// Loads every tag's id and title sorted by localized title; column 1, the title,
				// is the string conversion column set in onViewCreated.
				loader = new CursorLoader(
					activity,
					Tags.getContentUri(activity).build(),
					new String[] {
						"_id",
						"title"
					},
					null, null,
					"title collate localized asc");
				break;
		}
		return loader;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.report_edit_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.report_edit_fragment, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that calls made after detaching cannot reach the old handler or listener.
		presetOperations = null;
		argsListener = null;
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		final int parentId = parent.getId();
		// The timespan position picks the switcher child: 11 shows the single date, 12 and 13 show
		// the date range, and other positions hide the switcher.
		if (ViewIds.timespan == parentId) {
			switch (position) {
				case 11:
					timespanSwitcher.setVisibility(View.VISIBLE);
					timespanSwitcher.setDisplayedChild(0);
					break;
				case 12:
				case 13:
					timespanSwitcher.setVisibility(View.VISIBLE);
					timespanSwitcher.setDisplayedChild(1);
					break;
				default:
					timespanSwitcher.setVisibility(View.GONE);
					break;
			}
		} else if (ViewIds.type == parentId) {
			// The type position is used directly as the flipper child index, so the order of the
			// flipper children must follow the report type array.
			typeFlipper.setDisplayedChild(position);
		} else if (ViewIds.tax_mode == parentId) {
			// The tax position indexes the tax name array for the hint, then moves focus to the
			// percent field.
			taxNameText.setHint(getStringArray(ArrayResources.report_tax_names)[position]);
			taxPercentText.requestFocus();
		} else if (ViewIds.timer_task_export == parentId) {
			// These visibility changes decide which item texts buildReportValues saves for the
			// timer type.
			switch (position) {
				case 0:
					taskServiceItemText.setVisibility(View.GONE);
					taskPayrollItemText.setVisibility(View.GONE);
					break;
				case 1:
					taskServiceItemText.setVisibility(View.VISIBLE);
					taskPayrollItemText.setVisibility(View.VISIBLE);
					break;
			}
		} else if (ViewIds.timer_rate_export == parentId) {
			// Position 2 shows only the payroll item and position 3 only the service item,
			// matching which keys buildReportArguments sends.
			switch (position) {
				case 0:
					rateServiceItemText.setVisibility(View.GONE);
					ratePayrollItemText.setVisibility(View.GONE);
					break;
				case 1:
					rateServiceItemText.setVisibility(View.VISIBLE);
					ratePayrollItemText.setVisibility(View.VISIBLE);
					break;
				case 2:
					rateServiceItemText.setVisibility(View.GONE);
					ratePayrollItemText.setVisibility(View.VISIBLE);
					break;
				case 3:
					rateServiceItemText.setVisibility(View.VISIBLE);
					ratePayrollItemText.setVisibility(View.GONE);
					break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Casts are needed because the class implements the raw LoaderCallbacks type.
		swapCursors((Loader<Cursor>)loader, (Cursor)data);
	}

	@SuppressWarnings("incomplete-switch")
	public void swapCursors(Loader<Cursor> loader, Cursor data) {
		// The same tag cursor backs both tag spinners, so both always list the same tags.
		switch (loader.getId()) {
			case LOADER_TAGS:
				((CursorAdapter)filterTagsSpinner.getAdapter()).swapCursor(data);
				((CursorAdapter)billableTagsSpinner.getAdapter()).swapCursor(data);
				break;
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onLoaderReset(Loader loader) {
		// Both adapters drop the cursor when the loader resets, so neither keeps a closed cursor.
		switch (loader.getId()) {
			case LOADER_TAGS:
				((CursorAdapter)filterTagsSpinner.getAdapter()).swapCursor(null);
				((CursorAdapter)billableTagsSpinner.getAdapter()).swapCursor(null);
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// NOP
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		final int itemId = item.getItemId();
		// Only the save item is handled here. A null Bundle means validation already showed a
		// toast, so nothing is forwarded.
		if (ViewIds.save == itemId) {
			if (argsListener != null) {
				Bundle args = buildReportArguments();
				if (args != null)
					argsListener.showReportOptions(args);
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with onCreate, which reads the same key back.
		outState.putLong("clientId", clientId);
	}

	@Override
	public void onStart() {
		super.onStart();
		// initLoader reuses an existing loader with this id, so calling it on each start does not
		// reload needlessly.
		getLoaderManager().initLoader(LOADER_TAGS, null, this);
	}

	/**
	 * A null CSV removes the key, so later reads see it as absent rather than as a stale list.
	 */
	private static void putIds(long[] ids, SharedPreferences.Editor editor, String valueName) {
		final String value = NumberUtils.toCsv(ids);
		if (value != null)
			editor.putString(valueName, value);
		else
			editor.remove(valueName);
	}

	@Override
	public void onStop() {
		// The form is saved on every stop, which is why the values read back in onActivityCreated
		// reflect the last edit.
		final SharedPreferences prefs = getActivity().getSharedPreferences("report", 0);
		final SharedPreferences.Editor edit = prefs.edit();

		final ContentValues values = buildReportValues();
		final Integer timespan = values.getAsInteger("timespan");
		if (timespan != null) {
			edit.putInt("timespan", timespan.intValue());
			// The start and end are stored only for positions 11 to 13, and are converted back
			// from minutes to milliseconds; for other positions the stored bounds are removed.
			switch (timespan) {
				case 11:
				case 12:
				case 13:
					final Long start = values.getAsLong("tstart");
					final Long end = values.getAsLong("tend");
					if (start != null && end != null)
						edit.putLong("timespanStartMillis", start * DateUtils.MINUTE_IN_MILLIS)
							.putLong("timespanEndMillis", end * DateUtils.MINUTE_IN_MILLIS);
					else
						edit.remove("timespanStartMillis")
							.remove("timespanEndMillis");
					break;
				default:
					edit.remove("timespanStartMillis")
						.remove("timespanEndMillis");
					break;
			}
		} else {
			edit.remove("timespan");
		}

		// The tag ids are read from the spinners directly, because buildReportValues does not
		// include them.
		putIds(getFilterTagIds(), edit, "filterTagIds");
		CursorUtils.copyIntegerToPrefs(values, "tag_filter", edit, "tagFilterOp");

		CursorUtils.copyIntegerToPrefs(values, "type", edit, "type");

		CursorUtils.copyIntegerToPrefs(values, "flags", edit, "flags");
		CursorUtils.copyStringToPrefs(values, "me", edit, "me");

		CursorUtils.copyIntegerToPrefs(values, "rows", edit, "rows");
		CursorUtils.copyIntegerToPrefs(values, "aggregate", edit, "aggregate");
		CursorUtils.copyIntegerToPrefs(values, "columns", edit, "columns");

		CursorUtils.copyIntegerToPrefs(values, "tax_mode", edit, "taxMode");
		CursorUtils.copyStringToPrefs(values, "tax_pct", edit, "taxPercent");
		CursorUtils.copyStringToPrefs(values, "tax_name", edit, "taxName");

		CursorUtils.copyStringToPrefs(values, "heading", edit, "heading");
		CursorUtils.copyStringToPrefs(values, "lead", edit, "lead");
		CursorUtils.copyStringToPrefs(values, "recipient", edit, "recipient");
		CursorUtils.copyStringToPrefs(values, "sender", edit, "sender");
		putIds(getBillableTagIds(), edit, "billableTagIds");

		CursorUtils.copyStringToPrefs(values, "task_service", edit, "taskServiceItem");
		CursorUtils.copyStringToPrefs(values, "task_payroll", edit, "taskPayrollItem");
		CursorUtils.copyStringToPrefs(values, "rate_service", edit, "rateServiceItem");
		CursorUtils.copyStringToPrefs(values, "rate_payroll", edit, "ratePayrollItem");

		// commit writes synchronously before the fragment finishes stopping.
		edit.commit();
		super.onStop();
	}

	private final String[] getStringArray(int resId) {
		return getResources().getStringArray(resId);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Activity activity = getActivity();

		clientRow = view.findViewById(ViewIds.client_row);
		clientName = (TextView)view.findViewById(ViewIds.client);
		clientName.setOnClickListener(this);

		timespanRow = view.findViewById(ViewIds.timespan_row);
		timespanSpinner = (Spinner)view.findViewById(ViewIds.timespan);
		timespanSpinner.setOnItemSelectedListener(this);
		timespanSwitcher = (ViewSwitcher)view.findViewById(ViewIds.switcher);
		dateSpinner = (DateSpinner)view.findViewById(ViewIds.date);
		startDateSpinner = (DateSpinner)view.findViewById(ViewIds.start_date);
		startDateSpinner.setOnDateChangedListener(this);
		endDateSpinner = (DateSpinner)view.findViewById(ViewIds.end_date);
		endDateSpinner.setOnDateChangedListener(this);

		// The end date starts one day after the start date, which satisfies the start-before-end
		// rule enforced in onDateChanged.
		endDateSpinner.setTime(getDateMillis(startDateSpinner) + DateUtils.DAY_IN_MILLIS, "UTC");

		filterOpSpinner = (Spinner)view.findViewById(ViewIds.filter_op);
		filterTagsSpinner = (MultiSpinner)view.findViewById(ViewIds.filter_tags);
		filterTagsSpinner.setOnItemChoiceListener(this);

		typeSpinner = (Spinner)view.findViewById(ViewIds.type);
		typeSpinner.setOnItemSelectedListener(this);
		typeSpinner.setAdapter(new IconSpinnerAdapter(
			getActivity(),
			ArrayResources.report_types,
			ArrayResources.drawable_report_icons));
		typeFlipper = (ViewFlipper)view.findViewById(ViewIds.flipper);

		aggregateSpinner = (MultiSpinner)view.findViewById(ViewIds.aggregate);

		columnsSpinner = (MultiSpinner)view.findViewById(ViewIds.columns);
		columnsSpinner.setOnItemChoiceListener(this);

		meText = (EditText)view.findViewById(ViewIds.me);
		rowsSpinner = (MultiSpinner)view.findViewById(ViewIds.rows);
		rowsSpinner.setOnItemChoiceListener(this);
		startEndModeRow = view.findViewById(ViewIds.start_end_mode_row);
		startEndModeSpinner = (Spinner)view.findViewById(ViewIds.start_end_mode);

		taxRow = view.findViewById(ViewIds.tax_row);
		taxModeSpinner = (Spinner)view.findViewById(ViewIds.tax_mode);
		taxModeSpinner.setOnItemSelectedListener(this);
		taxPercentText = (EditText)view.findViewById(ViewIds.tax_percent);
		taxPercentText.setCompoundDrawablesWithIntrinsicBounds(
			new TextDrawable("%", taxPercentText.getTextSize()),
			null, null, null);
		taxNameText = (EditText)view.findViewById(ViewIds.tax_name);

		headingText = (EditText)view.findViewById(ViewIds.heading);
		leadText = (EditText)view.findViewById(ViewIds.lead);
		recipientText = (EditText)view.findViewById(ViewIds.recipient);
		view.findViewById(ViewIds.pick_recipient).setOnClickListener(this);
		senderText = (EditText)view.findViewById(ViewIds.sender);
		view.findViewById(ViewIds.pick_sender).setOnClickListener(this);

		employeeText = (EditText)view.findViewById(ViewIds.employee);
		timerTaskExportSpinner = (Spinner)view.findViewById(ViewIds.timer_task_export);
		timerTaskExportSpinner.setOnItemSelectedListener(this);
		taskServiceItemText = (EditText)view.findViewById(ViewIds.task_service_item);
		taskPayrollItemText = (EditText)view.findViewById(ViewIds.task_payroll_item);
		timerRateExportSpinner = (Spinner)view.findViewById(ViewIds.timer_rate_export);
		timerRateExportSpinner.setOnItemSelectedListener(this);
		rateServiceItemText = (EditText)view.findViewById(ViewIds.rate_service_item);
		ratePayrollItemText = (EditText)view.findViewById(ViewIds.rate_payroll_item);
		billableTagsSpinner = (MultiSpinner)view.findViewById(ViewIds.billable_tags);

		// Maps the title column to the text view of the standard multiple-choice row layout.
		final String[] from = new String[] { "title" };
		final int[] to = new int[] { android.R.id.text1 };

		SimpleCursorAdapter adapter;
		adapter = new SimpleCursorAdapter(activity, android.R.layout.select_dialog_multichoice, null, from, to, 0);
		// Each spinner gets its own adapter, even though swapCursors feeds both the same cursor.
		adapter.setStringConversionColumn(1);
		filterTagsSpinner.setAdapter(adapter);
		adapter = new SimpleCursorAdapter(activity, android.R.layout.select_dialog_multichoice, null, from, to, 0);
		adapter.setStringConversionColumn(1);
		billableTagsSpinner.setAdapter(adapter);
	}

	@Override
	public void onItemChoice(MultiSpinner parent) {
		// Only the filter tags, columns and rows spinners register this listener in onViewCreated.
		final int id = parent.getId();
		if (ViewIds.filter_tags == id) {
			filterOpSpinner.setVisibility(parent.getCheckedCount() == 0 ? View.GONE : View.VISIBLE);
		} else if (ViewIds.columns == id) {
			// Items 0 and 1 (masks 0x1 and 0x2) show the start/end mode row, and item 3 (mask 0x8)
			// shows the me text.
			startEndModeRow.setVisibility(parent.isItemChecked(FIRST_COLUMN_BIT) || parent.isItemChecked(SECOND_COLUMN_BIT) ? View.VISIBLE : View.GONE);
			meText.setVisibility(parent.isItemChecked(ME_COLUMN_BIT) ? View.VISIBLE : View.GONE);
		} else if (ViewIds.rows == id) {
			taxRow.setVisibility(parent.isItemChecked(ROWS_COLUMN_BIT) ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDateChanged(DateSpinner parent, int year, int month, int day) {
		final int id = parent.getId();
		if (ViewIds.start_date == id) {
			// This keeps the start strictly before the end. Moving the start onto or past the end
			// pushes the end to the day after the newly chosen date, and moving the end onto or
			// before the start pulls the start to the day before.
			if (getDateMillis(startDateSpinner) >= getDateMillis(endDateSpinner))
				endDateSpinner.setDate(year, month, day + 1);
		} else if (ViewIds.end_date == id) {
			if (getDateMillis(startDateSpinner) >= getDateMillis(endDateSpinner))
				startDateSpinner.setDate(year, month, day - 1);
		}
	}

	@Override
	public void onItemPicked(long id, String title) {
		// Called when a client is chosen; buildReportArguments uses this id when the client row is
		// visible.
		clientId = id;
		clientName.setText(title);
	}
}
