/*
 * Receives the picked tag ids; null signals the picker's "None" button.
 */
package com.gartera.timesheet;

public interface TagsChosenListener {
	void onTagsChosen (long[] tagIds);
}
