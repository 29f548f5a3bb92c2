/*
 * String value written in hex between angle brackets. Raw bytes are decoded to text with a charset
 * on construction and encoded back with the same charset when written.
 */
package com.gartera.pdf;

import com.gartera.pdf.encoding.HexOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * PDF Hex String
 */
public class PdfHexString extends PdfString {

	public PdfHexString(byte[] value) {
		// Defaults to the unknown8Bit charset, as used for the file ID bytes.
		this(value, Encodings.unknown8Bit);
	}
	
	public PdfHexString(byte[] value, Charset charset) {
		super(charset.decode(ByteBuffer.wrap(value)).toString(), charset);
	}
	
	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfValue#getDirect()
	 */
	@Override
	public PdfValue getDirect() {
		return asHexString();
	}

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfString#asString()
	 */
	@Override
	public PdfString asString() {
		return asHexString();
	}
	
	/**
	 * @return This HexString object.
	 */
	public PdfHexString asHexString() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfWritable#writeTo(com.gartera.pdf.PdfOutput)
	 */
	@Override
	public void writeTo(PdfOutput out) throws IOException {
		out.writeChar('<');
		HexOutputStream hexOut = new HexOutputStream(out);
		// A UTF-16BE string gets the byte-order mark first, inside the hex digits.
		if (Encodings.utf16Be.equals(charset)) {
			hexOut.write(UTF16_BOM);
		}
		new OutputStreamWriter(hexOut, charset).append(value).close();
		out.writeChar('>');
	}
	
	

}
