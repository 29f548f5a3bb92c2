/*
 * Holds the charsets used for PDF text encodings. Some come from the JDK by name, three are built
 * at class load from bundled text tables, and a map ties PDF and common encoding names to them.
 * fromCharset goes the other way, giving the PDF encoding name for the charsets that have one.
 */
package com.gartera.pdf;

import com.gartera.pdf.encoding.Latin1Charset;
import com.gartera.pdf.encoding.SingleByteCharsetBuilder;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PDF Document Encodings
 */
public final class Encodings {
	public static final Charset
		macRoman = Charset.forName("MacRoman"),
		macRomanExpert = loadEncoding("/com/gartera/pdf/expert.txt", "MacRomanExpert", null),
		pdfDocEncoding = loadEncoding("/com/gartera/pdf/pdfdoc.txt", "PdfDoc", null),
		standardEncoding = loadEncoding("/com/gartera/pdf/stdenc.txt", "Adobe-Standard-Encoding", null),
		utf16Be = Charset.forName("UTF-16BE"),
		windows1252 = Charset.forName("windows-1252"),
		unknown8Bit = new Latin1Charset("UNKNOWN-8BIT", null);
	
	/**
	 * Filled after the charset fields above are set, so several names, such as StandardEncoding
	 * and AdobeStandardEncoding, share one instance.
	 */
	private static Map<String,Charset> charsetsByName = new HashMap<String, Charset>();
	static {
		charsetsByName.put(PdfName.MAC_EXPERT_ENCODING.toString(), macRomanExpert);
		charsetsByName.put(PdfName.MAC_ROMAN_ENCODING.toString(), macRoman);
		charsetsByName.put(PdfName.WIN_ANSI_ENCODING.toString(), windows1252);
		charsetsByName.put("AdobeStandardEncoding", standardEncoding);
		charsetsByName.put("MacRoman", macRoman);
		charsetsByName.put("PDFDocEncoding", pdfDocEncoding);
		charsetsByName.put("StandardEncoding", standardEncoding);
		charsetsByName.put("UnicodeBig", utf16Be);
		charsetsByName.put("UTF-16BE", utf16Be);
	}
	
	private Encodings() {
	}

	public static PdfName fromCharset(Charset charset) {
		// Compares by identity, so only these exact instances match; any other charset, including
		// the loaded standard and PDFDoc ones, yields null.
		return
			windows1252 == charset ? PdfName.WIN_ANSI_ENCODING :
			macRoman == charset ? PdfName.MAC_ROMAN_ENCODING :
			macRomanExpert == charset ? PdfName.MAC_EXPERT_ENCODING :
			null;
	}

	/**
	 * Runs during static initialisation, so an IOException is rethrown unchecked and loading the
	 * class fails.
	 */
	private static Charset loadEncoding(String resourcePath, String name, String[] aliases) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(Encodings.class.getResourceAsStream(resourcePath), "US-ASCII"));
			try {
				Pattern pattern = Pattern.compile("^([0-9A-Fa-f]+)\\s+([0-9A-Fa-f]+)");
				SingleByteCharsetBuilder builder = new SingleByteCharsetBuilder();
				Matcher matcher = null;
				for (String line;(line = in.readLine()) != null;) {
					if (matcher != null) {
						// One matcher is reused for every line by resetting it to the new input.
						matcher.reset(line).usePattern(pattern);
					} else {
						matcher = pattern.matcher(line);
					}
					// lookingAt only needs the two hex fields at the start of the line, so
					// trailing text is allowed and any other line is skipped; the first field is
					// the character and the second its byte.
					if (matcher.lookingAt()) {
						int charCode = Integer.parseInt(matcher.group(1), 16);
						int byteCode = Integer.parseInt(matcher.group(2), 16);
						builder.addMapping((char)charCode, (byte)byteCode);
					}
				}
				return builder.build(name, aliases);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
}
