/*
 * Reads Adobe Font Metrics text and answers width, kerning and vertical-metric queries for a
 * simple font. parse must run first. It fills the font-wide values, keeps each glyph's CharMetrics
 * in file order, indexes glyphs by the Unicode value GlyphList gives their name, and stores
 * nonzero kern pairs keyed by both characters. toPdfObject uses buildEncodingArray to list glyphs
 * whose byte in the chosen charset differs from their AFM code.
 */
package com.gartera.pdf;

import com.gartera.pdf.encoding.IntSparseArray;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Type1Font
	extends PdfFontBase
{
	/**
	 * Returned for characters with no metrics, so its default width of 0 is what charWidth reports
	 * for them.
	 */
	private static final CharMetrics defaultMetrics = new CharMetrics();
	private static final Float zero = 0f;

	private static final Pattern WORD = Pattern.compile("^(\\w+)\\s*");
	private static final Pattern INTEGER = Pattern.compile("^(-?\\d+)\\s*");
	private static final Pattern CHAR_CODE_LINE = Pattern.compile("^C\\s+(-?\\d+)\\s*;\\s*");
	private static final Pattern CHAR_WIDTH_LINE = Pattern.compile("^WX\\s+(-?\\d+)\\s*;\\s*");
	private static final Pattern CHAR_NAME_LINE = Pattern.compile("^N\\s+(\\S+)\\s*;\\s*");
	/**
	 * Four integers that parse stores as left, bottom, right, top.
	 */
	private static final Pattern CHAR_BBOX_LINE = Pattern.compile("^B\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s*;\\s*");
	private static final Pattern KERN_PAIR_LINE = Pattern.compile("^KPX\\s+(\\w+)\\s+(\\w+)\\s+(-?\\d+)$");
	/**
	 * Used with find to skip to just past the next semicolon when a per-character field matches
	 * none of the known keys.
	 */
	private static final Pattern SEMICOLON = Pattern.compile(";\\s*");

	private PdfName fontName;
	private String weight;
	private float italicAngle;
	private boolean fixedPitch;
	private float bboxLeft;
	private float bboxTop;
	private float bboxRight;
	private float bboxBottom;
	private float underlinePosition;
	private float underlineThickness;
	private float capHeight;
	private float xHeight;
	private float ascender;
	private float descender;
	private float stdHW;
	private float stdVW;

	private ArrayList charMetrics = new ArrayList(256);
	private IntSparseArray glyphsByCode = new IntSparseArray(256);
	/**
	 * Keyed by the left char in the high 16 bits OR the right char; for example 'A','V' gives
	 * 0x41<<16|0x56 = 0x410056.
	 */
	private IntSparseArray kernPairs = new IntSparseArray(256);

	@SuppressWarnings("unused")
	private String encodingScheme = "FontSpecific";

	/**
	 * Moves the region to start where the previous match ended, then tries pattern there, so
	 * successive calls consume tokens from left to right.
	 */
	private static final boolean matchesAt(Pattern pattern, Matcher m)
	{
		return m.region(m.end(), m.regionEnd()).usePattern(pattern).lookingAt();
	}

	/**
	 * Determines the width of a character within glyph space.
	 *
	 * @param code the unicode character to look up
	 * @return Returns the glyph's width, or 0 if charCode is not found.
	 */
	@Override
	public float charWidth(char code)
	{
		// glyphsByCode is keyed by Unicode value rather than AFM code, so the char is used
		// directly as the key.
		return ((CharMetrics)glyphsByCode.get(code, defaultMetrics)).width;
	}

	/**
	 * Determines the extra space between two characters within glyph space.
	 *
	 * @param l1 the left unicode character
	 * @param r2 the right unicode character
	 * @return Returns the additional kerning distance, or 0 if no special spacing is indicated.
	 */
	@Override
	public float kerning(char l1, char r2)
	{
		// Only nonzero distances are stored, so any pair that is missing yields zero.
		return (Float)kernPairs.get(l1 << 16 | r2, zero);
	}

	@Override
	public PdfName fontName()
	{
		return fontName;
	}

	/**
	 * Parse a stream of Adobe Font Metrics data.
	 *
	 * @param in the stream to read from
	 */
	public void parse(InputStream in)
		throws IOException
	{
		java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(in, "US-ASCII"));
		Matcher m = null;
		for (;;)
		{
			String line = r.readLine();
			if (null == line)
				break;

			if (null != m)
				m.reset(line).usePattern(WORD);
			else
				m = WORD.matcher(line);
			if (!m.lookingAt())
				continue;
			String keyword = m.group(1);
			if ("FontName".equals(keyword))
				fontName = PdfName.intern(line.substring(m.end()));
			if ("Weight".equals(keyword))
			{
				weight = line.substring(m.end());
			}
			else if ("ItalicAngle".equals(keyword) && matchesAt(INTEGER, m))
			{
				// Scaled by 0.001 like every other number read here, so -12 becomes -0.012.
				italicAngle = Integer.parseInt(m.group(1)) * 0.001f;
			}
			else if ("IsFixedPitch".equals(keyword))
			{
				fixedPitch = Boolean.parseBoolean(line.substring(m.end()));
			}
			else if ("FontBBox".equals(keyword) && matchesAt(INTEGER, m))
			{
				// Each later integer is read only if the one before it matched, so a short
				// FontBBox line leaves the remaining fields unchanged.
				bboxLeft = Integer.parseInt(m.group(1)) * 0.001f;
				if (matchesAt(INTEGER, m))
				{
					bboxBottom = Integer.parseInt(m.group(1)) * 0.001f;
					if (matchesAt(INTEGER, m))
					{
						bboxRight = Integer.parseInt(m.group(1)) * 0.001f;
						if (matchesAt(INTEGER, m))
						{
							bboxTop = Integer.parseInt(m.group(1)) * 0.001f;
						}
					}
				}
			}
			else if ("UnderlinePosition".equals(keyword) && matchesAt(INTEGER, m))
			{
				underlinePosition = Integer.parseInt(m.group(1)) * 0.001f;
			}
			else if ("UnderlineThickness".equals(keyword) && matchesAt(INTEGER, m))
			{
				underlineThickness = Integer.parseInt(m.group(1)) * 0.001f;
			}
			else if ("EncodingScheme".equals(keyword))
			{
				encodingScheme = line.substring(m.end());
			}
			else if ("CapHeight".equals(keyword) && matchesAt(INTEGER, m))
			{
				capHeight = Integer.parseInt(m.group(1)) * 0.001f;
			}
			else if ("XHeight".equals(keyword) && matchesAt(INTEGER, m))
			{
				xHeight = Integer.parseInt(m.group(1)) * 0.001f;
			}
			else if ("Ascender".equals(keyword) && matchesAt(INTEGER, m))
			{
				ascender = Integer.parseInt(m.group(1)) * 0.001f;
			}
			else if ("Descender".equals(keyword) && matchesAt(INTEGER, m))
			{
				descender = Integer.parseInt(m.group(1)) * 0.001f;
			}
			else if ("StdHW".equals(keyword) && matchesAt(INTEGER, m))
			{
				stdHW = Integer.parseInt(m.group(1)) * 0.001f;
			}
			else if ("StdVW".equals(keyword) && matchesAt(INTEGER, m))
			{
				stdVW = Integer.parseInt(m.group(1)) * 0.001f;
			}
			// compound keys
			else if ("StartCharMetrics".equals(keyword))
			{
				// Consumes per-glyph lines until EndCharMetrics or end of input, all within this
				// one outer iteration.
				for (;;)
				{
					line = r.readLine();
					if (null == line || "EndCharMetrics".equals(line))
						break;
					// Resetting drops the region left by earlier matches, so each line is scanned
					// from its start.
					m.reset(line);
					CharMetrics cm = new CharMetrics();
					for (;;)
					{
						// Tries each key at the current position and moves the region past any
						// match; unknown fields are skipped to the next semicolon until none is
						// left. "C 32 ; WX 250 ; N space ;" gives code 32, width 0.25 and name
						// space.
						if (m.usePattern(CHAR_CODE_LINE).lookingAt())
							cm.code = Integer.parseInt(m.group(1));
						else if (m.usePattern(CHAR_WIDTH_LINE).lookingAt())
							cm.width = Integer.parseInt(m.group(1)) * 0.001f;
						else if (m.usePattern(CHAR_NAME_LINE).lookingAt())
							cm.name = PdfName.intern(m.group(1));
						else if (m.usePattern(CHAR_BBOX_LINE).lookingAt())
						{
							cm.bboxLeft = Integer.parseInt(m.group(1)) * 0.001f;
							cm.bboxBottom = Integer.parseInt(m.group(2)) * 0.001f;
							cm.bboxRight = Integer.parseInt(m.group(3)) * 0.001f;
							cm.bboxTop = Integer.parseInt(m.group(4)) * 0.001f;
						}
						else if (!m.usePattern(SEMICOLON).find())
							break;
						m.region(m.end(), m.regionEnd());
					}
					// Every parsed glyph is kept, even unnamed ones, but only named glyphs with a
					// Unicode mapping go into the lookup index.
					charMetrics.add(cm);
					if (cm.name != null)
					{
						cm.unicode = GlyphList.unicodeOf(cm.name);
						if (cm.unicode != -1)
							glyphsByCode.put(cm.unicode, cm);
					}
				}
				// When a space exists but no no-break space, a copy of the space is indexed under
				// 160 with no AFM code. The copy is not added to charMetrics, so
				// buildEncodingArray never lists it.
				if (glyphsByCode.get(160/*'\u00A0'*/) == null)
				{
					CharMetrics space = (CharMetrics)glyphsByCode.get(32/*' '*/);
					if (space != null)
					{
						CharMetrics nbspace = space.copy();
						nbspace.code = -1;
						nbspace.unicode = 160/*'\u00A0'*/;
						nbspace.name = PdfName.intern("nbspace");
						glyphsByCode.put(nbspace.unicode, nbspace);
					}
				}
			}
			else if ("StartKernPairs".equals(keyword))
			{
				for (;;)
				{
					line = r.readLine();
					if (null == line || "EndKernPairs".equals(line))
						break;
					// Only KPX lines with word-character names match; pairs with an unmapped name
					// or a zero distance are dropped.
					if (m.reset(line).usePattern(KERN_PAIR_LINE).matches())
					{
						int l1 = GlyphList.unicodeOf(m.group(1));
						int r2 = GlyphList.unicodeOf(m.group(2));
						float distance = Integer.parseInt(m.group(3)) * 0.001f;
						if (l1 != -1 && r2 != -1 && distance != 0f)
							kernPairs.put(l1 << 16 | r2, distance);
					}
				}
			}
		}
	}

	@Override
	public PdfName defaultName()
	{
		return PdfName.TYPE1;
	}

	@Override
	public PdfValue toPdfObject(IndirectObjectList pdf, int flags, Charset textEncoding)
	{
		// Returns null rather than an empty dictionary when no glyph needs a code different from
		// its AFM code.
		PdfArray diffs = buildEncodingArray(pdf, flags, textEncoding);
		if (null != diffs && !diffs.isEmpty())
		{
			PdfDictionary diffDict = new PdfDictionary(PdfName.ENCODING);
			// BaseEncoding is written only when Encodings recognises the charset.
			PdfName baseEncoding = Encodings.fromCharset(textEncoding);
			if (baseEncoding != null)
				diffDict.put(PdfName.BASE_ENCODING, baseEncoding);
			diffDict.put(PdfName.DIFFERENCES, diffs);
			return diffDict;
		}
		return null;
	}

	@Override
	public float ascender()
	{
		return ascender;
	}

	/**
	 * Generates the differences array for use in an Encoding dictionary, listing the glyphs whose code in
	 * textEncoding differs from the font's own code.
	 */
	public PdfArray buildEncodingArray(IndirectObjectList pdf, int flags, Charset textEncoding)
	{
		TreeMap sorted = new TreeMap();
		// The constructor throws IllegalArgumentException for a multi-byte charset.
		SingleByteEncoder encoder = new SingleByteEncoder(textEncoding);
		for (Iterator i=charMetrics.iterator(); i.hasNext(); )
		{
			CharMetrics cm = (CharMetrics)i.next();
			if (cm.unicode != -1 && null != cm.name)
			{
				int b = encoder.encode((char) cm.unicode);
				// Unencodable glyphs and glyphs already at their own byte are left out. The
				// TreeMap orders the rest by byte: a glyph with code -1 that encodes to 0xA0 is
				// listed under 160.
				if (b != -1 && b != cm.code)
					sorted.put(PdfInteger.valueOf(b & 0xFF), cm.name);
			}
		}
		return toPdfArray(sorted);
	}

	@Override
	public float capHeight()
	{
		return capHeight;
	}

	@Override
	public float xHeight()
	{
		return xHeight;
	}

	@Override
	public float descender()
	{
		return descender;
	}
}
