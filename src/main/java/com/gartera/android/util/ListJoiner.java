package com.gartera.android.util;

import android.content.Context;

import com.gartera.timesheet.ResourceIds;

// Joins the first few items of a list for a message: "a, b, c and 2 more".
public class ListJoiner {
	private final Context context;
	private final int max;
	private final StringBuilder builder = new StringBuilder();
	private int count;

	public ListJoiner(Context context, int max) {
		this.context = context;
		this.max = max;
	}

	public ListJoiner append(CharSequence item) {
		// A comma goes only between items.
		if (count > 0)
			builder.append(", ");
		builder.append(item);
		++count;
		return this;
	}

	public boolean isFull() {
		// append never refuses; callers stop once this is true.
		return count >= max;
	}

	// Ends the list, naming how many of total items were left out.
	public CharSequence appendMore(int total) {
		final int more = total - count;
		// E.g. 3 items appended of 5 gives the list and "2 more"; a total at or below the count
		// gives the plain list.
		if (more <= 0)
			return builder.toString();
		if (1 == more)
			return context.getString(ResourceIds.format_more_one, builder);
		return context.getString(ResourceIds.format_more_count, builder, more);
	}
}
