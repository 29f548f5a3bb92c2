package com.gartera.pdf;

import java.nio.charset.Charset;

/**
 * PDF Font Dictionary
 */
public class FontDictionary extends PdfDictionary {
	public FontMetrics metrics;
	public PdfName fontName;
	public Charset charset;
	
	public FontDictionary() {
		super(PdfName.FONT);
	}
	
	public float scaleAscent(float fontSize) {
		return metrics.ascender() * fontSize;
	}

	public float scaleDescent(float fontSize) {
		return metrics.descender() * fontSize;
	}
	
	public float scaleXHeight(float fontSize) {
		return metrics.xHeight() * fontSize;
	}
	
	public float scaleCapHeight(float fontSize) {
		return metrics.capHeight() * fontSize;
	}
	
	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfValue#getDirect()
	 */
	@Override
	public PdfValue getDirect() {
		return asFont();
	}

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfDictionary#asDict()
	 */
	@Override
	public PdfDictionary asDict() {
		return asFont();
	}

	/**
	 * @return This dictionary as a FontDictionary object if it is one.
	 */
	public FontDictionary asFont() {
		return this;
	}
}
