/*
 * Base for fonts that emit a font dictionary with subtype and base-font names and an encoding. The
 * encoding comes first from the subclass's toPdfObject and otherwise from the charset.
 */
package com.gartera.pdf;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.SortedMap;

public abstract class PdfFontBase extends FontMetrics {

  /**
   * Packs a sorted map into runs: a key is written only when it doesn't follow the previous one,
   * so keys 32, 33, 40 give [32 v32 v33 40 v40].
   */
  protected static PdfArray toPdfArray(SortedMap<PdfInteger, PdfValue> map) {
    PdfArray a = new PdfArray();
    int last = -1;
    for (Map.Entry<PdfInteger, PdfValue> e : map.entrySet()) {
      PdfInteger key = e.getKey();
      if (key.intValue() != last)
        a.add(key);
      a.add(e.getValue());
      last = key.intValue() + 1;
    }
    return a;
  }

  @Override
  public IndirectObject createFontObject(IndirectObjectList objects, int level, Charset charset) {
    FontDictionary dict = new FontDictionary();
    dict.put(PdfName.SUBTYPE, defaultName());
    dict.put(PdfName.BASE_FONT, fontName());
    PdfValue widths = toPdfObject(objects, level, charset);
    // If the subclass supplies nothing, fall back to an encoding derived from the charset; when
    // both are null the Encoding entry is omitted.
    if (widths == null) {
      widths = Encodings.fromCharset(charset);
    }
    if (widths != null) {
      dict.put(PdfName.ENCODING, widths);
    }
    // Keeps the metrics and charset on the dictionary for later text layout and encoding.
    dict.metrics = this;
    dict.charset = charset;
    return objects.addObject(dict, level);
  }

  public abstract PdfValue toPdfObject(IndirectObjectList objects, int level, Charset charset);
}
