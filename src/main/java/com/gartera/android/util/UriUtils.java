package com.gartera.android.util;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public final class UriUtils {

	// The numeric path segment at index; a negative index counts from the end.
	public static long parsePathId(Uri uri, int index) {
		final List<String> segments = uri.getPathSegments();
		// Index -1 is the last segment; an index out of range or a non-numeric segment throws.
		return Long.parseLong(segments.get(index < 0 ? segments.size() + index : index));
	}

	public static Uri withAppendedId(Uri uri, long id) {
		// Encoded path: the digits and a leading minus need no escaping.
		return uri.buildUpon().appendEncodedPath(Long.toString(id)).build();
	}

	// The uri under the authority named by a string resource (e.g. of the extension app).
	public static Uri.Builder withAuthorityResource(Context context, Uri uri, int authorityResId) {
		return uri.buildUpon().authority(context.getString(authorityResId));
	}

	public static boolean isLastSegmentNumeric(Uri uri) {
		final String segment = uri.getLastPathSegment();
		// A null or empty last segment is not numeric.
		if (null == segment || 0 == segment.length())
			return false;
		for (int i = segment.length(); --i >= 0;) {
			if (!Character.isDigit(segment.charAt(i)))
				return false;
		}
		return true;
	}

	// Keeps the first count path segments; a negative count drops as many from the end.
	public static Uri truncatePath(Uri uri, int count) {
		final List<String> segments = uri.getPathSegments();
		// Only the path is cleared; scheme, authority, query and fragment stay.
		final Uri.Builder builder = uri.buildUpon().path(null);
		// E.g. /a/b/c with -1 or with 2 gives /a/b.
		final int n = count < 0 ? segments.size() + count : count;
		for (int i = 0; i < n; ++i)
			builder.appendPath(segments.get(i));
		return builder.build();
	}
}
