/*
 * Static Android file helpers. They locate external storage, look up a character encoding for a
 * locale and a content type for a file name from bundled properties resources, change permissions
 * by running chmod, test ancestry and extensions, pick unused temp file names, copy streams,
 * expand date placeholders, and gather display name, size and MIME type for a file or content uri.
 * The encoding and content-type tables are loaded on first use and then cached in static fields.
 * getContentMetadata falls back on the content-type map when no better type is found.
 */
package com.gartera.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.FileNameMap;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
	/**
	 * Filled by the first getEncodingFor call; keys take the forms language_COUNTRY, language or
	 * default.
	 */
	private static Properties encodings;
	/**
	 * Filled by the first getContentTypeMap call and keyed by lower-case extension.
	 */
	private static ContentTypeMap contentTypes;
	/**
	 * Matches {today} or {now}; group 1 holds the word that expandDatePlaceholders switches on.
	 */
	private static Pattern placeholderPattern = Pattern.compile("\\{(today|now)\\}");
	public static Comparator fileComparator = new FileComparator();

	/**
	 * Returns the external storage root when it is mounted. A read-only mount counts only when
	 * writable is false; in every other state the result is null.
	 */
	public static File getExternalStorageDir(boolean writable) {
		File dir = null;
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			dir = Environment.getExternalStorageDirectory();
		} else if (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			dir = Environment.getExternalStorageDirectory();
		}
		return dir;
	}

	/**
	 * Null whenever getExternalStorageDir finds no usable storage.
	 */
	public static String getExternalStoragePath(boolean writable) {
		File dir = getExternalStorageDir(writable);
		return dir != null ? dir.getPath() : null;
	}

	/**
	 * Falls back from language_COUNTRY (e.g. de_AT) to the language alone (de), then to the
	 * table's default entry, and last to the file.encoding system property.
	 */
	public static String getEncodingFor(Locale locale) {
		if (null == encodings) {
			try {
				final InputStream resource = FileUtils.class.getResourceAsStream("/com/gartera/android/util/encodings.properties");
				try {
					encodings = new Properties();
					encodings.load(resource);
				} finally {
					resource.close();
				}
			} catch (IOException e) {
				// Read errors are rethrown unchecked, so callers never handle IOException.
				throw new RuntimeException(e);
			}
		}
		String encoding = null;
		// Locales without a country skip the combined key.
		if (0 != locale.getCountry().length())
			encoding = encodings.getProperty(locale.getLanguage() + '_' + locale.getCountry());
		if (null == encoding)
			encoding = encodings.getProperty(locale.getLanguage());
		if (null == encoding)
			encoding = encodings.getProperty("default");
		if (null == encoding)
			encoding = System.getProperty("file.encoding");
		return encoding;
	}

	/**
	 * Returns the shared map, loading it on the first call; lookups go through
	 * ContentTypeMap.getContentTypeFor.
	 */
	public static FileNameMap getContentTypeMap() {
		if (null == contentTypes) {
			try {
				final InputStream resource = FileUtils.class.getResourceAsStream("/com/gartera/android/util/content_types.properties");
				try {
					contentTypes = new ContentTypeMap();
					contentTypes.load(resource);
				} finally {
					resource.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return contentTypes;
	}

	/**
	 * Mode 0 gives read-write to the owner only. Mode 1 adds read for group and others, mode 2
	 * adds write for them, and mode 3 gives read-write to all. Any other mode throws
	 * IllegalArgumentException.
	 */
	public static boolean chmod(File file, int mode) {
		final String mod;
		switch (mode) {
		case 0:
			mod = "600";
			break;
		case 1:
			mod = "644";
			break;
		case 2:
			mod = "622";
			break;
		case 3:
			mod = "666";
			break;
		default:
			throw new IllegalArgumentException("mode");
		}
		try {
			final String cmd[] = {
				"chmod",
				mod,
				file.getAbsolutePath()
			};
			// Runs the chmod command and blocks until it exits; only exit status 0 counts as
			// success. A start failure or an interruption is logged and returns false.
			return 0 == Runtime.getRuntime().exec(cmd).waitFor();
		} catch (InterruptedException e) {
			Log.w("FileUtils", "chmod failed", e);
			return false;
		} catch (IOException e) {
			Log.w("FileUtils", "chmod failed", e);
			return false;
		}
	}

	/**
	 * Walks up from the canonical form of descendant and compares each step with ancestor as
	 * given, by path. A directory therefore counts as its own ancestor. A non-directory ancestor,
	 * or an I/O error, gives false.
	 */
	public static boolean isAncestor(File ancestor, File descendant) {
		try {
			if (ancestor.isDirectory()) {
				File current = descendant.getCanonicalFile();
				do {
					if (ancestor.equals(current))
						return true;
				} while (null != (current = current.getParentFile()));
			}
		} catch (IOException ignore) {
		}
		return false;
	}

	public static boolean hasExtension(File file, String extension) {
		return endsWithExtension(file.getName(), extension);
	}

	/**
	 * Case-insensitive test that the text after the last dot equals extension exactly. For example
	 * "photo.JPG" with "jpg" has its dot at 5 and length 9 = 5+1+3, so the result is true. ".jpg"
	 * alone is false because the dot index must exceed 0.
	 */
	public static boolean endsWithExtension(String filename, String extension) {
		if (null != filename) {
			final int i = filename.lastIndexOf('.');
			if (0 < i && filename.length() == i + 1 + extension.length() && filename.regionMatches(true, i + 1, extension, 0, extension.length()))
				return true;
		}
		return false;
	}

	/**
	 * Returns the text after the last dot, lower-cased with US rules. There is no result (null)
	 * when there is no dot or the only dot is first, and "name." gives an empty string.
	 */
	public static String getFileExtension(String filename) {
		if (null != filename) {
			final int i = filename.lastIndexOf('.');
			if (0 < i)
				return filename.substring(i + 1, filename.length()).toLowerCase(Locale.US);
		}
		return null;
	}

	/**
	 * Rejects prefixes shorter than three characters and defaults the suffix to .tmp, then picks
	 * an unused name in the app cache directory.
	 */
	public static File createCacheTempFile(Context context, String prefix, String suffix) {
		if (prefix.length() < 3)
			throw new IllegalArgumentException("prefix");
		if (null == suffix)
			suffix = ".tmp";
		final File dir = context.getCacheDir();
		return createTempFile(dir, prefix, suffix);
	}

	@SuppressLint("TrulyRandom")
	public static File createTempFile(File directory, String prefix, String suffix) {
		if (null == prefix)
			prefix = "";
		if (null == suffix)
			suffix = "";
		final SecureRandom random = new SecureRandom();
		byte[] tmp = new byte[8];
		File file;
		do {
			random.nextBytes(tmp);
			file = new File(directory, prefix + NumberUtils.toHex(tmp) + suffix);
		} while (file.exists());
		return file;
	}

	/**
	 * Closes the output before the input and returns the number of bytes copied.
	 */
	public static long copyUriToFile(Context context, Uri uri, File outputFile) throws IOException {
		final ContentResolver resolver = context.getContentResolver();
		final InputStream is = resolver.openInputStream(uri);
		try {
			final OutputStream os = new FileOutputStream(outputFile);
			try {
				return copyStream(is, os);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Closes only the file's input stream; os stays open for the caller.
	 */
	public static long copyFileToStream(File file, OutputStream os) throws IOException {
		final InputStream is = new FileInputStream(file);
		try {
			return copyStream(is, os);
		} finally {
			is.close();
		}
	}

	/**
	 * Closes the file stream but leaves is open.
	 */
	public static long copyStreamToFile(InputStream is, File file) throws IOException {
		final FileOutputStream os = new FileOutputStream(file);
		try {
			return copyStream(is, os);
		} finally {
			os.close();
		}
	}

	/**
	 * Copies in 4 KB chunks until end of stream, flushing once at the end, and returns the byte
	 * total. Neither stream is closed.
	 */
	public static long copyStream(InputStream is, OutputStream os) throws IOException {
		long total = 0;
		final byte buffer[] = new byte[4096];
		for (;;) {
			final int length = is.read(buffer);
			if (-1 == length)
				break;
			os.write(buffer, 0, length);
			total += length;
		}
		os.flush();
		return total;
	}

	/**
	 * Character counterpart of copyStream with a 1024-char buffer; it flushes the writer but
	 * closes nothing.
	 */
	public static long copyText(Reader reader, Writer writer) throws IOException {
		long total = 0;
		final char buffer[] = new char[1024];
		for (;;) {
			final int length = reader.read(buffer);
			if (-1 == length)
				break;
			writer.write(buffer, 0, length);
			total += length;
		}
		writer.flush();
		return total;
	}

	/**
	 * Replaces {today} with year, month and day digits and {now} with those plus hour and minute,
	 * in the default time zone. All values come from one clock reading, so several placeholders
	 * agree.
	 */
	public static String expandDatePlaceholders(String str) {
		if (null == str)
			return null;
		final StringBuffer sb = new StringBuffer();
		final Matcher m = placeholderPattern.matcher(str);
		if (m.find()) {
			final long now = System.currentTimeMillis();
			do {
				final String key = m.group(1);
				final String value;
				if ("today".equals(key)) {
					value = String.format(Locale.getDefault(), "%1$tY%1$tm%1$td", now);
				} else if ("now".equals(key)) {
					value = String.format(Locale.getDefault(), "%1$tY%1$tm%1$td%1$tH%1$tM", now);
				} else {
					value = "{" + key + "}";
				}
				// The values hold only digits, so appendReplacement has no $ or backslash to
				// misread.
				m.appendReplacement(sb, value);
			} while (m.find());
		}
		// Without any match this copies the whole input unchanged.
		return m.appendTail(sb).toString();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	public static ContentValues getContentMetadata(Context context, Uri contentUri) {
		if ("file".equals(contentUri.getScheme())) {
			final File file = new File(contentUri.getPath());
			// A file: uri that is not an existing regular file falls through to the path-segment
			// fallback.
			if (file.isFile()) {
				final String filename = file.getName();
				final ContentValues result = new ContentValues();
				result.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
				result.put(MediaStore.MediaColumns.SIZE, file.length());
				final String contentType = getContentTypeMap().getContentTypeFor(filename);
				if (null != contentType)
					result.put(MediaStore.MediaColumns.MIME_TYPE, contentType);
				return result;
			}
		}
		if ("content".equals(contentUri.getScheme())) {
			final ContentResolver resolver = context.getContentResolver();
			final Cursor cursor = resolver.query(contentUri, null, null, null, null);
			try {
				// Only a single matching row is used; otherwise fall back to the uri itself
				if (cursor.moveToNext()) {
					final ContentValues result = new ContentValues();
					// Providers may leave columns out, hence the -1 checks on every index.
					final int COLUMN_DATA = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (-1 != COLUMN_DATA && !cursor.isNull(COLUMN_DATA))
						result.put(MediaStore.MediaColumns.DATA, cursor.getString(COLUMN_DATA));
					final int COLUMN_DISPLAY_NAME = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
					if (-1 != COLUMN_DISPLAY_NAME && !cursor.isNull(COLUMN_DISPLAY_NAME))
						result.put(MediaStore.MediaColumns.DISPLAY_NAME, cursor.getString(COLUMN_DISPLAY_NAME));
					else
						result.put(MediaStore.MediaColumns.DISPLAY_NAME, contentUri.getLastPathSegment());
					final int COLUMN_SIZE = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
					if (-1 != COLUMN_SIZE && !cursor.isNull(COLUMN_SIZE))
						result.put(MediaStore.MediaColumns.SIZE, cursor.getInt(COLUMN_SIZE));
					String contentType = null;
					// The resolver's stream type wins only when exactly one is offered; several
					// candidates are ignored.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						final String[] streamTypes = resolver.getStreamTypes(contentUri, "*/*");
						if (null != streamTypes && streamTypes.length == 1)
							contentType = streamTypes[0];
					}
					if (null == contentType) {
						final int COLUMN_MIME_TYPE = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
						if (-1 != COLUMN_MIME_TYPE)
							contentType = cursor.getString(COLUMN_MIME_TYPE);
					}
					// The next try is the extension of the path stored in the data column.
					if (null == contentType) {
						final String filePath = result.getAsString(MediaStore.MediaColumns.DATA);
						if (null != filePath) {
							final String filename = Uri.parse(filePath).getLastPathSegment();
							contentType = getContentTypeMap().getContentTypeFor(filename);
						}
					}
					// The last try is the display-name column's extension; a null name just yields
					// a null type.
					if (null == contentType && -1 != COLUMN_DISPLAY_NAME) {
						final String filename = cursor.getString(COLUMN_DISPLAY_NAME);
						contentType = getContentTypeMap().getContentTypeFor(filename);
					}
					if (null != contentType)
						result.put(MediaStore.MediaColumns.MIME_TYPE, contentType);
					if (!cursor.moveToNext())
						return result;
				}
			} finally {
				cursor.close();
			}
		}
		// Fallback that uses the last path segment as the name and takes the type from its
		// extension; no size is given.
		final String filename = contentUri.getLastPathSegment();
		if (null != filename) {
			final ContentValues result = new ContentValues();
			result.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
			final String contentType = getContentTypeMap().getContentTypeFor(filename);
			if (null != contentType)
				result.put(MediaStore.MediaColumns.MIME_TYPE, contentType);
			return result;
		}
		return null;
	}
}
