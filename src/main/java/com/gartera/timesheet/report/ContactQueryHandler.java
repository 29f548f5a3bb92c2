/*
 * Runs the content queries behind the report editor in the background and passes each result to
 * the owning fragment, choosing what to do by the token. A picked contact follows a chain: token 1
 * reads its name and id, token 2 picks one postal address, and token 3, only when organization
 * names are preferred, swaps in the company name before the text box is refreshed. The
 * ContactField travels through the chain as the cookie. Token 4 loads saved report settings, and
 * tokens 5 and 6 load tag ids. Finished batches with token 7 or 8 report a saved preset.
 */
package com.gartera.timesheet.report;

import android.annotation.SuppressLint;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.gartera.android.app.AsyncContentWorker;
import com.gartera.android.util.CursorUtils;
import com.gartera.android.util.UriUtils;
import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;

import java.util.Arrays;

@SuppressLint("HandlerLeak")
final class ContactQueryHandler extends AsyncContentWorker {
	/**
	 * Fragment that receives every result and supplies the Activity used for resources and URIs.
	 */
	final ReportEditFragment owner;

	public ContactQueryHandler(ReportEditFragment owner, ContentResolver cr) {
		super(cr);
		this.owner = owner;
	}

	/**
	 * Picks a billing-labelled address first, then a work (organization) or
	 * home address; otherwise the first non-empty address.
	 */
	@SuppressLint("DefaultLocale")
	private String selectBestAddress(Cursor cursor, String[] billingKeywords,
			boolean useOrganization) {
		// Carries the best address found so far between rows; after the first non-empty row it is
		// never null, so that row becomes the fallback.
		String bestAddress = null;
		if (cursor.moveToFirst()) {
			int typeIndex = cursor.getColumnIndexOrThrow("data2"),
				labelIndex = cursor.getColumnIndexOrThrow("data3"),
				addressIndex = cursor.getColumnIndexOrThrow("data1");
			// match ranks the current choice: -1 fallback only, 0 home, 1 work, 2 billing label. A
			// row replaces the choice only when it ranks higher, so the first row of each rank
			// wins. Example: rows other "A", home "B", work "C" with useOrganization false give
			// "A", then "B" (rank 0), and "C" is ignored, so "B" is returned.
			for (int match = -1;;) {
				String address = cursor.getString(addressIndex);
				if (!TextUtils.isEmpty(address)) {
					switch (cursor.getInt(typeIndex)) {
					case 0: {
						// custom label
						String label = cursor.getString(labelIndex);
						// binarySearch needs billingKeywords to be sorted and lower-case, because
						// the label is lower-cased before the lookup.
						if (label != null
								&& Arrays.binarySearch(billingKeywords,
										label.toLowerCase()) >= 0
								&& match < 2) {
							bestAddress = address;
							match = 2;
						}
						break;
					}
					case 1:
						// home
						if (!useOrganization && match < 0) {
							bestAddress = address;
							match = 0;
						}
						break;
					case 2:
						// work
						if (useOrganization && match < 1) {
							bestAddress = address;
							match = 1;
						}
						break;
					default:
						break;
					}
					// When nothing has been chosen yet, address keeps this row's text, and it is
					// carried forward as the fallback below.
					if (bestAddress != null)
						address = bestAddress;
				} else {
					// Empty rows never change the result; they only pass the current best along.
					address = bestAddress;
				}
				if (!cursor.moveToNext())
					return address;
				bestAddress = address;
			}
		}
		return null;
	}

	/**
	 * The contact id is written into the selection as a number, and the mime type is passed as a
	 * bound argument.
	 */
	private void queryContactData(int token, Object cookie,
			String[] projection, long contactId, String mimeType) {
		startQuery(token, cookie, UriUtils.withAuthorityResource(owner.getActivity(),
				ContactsContract.Data.CONTENT_URI, ResourceIds.authority_contacts).build(),
				projection, "contact_id = " + contactId + " and mimetype = ?",
				new String[] { mimeType }, null);
	}

	private void queryPostalAddresses(Object cookie, long contactId) {
		// Asks for type, custom label and formatted address, the three columns that
		// selectBestAddress reads.
		queryContactData(2, cookie, new String[] {
				"data2", "data3", "data1" },
				contactId,
				"vnd.android.cursor.item/postal-address_v2");
	}

	private void queryOrganization(Object cookie, long contactId) {
		queryContactData(3, cookie, new String[] { "data1" },
				contactId, "vnd.android.cursor.item/organization");
	}

