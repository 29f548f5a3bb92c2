/*
 * A PDF stream object: a dictionary plus content that is encoded through the listed filters into a
 * memory buffer. Its Length entry is then set from the buffer before the dictionary and bytes are
 * written. Filters are set with filter(), and wrapFilters maps each supported name onto an
 * encoding output stream.
 */
package com.gartera.pdf;

import com.gartera.pdf.encoding.Ascii85OutputStream;
import com.gartera.pdf.encoding.HexOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.zip.DeflaterOutputStream;

public class PdfStream extends PdfDictionary implements PdfValue, Serializable {
  private static final byte[] HEX_TRAILER = { '>' };
  private static final byte[] ASCII85_TRAILER = { '~', '>' };
  private static final byte[] NEWLINE = { '\n' };
  /**
   * A 254-byte line plus the newline totals 255 bytes per encoded line.
   */
  private static final int LINE_LENGTH = 255 - NEWLINE.length;

  public PdfWritable content;

  public PdfStream(PdfWritable content) {
    this.content = content;
  }

  public PdfStream filter(PdfName... filters) {
    // Replaces any earlier Filter entry with the given names in order.
    super.put(PdfName.FILTER, PdfArray.of(filters));
    return this;
  }

  @SuppressWarnings("resource")
  protected OutputStream wrapFilters(OutputStream out) {
    PdfValue filter = (PdfValue)get(PdfName.FILTER);
    if (filter != null) {
      // The entry may be stored indirectly, so it is resolved before being read as an array.
      PdfArray filters = (PdfArray)filter.getDirect();
      for (PdfValue f : filters) {
        if (PdfName.ASCII85_DECODE.equals(f))
          out = new Ascii85OutputStream(out, LINE_LENGTH, NEWLINE, ASCII85_TRAILER);
        else if (PdfName.ASCII_HEX_DECODE.equals(f))
          out = new HexOutputStream(out, LINE_LENGTH, NEWLINE, HEX_TRAILER);
        else if (PdfName.FLATE_DECODE.equals(f)) {
          out = new DeflaterOutputStream(out);
        } else if (PdfName.DCT_DECODE.equals(f)) {
          // Written as is, without wrapping
        } else {
          // Any other filter name fails rather than writing bytes that no longer match the
          // declared filter.
          throw new UnsupportedOperationException(PdfName.FILTER + ": " + f);
        }
      }
    }
    return out;
  }

  @Override
  public final void writeTo(PdfOutput out) throws IOException {
    // Content is encoded into memory first because the Length entry must precede the stream bytes.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    PdfOutput o = new PdfOutput(wrapFilters(buffer));
    if (content != null) {
      content.writeTo(o);
    }
    // Flush and close the filter chain before measuring
    o.closeOutput();

    // Overwrites any existing Length with the encoded byte count, so an empty content gives only
    // whatever bytes the filters write when closed.
    super.put(PdfName.LENGTH, PdfInteger.valueOf(buffer.size()));

    // Dictionary, "stream" keyword, bytes, then "endstream", in that order.
    super.writeTo(out);
    out.writeChars("stream\n");
    buffer.writeTo(out);
    out.writeChars("\nendstream\n");
  }

  @Override
  public PdfValue getDirect() {
    // A stream resolves to itself, both as a direct value and as a dictionary.
    return asStream();
  }

  @Override
  public PdfDictionary asDict() {
    return asStream();
  }

  public PdfStream asStream() {
    return this;
  }
}
