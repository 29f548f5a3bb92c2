/*
 * Abstract font metrics used for layout, giving vertical extents, per-character widths and pair
 * kerning. Subclasses build a PDF font object from these metrics. The static loader reads a named
 * AFM resource from the classpath into a Type1Font.
 */
package com.gartera.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public abstract class FontMetrics {

  abstract public float ascender();

  abstract public float capHeight();

  abstract public float xHeight();

  abstract public float descender();

  abstract public float charWidth(char c);

  abstract public float kerning(char a, char b);

  abstract public PdfName fontName();

  abstract public PdfName defaultName();

  abstract public IndirectObject createFontObject(IndirectObjectList objects, int level, Charset charset);

  /**
   * A name without a bundled "/com/gartera/pdf/afm/<name>.afm" resource throws
   * IllegalArgumentException, and read errors are rethrown unchecked.
   */
  public static Type1Font load(String fontName) {
    Type1Font m = new Type1Font();
    try {
      InputStream stream = Type1Font.class.getResourceAsStream("/com/gartera/pdf/afm/" + fontName + ".afm");
      if (stream == null)
        throw new IllegalArgumentException("name");
      try {
        m.parse(stream);
      } finally {
        stream.close();
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return m;
  }
}
