package com.gartera.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Formatter;
import java.util.Locale;

/**
 * PDF Output
 */
public class PdfOutput extends OutputStream implements Appendable {
	protected long bytesWritten;
	private OutputStream out;
	private final Formatter formatter;
	
	public PdfOutput(OutputStream out) {
		this.out = out;
		formatter = new Formatter(this, Locale.US);
	}
	
	public long getBytesWritten() {
		return bytesWritten;
	}
	
  /**
   * Write the low byte of a character.
   *
   * @return This PdfOutput object
   *
   * @throws  IOException
   *          If an I/O error occurs
	 */
  public PdfOutput writeChar(char c) throws IOException {
  	write((int)c & 0xFF);
  	return this;
  }
	
	/**
   * Write the low bytes of all characters of a sequence.
   * An invocation of this method of the form
   * <tt>out.writeChars(csq)</tt> behaves in exactly the same way as the
   * invocation
   *
   * <pre>
   *     out.writeChars(csq, 0, csq.length())
   * </pre>
	 */
	public PdfOutput writeChars(CharSequence csq) throws IOException {
		return writeChars(csq, 0, csq.length());
	}
	
  /**
   * Write the low bytes of a subsequence of a character sequence.
   *
   * @param   csq
   *          The character sequence from which a subsequence will be written.
   *          For PDF compliance, only characters 0x00 to 0xFF can be written this way.
   *
   * @param   start
   *          The index of the first character in the subsequence
   *
   * @param   end
   *          The index of the character following the last character in the
   *          subsequence
   *
   * @return This PdfOutput object
   *
   * @throws  IOException
   *          If an I/O error occurs
   */
  public PdfOutput writeChars(CharSequence csq, int start, int end) throws IOException {
    for (int i = start; i < end; ++i) {
    	write((int)csq.charAt(i) & 0xFF);
    }
    return this;
  }

	/**
	 * Format to a PDF stream.
	 * @param format The format specifier(see java.util.Formatter)
	 * @param args Objects to be formatted
	 * @return this PdfOutput object
	 * @see java.util.Formatter#format(java.lang.String, java.lang.Object[])
	 */
	public final PdfOutput format(String format, Object... args) {
		formatter.format(format, args);
		return this;
	}
	
	/* (non-Javadoc)
	 * @see java.io.Appendable#append(char)
	 */
	@Override
	public Appendable append(char c) throws IOException {
		return writeChar(c);
	}
	
	/* (non-Javadoc)
	 * @see java.io.Appendable#append(java.lang.CharSequence)
	 */
	@Override
	public Appendable append(CharSequence csq) throws IOException {
		return writeChars(csq);
	}
	
	/* (non-Javadoc)
	 * @see java.io.Appendable#append(java.lang.CharSequence, int, int)
	 */
	@Override
	public Appendable append(CharSequence csq, int start, int end) throws IOException {
		return writeChars(csq, start, end);
	}

	/**
	 * Close the underlying stream
	 */
	public void closeOutput() throws IOException {
		out.close();
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		out.write(b);
		++bytesWritten;
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] b) throws IOException {
		out.write(b);
		bytesWritten += b.length;
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		bytesWritten += len;
	}
}
