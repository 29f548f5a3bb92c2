/*
 * Orders files with directories ahead of other files, then by name using the default locale's
 * collator. The untyped compare casts both arguments to File.
 */
package com.gartera.android.util;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;

class FileComparator implements Comparator {
	private final Collator collator;

	FileComparator() {
		collator = Collator.getInstance();
	}

	public int compareFiles(File lhs, File rhs) {
		// The identity check answers for the same object before any file-system query.
		if (lhs == rhs)
			return 0;
		final boolean lhsDirectory = lhs.isDirectory();
		if (lhsDirectory != rhs.isDirectory())
			return lhsDirectory ? -1 : +1;
		return collator.compare(lhs.getName(), rhs.getName());
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareFiles((File)lhs, (File)rhs);
	}
}
