package com.gartera.android.widget;

import android.graphics.Paint;

// One cell as FastTable draws it: text[textStart, textEnd) in a Typeface style and Paint flags, black on white unless set.
public class CellStyle {
	public static final Paint.Align ALIGN_LEFT = Paint.Align.LEFT;
	public static final Paint.Align ALIGN_RIGHT = Paint.Align.RIGHT;
	public static final Paint.Align ALIGN_CENTER = Paint.Align.CENTER;

	public Paint.Align align = ALIGN_LEFT;
	public int textStyle = 0;
	public int paintFlags = 0;
	/**
	 * ARGB: opaque black, and opaque white below.
	 */
	public int textColor = 0xff000000;
	public int backgroundColor = 0xffffffff;
	public CharSequence text = "";
	/**
	 * Start and end both 0: an empty slice, so no text until they are set.
	 */
	public int textStart = 0;
	public int textEnd = 0;
}
