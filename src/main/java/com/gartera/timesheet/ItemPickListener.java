/*
 * Receives a picked item's id and name; ChoiceDialogFragment sends -1 and null for the all choice.
 */
package com.gartera.timesheet;

public interface ItemPickListener {
	public void onItemPicked(long id, String name);
}
