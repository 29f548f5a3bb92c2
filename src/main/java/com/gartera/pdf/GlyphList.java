package com.gartera.pdf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GlyphList
{
	private static final Map unicodeByName;

	static
	{
		unicodeByName = new HashMap();
		try
		{
			// The list is loaded once, when the class initializes. A read error is rethrown
			// unchecked, so it surfaces as a failure of class initialization and leaves the class
			// unusable.
			BufferedReader reader = new BufferedReader(new InputStreamReader(GlyphList.class.getResourceAsStream("/com/gartera/pdf/glyphlist.txt"), "US-ASCII"));
			try
			{
				// Only lines of the form name;HEX with a single hex code are kept. Comment lines
				// and lines listing several codes do not match and are skipped.
				Pattern pattern = Pattern.compile("^([0-9A-Za-z]+);([0-9A-F]+)$");
				Matcher m = null;
				for (;;)
				{
					String line = reader.readLine();
					if (null == line)
						break;
					if (null != m)
						m.reset(line).usePattern(pattern);
					else
						m = pattern.matcher(line);
					if (m.matches())
					{
						String n = m.group(1);
						char c = (char)Integer.valueOf(m.group(2), 16).intValue();
						// Each mapping is stored as one UTF-16 unit. If a name repeats, the last
						// value read wins.
						unicodeByName.put(n, Character.valueOf(c));
						// Every listed glyph name is also passed to PdfName.internOrCreate while
						// loading.
						PdfName.internOrCreate(n);
					}
				}
			}
			finally { reader.close(); }
		}
		catch (IOException e) { throw new RuntimeException(e); }
	}

	private GlyphList()
	{
	}

	/**
	 * Returns the UTF-16 code associated with Adobe glyph name (if known).
	 * 
	 * @param name the glyph name
	 * @return Returns -1 if there is no mapping, otherwise a 16-bit unicode code point.
	 */
	public static int unicodeOf(PdfName name)
	{
		return unicodeOf(name.toString());
	}

	/**
	 * Returns the UTF-16 code associated with Adobe glyph name (if known).
	 * 
	 * @param name Unicode simple glyph name
	 * @return Returns -1 if there is no mapping, otherwise a 16-bit unicode code point.
	 */
	public static int unicodeOf(String name)
	{
		Character value = (Character)unicodeByName.get(name);
		return null != value ? value.charValue() : -1;
	}
}
