/*
 * Maps a MIME type to a file icon resource by checking exact types first, then suffixes and
 * prefixes, so more specific rules win; e.g. "application/pdf" gets the PDF icon and "text/xml"
 * gets the XML icon before the generic text rule.
 */
package com.gartera.timesheet;

import com.gartera.timesheet.resources.DrawableIds;

public class MimeIcons {

	public static final int getCollectionIcon() {
		return DrawableIds.ic_collections_collection;
	}

	public static final int getIconForMimeType (final String type) {
		if (type != null) {
			if ("application/pdf".equals(type))
				return DrawableIds.ic_file_pdf;
			if ("application/vnd.google-earth.kml+xml".equals(type) || "application/vnd.google-earth.kmz".equals(type))
				return DrawableIds.ic_file_map;
			if ("application/vnd.ms-excel".equals(type)
					|| "application/vnd.shana.informed.interchange".equals(type)
					|| "text/csv".equals(type)
					|| "text/iif".equals(type))
				return DrawableIds.ic_file_xls;
			if ("text/html".equals(type) || type.endsWith("/xml") || type.endsWith("+xml"))
				return DrawableIds.ic_file_xml;
			if (type.startsWith("text/"))
				return DrawableIds.ic_file_text;
			if (type.startsWith("image/"))
				return DrawableIds.ic_file_picture;
		}
		// Null or unmatched types fall back to the unknown-file icon.
		return DrawableIds.ic_file_unknown;
	}

}
