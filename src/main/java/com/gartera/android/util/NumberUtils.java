/*
 * Small numeric and string helpers: clamping, adjusting color saturation and brightness, integer
 * division with chosen rounding, hex and comma-separated formatting, and parsing comma-separated
 * longs.
 */
package com.gartera.android.util;

import android.graphics.Color;

import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;

public final class NumberUtils {
	private static final char hexDigits[] = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};
	private static final long[] emptyLongs = new long[0];

	public static float clamp(float value, float min, float max) {
		if (value < min)
			return min;
		if (value > max)
			return max;
		return value;
	}

	/**
	 * Multiplies saturation and divides the value component by factor while keeping alpha. hsv is
	 * a scratch array that callers may pass in to avoid an allocation.
	 */
	public static int scaleColor(int color, float factor, float[] hsv) {
		if (null == hsv)
			hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[1] *= factor;
		hsv[2] /= factor;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/**
	 * The loop runs from the end, so this returns the highest index whose string occurs in str; a
	 * null str or no match gives -1.
	 */
	public static int indexOfAny(String str, String... searchStrs) {
		if (null != str) {
			for (int i = searchStrs.length; --i >= 0;)
				if (str.indexOf(searchStrs[i]) != -1)
					return i;
		}
		return -1;
	}

	/**
	 * For negative x this computes ~(~x / y), which is floor division when y is positive. For
	 * example x=-7, y=2: ~x=6, 6/2=3, ~3=-4.
	 */
	public static long divideTowardZero(long x, long y) {
		return x < 0 ? ~(~x / y) : x / y;
	}

	/**
	 * Positive x rounds up, so x=7, y=2 gives 1+6/2=4. Otherwise truncation is used, which is the
	 * ceiling for positive y: -7/2 gives -3.
	 */
	public static long divideCeil(long x, long y) {
		return x > 0 ? 1 + (x - 1) / y : x / y;
	}

	/**
	 * Rounds to nearest with halves away from zero. For x=7, y=2: q=3, r=1, ar=1, shr=1, and
	 * ((7^2)>>63|1)=1 is added to give 4. For x=-7: q=-3, ar=1, shr=1, and the differing signs add
	 * -1 to give -4.
	 */
	public static long divideRound(long x, long y) {
		final long q = x / y;
		final long r = x - q * y;
		if (0 != r) {
			final long ar = Math.abs(r), shr = Math.abs(y - ar);
			if (ar >= shr)
				return q + ((x ^ y) >> 63 | 1);
		}
		return q;
	}

	/**
	 * Writes two lower-case hex digits per byte, high nibble first, filling from the end; {0x0A,
	 * 0xFF} gives "0aff".
	 */
	public static String toHex(byte[] tmp) {
		if (null == tmp)
			return null;
		int i = tmp.length;
		final char[] str = new char[i << 1];
		int j = str.length;
		while (--i >= 0) {
			final int b = tmp[i] & 0xFF;
			str[--j] = hexDigits[b & 0xF];
			str[--j] = hexDigits[b >> 4];
		}
		return new String(str);
	}

	// Values are written last to first
	public static String toCsv(long[] value) {
		if (null == value || 0 == value.length)
			return null;
		final StringBuilder sb = new StringBuilder();
		final int count = value.length;
		String separator = "";
		for (int i = count; --i >= 0;) {
			sb.append(separator);
			sb.append(value[i]);
			separator = ",";
		}
		return sb.toString();
	}

	/**
	 * Clears the lowest set bit and checks for nothing left, so 0 also gives true.
	 */
	public static final boolean isPowerOfTwo(int value) {
		return (value & (value - 1)) == 0;
	}

	/**
	 * Parses decimal longs separated by a comma and optional spaces, stopping at the first token
	 * that is not a long. The 16-slot array doubles when full and is trimmed to the count at the
	 * end. Null or empty input returns a shared zero-length array.
	 */
	public static long[] parseLongs(String str) {
		if (null == str || 0 == str.length())
			return emptyLongs;
		long[] longs = new long[16];
		final Scanner scanner = new Scanner(str).useLocale(Locale.US).useDelimiter(",\\s*").useRadix(10);
		int count = 0;
		while (scanner.hasNextLong()) {
			if (count == longs.length)
				longs = Arrays.copyOf(longs, count << 1);
			longs[count++] = scanner.nextLong();
		}
		if (count != longs.length)
			longs = Arrays.copyOf(longs, count);
		return longs;
	}
}
