/*
 * Base for PDF string values that carry a character sequence with the charset it should be encoded
 * in. The CharSequence methods delegate to the wrapped value, so the string can be used wherever
 * text is expected.
 */
package com.gartera.pdf;

import java.io.Serializable;
import java.nio.charset.Charset;

public abstract class PdfString implements PdfValue, Serializable, CharSequence {
  static final byte[] UTF16_BOM = { (byte) 0xFE, (byte) 0xFF };

  public final CharSequence value;
  public final Charset charset;

  public PdfString(CharSequence value, Charset charset) {
    this.value = value;
    this.charset = charset;
  }

  @Override
  public PdfValue getDirect() {
    // A string is already direct, so resolution returns itself.
    return asString();
  }

  public PdfString asString() {
    return this;
  }

  @Override
  public char charAt(int index) {
    return value.charAt(index);
  }

  @Override
  public int length() {
    return value.length();
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    return value.subSequence(start, end);
  }

  @Override
  public String toString() {
    return value.toString();
  }
}
