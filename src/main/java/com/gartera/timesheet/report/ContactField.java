/*
 * Holds one text box together with the contact picked for it (name, chosen address and id), and
 * shows the name and address on separate lines, or whichever one is set.
 */
package com.gartera.timesheet.report;

import android.widget.EditText;

final class ContactField {
	public final EditText editText;
	public String displayName;
	public String addresses;
	public long contactId;

	final ReportEditFragment owner;

	public ContactField(ReportEditFragment owner, EditText editText) {
		this.owner = owner;
		this.editText = editText;
	}

	public void updateText() {
		editText.setText(displayName == null ? addresses
				: addresses == null ? displayName : displayName + '\n'
						+ addresses);
	}
}