	/**
	 * Only the _id column is fetched; the result goes to whichever case of onQueryComplete matches
	 * the caller's token.
	 */
	public void queryContactById(int token, Uri queryUri) {
		startQuery(token, null, queryUri, new String[] { "_id" }, null,
				null, null);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		try {
			// If the Activity has gone, the result is dropped, but the finally block still closes
			// the cursor.
			if (owner.getActivity() == null || owner.getActivity().isFinishing())
				return;
			switch (token) {
			case 1:
				// picked contact
				if (cursor.moveToFirst()) {
					ContactField field = (ContactField) cookie;
					field.displayName = cursor.getString(cursor
							.getColumnIndexOrThrow("display_name"));
					field.contactId = cursor.getLong(cursor
							.getColumnIndexOrThrow("_id"));
					// The field is passed on as the cookie so that the address result can fill in
					// the same text box.
					queryPostalAddresses(field, field.contactId);
				}
				break;
			case 2:
				// postal addresses of the picked contact
				ContactField field = (ContactField) cookie;
				Context context = owner.getActivity();
				String[] billingKeywords = context.getResources()
						.getStringArray(ArrayResources.contact_billing_addresses);
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				boolean useOrganization = Preferences.isUseContactOrganization(prefs);
				field.addresses = selectBestAddress(cursor, billingKeywords,
						useOrganization);
				// With organizations preferred, the text is refreshed only after token 3 has
				// replaced the display name, so a single refresh shows the final name.
				if (useOrganization)
					queryOrganization(field, field.contactId);
				else
					field.updateText();
				break;
			case 3:
				// query company name
				field = (ContactField) cookie;
				if (cursor.moveToFirst()) {
					String displayName = cursor.getString(cursor
							.getColumnIndexOrThrow("data1"));
					// If there is no organization row or the name is null, the contact's display
					// name is kept; updateText runs in either case.
					if (displayName != null) {
						field.displayName = displayName;
					}
				}
				field.updateText();
				break;
			case 4:
				// Query Report Options
				if (cursor.moveToFirst()) {
					// Copies the stored report settings column by column with matching types;
					// tax_pct is read as a string, not as a number.
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorIntToContentValues(cursor,
							"type", values);
					DatabaseUtils.cursorIntToContentValues(cursor,
							"timespan", values);
					DatabaseUtils.cursorLongToContentValues(cursor,
							"tstart", values);
					DatabaseUtils.cursorLongToContentValues(cursor,
							"tend", values);
					DatabaseUtils.cursorIntToContentValues(cursor,
							"tag_filter", values);
					DatabaseUtils.cursorIntToContentValues(cursor,
							"flags", values);
					DatabaseUtils.cursorIntToContentValues(cursor,
							"aggregate", values);
					DatabaseUtils.cursorIntToContentValues(cursor,
							"columns", values);
					DatabaseUtils.cursorStringToContentValues(cursor,
							"me", values);
					DatabaseUtils.cursorIntToContentValues(cursor,
							"rows", values);
					DatabaseUtils.cursorIntToContentValues(cursor,
							"tax_mode", values);
					DatabaseUtils.cursorStringToContentValues(cursor,
							"tax_pct", values);
					DatabaseUtils.cursorStringToContentValues(cursor,
							"tax_name", values);
					DatabaseUtils.cursorStringToContentValues(cursor,
							"heading", values);
					DatabaseUtils.cursorStringToContentValues(cursor,
							"lead", values);
					DatabaseUtils.cursorStringToContentValues(cursor,
							"recipient", values);
					DatabaseUtils.cursorStringToContentValues(cursor,
							"sender", values);
					DatabaseUtils.cursorStringToContentValues(cursor,
							"task_service", values);
					DatabaseUtils.cursorStringToContentValues(cursor,
							"task_payroll", values);
					DatabaseUtils.cursorStringToContentValues(cursor,
							"rate_service", values);
					DatabaseUtils.cursorStringToContentValues(cursor,
							"rate_payroll", values);
					owner.applyValues(values);
				}
				break;
			case 5:
				// tag ids of the filter
				owner.updateFilterVisibility(CursorUtils.getLongs(cursor,
						"_id"));
				break;
			case 6:
				// tag ids of the billable tags
				owner.setBillableTagIds(CursorUtils.getLongs(cursor, "_id"));
				break;
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void onBatchComplete(int token, Object cookie,
			ContentProviderResult[] results) {
		switch (token) {
		// Token 7 takes the preset URI from the first operation's result, while token 8 gets it
		// from the cookie that was passed in.
		case 7:
			// Saving report settings
			owner.onPresetSaved(results[0].uri);
			break;
		case 8:
			owner.onPresetSaved((Uri) cookie);
			break;
		}
	}

	public void queryReportSettings(Uri queryUri) {
		// A null projection returns all columns, and case 4 reads them by name.
		startQuery(4, null, queryUri, null, null, null, null);
	}

	/**
	 * The cookie must be a ContactField, because case 1 casts it to one; the authority is replaced
	 * by the contacts authority taken from resources.
	 */
	public void queryContactByUri(Object cookie, Uri queryUri) {
		startQuery(
				1,
				cookie,
				UriUtils.withAuthorityResource(owner.getActivity(), queryUri,
						ResourceIds.authority_contacts).build(), new String[] {
						"_id", "display_name" }, null, null, null);
	}
}
