/*
 * Stand-in for the phone's contacts (android.provider.ContactsContract) as the companion extension
 * app opens them to the app at the string authority_contacts: contacts (display_name) and their
 * data rows (mimetype; data1, data2 type, data3 label), such as postal addresses and organisations.
 * See TableProvider.
 */
package com.gartera.timesheet.extension;

public class ContactsProvider extends TableProvider {
	@Override
	protected String[] schema () {
		return new String[] {
			"create table contacts (_id integer primary key, display_name text)",
			"create table data (_id integer primary key, contact_id integer references contacts(_id), mimetype text, data1 text, data2 integer, data3 text)" };
	}
}
