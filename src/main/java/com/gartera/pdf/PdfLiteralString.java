/*
 * String value written in parentheses. Its text is encoded with the given charset and passed
 * through EscapingOutputStream, so delimiters and non-printable bytes are escaped.
 */
package com.gartera.pdf;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * PDF Literal String
 */
public class PdfLiteralString extends PdfString {

	public PdfLiteralString(CharSequence value, Charset encoding) {
		super(value, encoding);
	}
	
	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfValue#getDirect()
	 */
	@Override
	public PdfValue getDirect() {
		return asLiteralString();
	}

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfString#asString()
	 */
	@Override
	public PdfString asString() {
		return asLiteralString();
	}
	
	/**
	 * @return This LiteralString object.
	 */
	public PdfLiteralString asLiteralString() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfWritable#writeTo(com.gartera.pdf.PdfOutput)
	 */
	@Override
	public void writeTo(PdfOutput out) throws IOException {
		out.writeChar('(');
		if (Encodings.utf16Be.equals(charset)) {
			// The UTF-16BE byte-order mark goes straight to out, so it bypasses the escaping
			// applied to the encoded text.
			out.write(UTF16_BOM);
		}
		new OutputStreamWriter(new EscapingOutputStream(out), charset).append(value).close();
		out.writeChar(')');
	}
}
