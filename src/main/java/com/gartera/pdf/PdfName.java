/*
 * Represents a PDF name object that is compared, hashed and ordered by its string alone, so
 * separately created instances with the same text are interchangeable. Common names are public
 * constants. At class load a reflective scan puts each constant into a registry; intern checks
 * that registry before making a fresh instance, and internOrCreate also adds new names to it.
 * writeTo prints the name after a slash and escapes bytes outside printable ASCII.
 */
package com.gartera.pdf;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class PdfName implements PdfValue,Serializable,Comparable {
	public static final PdfName
		ASCII_HEX_DECODE = new PdfName("ASCIIHexDecode"),
		ASCII85_DECODE = new PdfName("ASCII85Decode"),
		
		BASE_ENCODING = new PdfName("BaseEncoding"),
		BASE_FONT = new PdfName("BaseFont"),
		BITS_PER_COMPONENT = new PdfName("BitsPerComponent"),
		CATALOG = new PdfName("Catalog"),
		COLOR_SPACE = new PdfName("ColorSpace"),
		CONTENTS = new PdfName("Contents"),
		COUNT = new PdfName("Count"),
		DCT_DECODE = new PdfName("DCTDecode"),
		DECODE = new PdfName("Decode"),
		DECODE_PARMS = new PdfName("DecodeParms"),
		DEVICE_CMYK = new PdfName("DeviceCMYK"),
		DEVICE_GRAY = new PdfName("DeviceGray"),
		DEVICE_RGB = new PdfName("DeviceRGB"),
		DIFFERENCES = new PdfName("Differences"),

		EMPTY_NAME_2 = new PdfName(""),
		ENCODING = new PdfName("Encoding"),
		ENCRYPT = new PdfName("Encrypt"),
		
		EMPTY_NAME_3 = new PdfName(""),
		
		F_DECODE_PARMS = new PdfName("FDecodeParms"),
		F_FILTER = new PdfName("FFilter"),
		FLATE_DECODE = new PdfName("FlateDecode"),
		FILTER = new PdfName("Filter"),
		FONT = new PdfName("Font"),
		
		HEIGHT = new PdfName("Height"),
		
		ICC_BASED = new PdfName("ICCBased"),
		ID = new PdfName("ID"),
		INFO = new PdfName("Info"),
		INTERPOLATE = new PdfName("Interpolate"),
		IMAGE = new PdfName("Image"),
		
		JPX_DECODE = new PdfName("JPXDecode"),

		KIDS = new PdfName("Kids"),
		
		LENGTH = new PdfName("Length"),
		
		MAC_ROMAN_ENCODING = new PdfName("MacRomanEncoding"),
		MAC_EXPERT_ENCODING = new PdfName("MacExpertEncoding"),
		MEDIA_BOX = new PdfName("MediaBox"),
		
		NAME = new PdfName("Name"),
		
		PDF = new PdfName("PDF"),
		PAGE = new PdfName("Page"),
		PAGES = new PdfName("Pages"),
		PARENT = new PdfName("Parent"),
		PREV = new PdfName("Prev"),
		PROC_SET = new PdfName("ProcSet"),
		
		RESOURCES = new PdfName("Resources"),
		ROOT = new PdfName("Root"),
		
		SIZE = new PdfName("Size"),
		SUBTYPE = new PdfName("Subtype"),
		
		TEXT = new PdfName("Text"),
		TYPE = new PdfName("Type"),
		TYPE0 = new PdfName("Type0"),
		TYPE1 = new PdfName("Type1"),
		
		VERSION = new PdfName("Version"),
		
		WIDTH = new PdfName("Width"),
		WIN_ANSI_ENCODING = new PdfName("WinAnsiEncoding"),
		
		X_OBJECT = new PdfName("XObject")
		;
	
	/**
	 * Declared after the constants so they are already set when the static block reads them; moved
	 * above them, field.get would return null and registration would fail with a
	 * NullPointerException.
	 */
	private static Map<String,PdfName> NAME_REGISTRY = new HashMap<String,PdfName>();
	static {
		try {
			for (Field field : PdfName.class.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Skips any field that is not public, static and final together, such as the
				// registry itself and the name field.
				if ((Modifier.PUBLIC|Modifier.STATIC|Modifier.FINAL) != (modifiers & (Modifier.STATIC|Modifier.FINAL|Modifier.PUBLIC))) {
					continue;
				}
				Class owner = field.getDeclaringClass();
				if (PdfName.class != owner) {
					continue;
				}
				// Registered under its string, so a later constant with the same text replaces an
				// earlier one.
				PdfName pdfName = (PdfName)field.get(null);
				NAME_REGISTRY.put(pdfName.name, pdfName);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Checked reflection errors are wrapped unchecked, so class initialisation fails.
			throw new RuntimeException(e);
		}
	}
	
	private final String name;
	
	public PdfName(String name) {
		// Null is rejected up front because equals, hashCode and compareTo all dereference name.
		if (name == null) {
			throw new NullPointerException();
		}
		this.name = name;
	}
	
	public static PdfName intern(String name) {
		PdfName pdfName = NAME_REGISTRY.get(name);
		// An unknown name yields a new unregistered instance on each call, which still equals any
		// other instance with the same text.
		return null == pdfName ? new PdfName(name) : pdfName;
	}

	/**
	 * Return the interned instance for a name, registering a new one if absent
	 * @return the interned name instance.
	 */
	static PdfName internOrCreate(String name) {
		PdfName pdfName = NAME_REGISTRY.get(name);
		if (null == pdfName) {
			// Registers the new instance so later intern and internOrCreate calls return this same
			// object.
			NAME_REGISTRY.put(name, pdfName = new PdfName(name));
		}
		return pdfName;
	}
	
	/**
	 * Compare this PdfName with another one
	 * @param peer Another value
	 * @return Negative, zero or positive to indicate this value is less than, equal to or greater than the other.
	 */
	public int compareName(PdfName peer) {
		return name.compareTo(peer.name);
	}

	/**
	 * @return This name
	 */
	public PdfName asName() {
		return this;
	}
	

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfWritable#writeTo(com.gartera.pdf.PdfOutput)
	 */
	@Override
	public void writeTo(PdfOutput out) throws IOException {
		out.writeChar('/');
		int p = 0, e = name.length();
		// e counts the remaining characters while p indexes them from the start, so every
		// character is visited once, in order.
		for (; --e >= 0; ++p) {
			char c = name.charAt(p);
			if (c >= '!' && c <= '~') {
				out.writeChar(c);
			} else {
				// Only the low byte of the character is written, as two hex digits; for example,
				// the space in "A B" gives /A#20B.
				out.format("#%02X", c & 0xFF);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfValue#getDirect()
	 */
	@Override
	public PdfValue getDirect() {
		return asName();
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException when compared with anything but a PdfName.
		return compareName((PdfName)o);
	}
	
	/* standard stuff */
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object peer) {
		return peer instanceof PdfName && name.equals(((PdfName)peer).name);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return name;
	}
}
