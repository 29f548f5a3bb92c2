package com.gartera.pdf;

import java.io.Serializable;

/**
 * PageSize holds the dimensions of standard page sizes. All of the sizes are in units of 1/72 inch.
 */
public class PageSize
	implements Serializable
{
	/**
	 * Both dimensions are in points and width always comes first. A landscape size is simply one
	 * whose width is greater than its height.
	 */
	public final float width, height;

	/**
	 * Initializes a PageSize object with the specified width and height, as measured in units of 1/72 of an inch (pt).
	 *
	 * @param widthPt the page width
	 * @param heightPt the page height
	 */
	public PageSize(float widthPt, float heightPt)
	{
		// There is no validation. Zero, negative or NaN values are stored exactly as given.
		height = heightPt;
		width = widthPt;
	}

	/**
	 * Returns a new bounds that contains the point (0,0) and has the same dimensions as the page size.
	 */
	public Bounds toRectangle()
	{
		return new Bounds(0, 0, width, height);
	}

	/**
	 * Sizes are equal only when both floats compare exactly with ==. A size computed from
	 * millimetres at run time need not equal the matching constant unless it is built from the
	 * same literals. Orientation counts: A4 does not equal a size of 841.8898 by 595.27563.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (other instanceof PageSize)
		{
			PageSize r = (PageSize)other;
			return width == r.width && height == r.height;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// XOR is symmetric, so a size and its rotated twin share a hash code even though they are
		// not equal.
		return Float.floatToIntBits(width) ^ Float.floatToIntBits(height);
	}

	/**
	 * The A series is converted from whole millimetres as mm / 25.4 * 72. For A0, 841 mm gives
	 * 2383.937 pt and 1189 mm gives 3370.3938 pt.
	 */
	public static final PageSize A0 = new PageSize(2383.937f, 3370.3938f);

	/**
	 * Each A size's height equals the previous size's width. Its width is the previous height
	 * halved and rounded down to whole millimetres: A1 is 594 mm wide, not 594.5, which gives
	 * 1683.7795 pt.
	 */
	public static final PageSize A1 = new PageSize(1683.7795f, 2383.937f);

	public static final PageSize A2 = new PageSize(1190.5513f, 1683.7795f);

	public static final PageSize A3 = new PageSize(841.8898f, 1190.5513f);

	/**
	 * Width: 21.00 cm [8.268 in] (595.27563 pt) <br/>
	 * Height: 29.70 cm [11.693 in] (841.8898 pt)
	 */
	public static final PageSize A4 = new PageSize(595.27563f, 841.8898f);

	public static final PageSize A5 = new PageSize(420.9449f, 595.27563f);

	public static final PageSize A6 = new PageSize(297.63782f, 420.9449f);

	public static final PageSize A7 = new PageSize(209.76378f, 297.63782f);

	public static final PageSize A8 = new PageSize(147.40158f, 209.76378f);

	public static final PageSize A9 = new PageSize(104.88189f, 147.40158f);

	/**
	 * A10 is the smallest A size defined here, at 26 by 37 mm.
	 */
	public static final PageSize A10 = new PageSize(73.70079f, 104.88189f);

	/**
	 * Width: 21.59 cm [8.500 in] (612 pt) <br/>
	 * Height: 27.94 cm [11.000 in] (792 pt)
	 */
	public static final PageSize LETTER = new PageSize(612, 792);

	/**
	 * Width: 20.32 cm [8.000 in] (576 pt) <br/>
	 * Height: 26.67 cm [10.500 in] (756 pt)
	 */
	public static final PageSize LETTER_MARGINED = new PageSize(576, 756);

	/**
	 * Width: 21.59 cm [8.500 in] (612 pt) <br/>
	 * Height: 35.56 cm [14.000 in] (1008 pt)
	 */
	public static final PageSize LEGAL = new PageSize(612, 1008);

	/**
	 * Width: 20.32 cm [8.000 in] (576 pt) <br/>
	 * Height: 12.70 cm [5.000 in] (360 pt)
	 */
	public static final PageSize HALF_LETTER = new PageSize(576f, 360f);

	/**
	 * Width: 43.18 cm [17.000 in] (1224 pt) <br/>
	 * Height: 27.94 cm [11.000 in] (792 pt)
	 */
	public static final PageSize LEDGER = new PageSize(1224f, 792f);

	/**
	 * Width: 27.94 cm [11.000 in] (792 pt) <br/>
	 * Height: 43.18 cm [17.000 in] (1224 pt)
	 */
	public static final PageSize TABLOID = new PageSize(792f, 1224f);

	// Aliases for commonly used paper sizes
	/**
	 * Alias for LETTER.
	 */
	public static final PageSize LETTER_ALIAS = LETTER;

	/**
	 * Alias for LEGAL.
	 */
	public static final PageSize LEGAL_ALIAS = LEGAL;

	/**
	 * Width: 43.18 cm [17.000 in] (1224 pt) <br/>
	 * Height: 55.88 cm [22.000 in] (1584 pt)
	 */
	public static final PageSize TABLOID_PORTRAIT = new PageSize(1224f, 1584f);

	// Paper sizes not accounted for by above groups
	/**
	 * Width: 55.88 cm [22.000 in] (1584 pt) <br/>
	 * Height: 86.36 cm [34.000 in] (2448 pt)
	 */
	public static final PageSize ARCH_D = new PageSize(1584, 2448);

	/**
	 * Width: 86.36 cm [34.000 in] (2448 pt) <br/>
	 * Height: 111.76 cm [44.000 in] (3168 pt)
	 */
	public static final PageSize ARCH_E = new PageSize(2448, 3168);

	/**
	 * Width: 22.00 cm [8.661 in] (623.6221 pt) <br/>
	 * Height: 11.00 cm [4.331 in] (311.81104 pt)
	 */
	public static final PageSize B5_LANDSCAPE = new PageSize(623.6221f, 311.81104f);

	/**
	 * Width: 11.40 cm [4.488 in] (323.14963 pt) <br/>
	 * Height: 8.10 cm [3.189 in] (229.60631 pt)
	 */
	public static final PageSize A5_LANDSCAPE_SMALL = new PageSize(323.14963f, 229.60631f);

	/**
	 * Width: 16.20 cm [6.378 in] (459.21262 pt) <br/>
	 * Height: 8.10 cm [3.189 in] (229.60631 pt)
	 */
	public static final PageSize EXECUTIVE_LANDSCAPE = new PageSize(459.21262f, 229.60631f);

	/**
	 * Width: 16.20 cm [6.378 in] (459.21262 pt) <br/>
	 * Height: 11.40 cm [4.488 in] (323.14963 pt)
	 */
	public static final PageSize A5_LANDSCAPE = new PageSize(459.21262f, 323.14963f);

	/**
	 * Width: 22.90 cm [9.016 in] (649.13385 pt) <br/>
	 * Height: 11.40 cm [4.488 in] (323.14963 pt)
	 */
	public static final PageSize B5_LANDSCAPE_ALT = new PageSize(649.13385f, 323.14963f);

	/**
	 * Width: 22.90 cm [9.016 in] (649.13385 pt) <br/>
	 * Height: 16.20 cm [6.378 in] (459.21262 pt)
	 */
	public static final PageSize B4_LANDSCAPE = new PageSize(649.13385f, 459.21262f);

	/**
	 * Width: 32.40 cm [12.756 in] (918.42523 pt) <br/>
	 * Height: 22.90 cm [9.016 in] (649.13385 pt)
	 */
	public static final PageSize A3_LANDSCAPE_ALT = new PageSize(918.42523f, 649.13385f);

	/**
	 * Width: 45.80 cm [18.032 in] (1298.2677 pt) <br/>
	 * Height: 32.40 cm [12.756 in] (918.42523 pt)
	 */
	public static final PageSize A2_LANDSCAPE = new PageSize(1298.2677f, 918.42523f);

	/**
	 * Width: 17.60 cm [6.929 in] (498.89764 pt) <br/>
	 * Height: 12.50 cm [4.921 in] (354.33072 pt)
	 */
	public static final PageSize B5_ISO = new PageSize(498.89764f, 354.33072f);

	/**
	 * Width: 25.00 cm [9.843 in] (708.66144 pt) <br/>
	 * Height: 17.60 cm [6.929 in] (498.89764 pt)
	 */
	public static final PageSize B4_ISO = new PageSize(708.66144f, 498.89764f);

	/**
	 * Width: 35.30 cm [13.898 in] (1000.62994 pt) <br/>
	 * Height: 25.00 cm [9.843 in] (708.66144 pt)
	 */
	public static final PageSize B3_ISO = new PageSize(1000.62994f, 708.66144f);

	/**
	 * Width: 40.00 cm [15.748 in] (1133.8583 pt) <br/>
	 * Height: 28.00 cm [11.024 in] (793.7008 pt)
	 */
	public static final PageSize B2_ISO = new PageSize(1133.8583f, 793.7008f);

	/**
	 * Width: 14.61 cm [5.750 in] (414 pt) <br/>
	 * Height: 11.11 cm [4.375 in] (315 pt)
	 */
	public static final PageSize ENV_C6 = new PageSize(414, 315);

	/**
	 * Width: 16.51 cm [6.500 in] (468 pt) <br/>
	 * Height: 12.07 cm [4.750 in] (342 pt)
	 */
	public static final PageSize ENV_DL_LANDSCAPE = new PageSize(468, 342);

	/**
	 * Width: 18.42 cm [7.250 in] (522 pt) <br/>
	 * Height: 13.34 cm [5.250 in] (378 pt)
	 */
	public static final PageSize ENV_C5 = new PageSize(522, 378);

	/**
	 * Width: 20.64 cm [8.125 in] (585 pt) <br/>
	 * Height: 13.97 cm [5.500 in] (396 pt)
	 */
	public static final PageSize ENV_B5 = new PageSize(585, 396);

	/**
	 * Width: 22.23 cm [8.750 in] (630 pt) <br/>
	 * Height: 14.61 cm [5.750 in] (414 pt)
	 */
	public static final PageSize ENV_B4 = new PageSize(630, 414);

	/**
	 * Width: 24.13 cm [9.500 in] (684 pt) <br/>
	 * Height: 15.24 cm [6.000 in] (432 pt)
	 */
	public static final PageSize ENV_C4 = new PageSize(684, 432);

	/**
	 * Width: 16.51 cm [6.500 in] (468 pt) <br/>
	 * Height: 9.21 cm [3.625 in] (261 pt)
	 */
	public static final PageSize ENV_C6_LANDSCAPE = new PageSize(468, 261);

	/**
	 * Width: 19.05 cm [7.500 in] (540 pt) <br/>
	 * Height: 9.84 cm [3.875 in] (279 pt)
	 */
	public static final PageSize ENV_MONARCH = new PageSize(540, 279);

	/**
	 * Alias for ENV_MONARCH.
	 */
	public static final PageSize ENV_MONARCH_ALIAS = ENV_MONARCH;

	/**
	 * Width: 22.54 cm [8.875 in] (639 pt) <br/>
	 * Height: 9.84 cm [3.875 in] (279 pt)
	 */
	public static final PageSize ENV_ALT_LANDSCAPE = new PageSize(639, 279);

	/**
	 * Width: 24.13 cm [9.500 in] (684 pt) <br/>
	 * Height: 10.48 cm [4.125 in] (297 pt)
	 */
	public static final PageSize ENV_11 = new PageSize(684, 297);

	/**
	 * Width: 26.35 cm [10.375 in] (747 pt) <br/>
	 * Height: 11.43 cm [4.500 in] (324 pt)
	 */
	public static final PageSize ENV_12 = new PageSize(747, 324);

	/**
	 * Width: 27.94 cm [11.000 in] (792 pt) <br/>
	 * Height: 12.07 cm [4.750 in] (342 pt)
	 */
	public static final PageSize ENV_14 = new PageSize(792, 342);

	/**
	 * Width: 29.21 cm [11.500 in] (828 pt) <br/>
	 * Height: 12.70 cm [5.000 in] (360 pt)
	 */
	public static final PageSize ENV_15 = new PageSize(828, 360);
}
