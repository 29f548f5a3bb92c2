/*
 * Filters directory listings by a bit mask of flags and an optional list of extensions, which are
 * matched case-insensitively through FileUtils.hasExtension. Hidden entries are never accepted.
 */
package com.gartera.android.util;

import java.io.File;
import java.io.FileFilter;

public class FileTypeFilter implements FileFilter {
	private final int flags;
	private final String[] extensions;

	public FileTypeFilter(int flags, String... extensions) {
		this.flags = flags;
		this.extensions = extensions;
	}

	// Flag 1 accepts files, 2 accepts folders, 4 and 8 reject all entries or all files
	@Override
	public boolean accept(File file) {
		if (0 != (flags & 4) || file.isHidden())
			return false;
		if (file.isDirectory())
			return 0 != (flags & 2);
		// Empty files are rejected even when flag 1 is set.
		if (0 == (flags & 1) || 0 != (flags & 8) || 0 == file.length())
			return false;
		// A null extension list accepts every remaining file, while an empty array rejects them
		// all because the loop never matches.
		if (null != extensions) {
			for (int i = extensions.length; --i >= 0;)
				if (FileUtils.hasExtension(file, extensions[i]))
					return true;
			return false;
		}
		return true;
	}
}
