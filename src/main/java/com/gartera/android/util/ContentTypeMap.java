/*
 * Maps a file name to a content type by looking up its lower-cased extension in the loaded
 * properties; a name without a usable extension gives null.
 */
package com.gartera.android.util;

import java.net.FileNameMap;
import java.util.Properties;

final class ContentTypeMap extends Properties implements FileNameMap {
	@Override
	public String getContentTypeFor(String fileName) {
		final String extension = FileUtils.getFileExtension(fileName);
		return null != extension ? getProperty(extension) : null;
	}
}
