/*
 * Orders ResolveItems by label, using the default locale's Collator, then by description when the
 * labels compare equal.
 */
package com.gartera.android.app;

import java.text.Collator;
import java.util.Comparator;

final class ResolveItemComparator implements Comparator {
	private final Collator collator = Collator.getInstance();

	private int compareLabels (CharSequence a, CharSequence b) {
		// A null value sorts before any non-null one, so null against "Mail" gives -1, and two
		// nulls give 0.
		return a == null
				? (b == null
						? 0
						: -1)
				: (b == null
						? 1
						: collator.compare(a.toString(), b.toString()));
	}

	public int compareItems (ResolveItem a, ResolveItem b) {
		int ret = compareLabels(a.label, b.label);
		return ret == 0
				? compareLabels(a.description, b.description)
				: ret;
	}

	@Override
	public int compare (Object a, Object b) {
		return compareItems((ResolveItem)a, (ResolveItem)b);
	}
}
