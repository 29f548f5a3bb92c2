package com.gartera.pdf;

/**
 * Manages text layout within a rectangular area.
 */
public class TextBlock {
  public Bounds					metrics;
  public CharSequence		text = "";
  public float					width, height;
  public ContentStream	output;

  /**
   * -1 means no character yet on this line, so no kerning is added.
   */
  private int						previousChar = -1;
  /**
   * Spaces on the current line, over which justified alignment spreads the leftover width.
   */
  private int						spaceCount;
  // Bits 0xf: horizontal alignment, bits 0xf00: baseline alignment
  private int						alignment = 513;
  private float					lineOrigin, lineEnd;
  /**
   * Horizontal shift left by the last Td. The next Td subtracts it, since Td is relative to the
   * previous line.
   */
  private float					lineOffset;
  private float					wordSpacing;
  private float					fontSize;
  private float					leading;
  private float					cursorX;
  private FontDictionary	font;
  private ContentStream	line = new ContentStream();
  private boolean				atLineStart = true;
  /**
   * A negative value means unset, and baseline() then falls back to the leading or the alignment.
   */
  private float					spaceBefore = -1;

  public TextBlock() {
    this(null, new Bounds());
  }

  public TextBlock(ContentStream output, Bounds metrics) {
    this.output = output;
    this.metrics = metrics;
  }

  private TextBlock flushLine(float scaledBaseline, boolean lastLine) {
    float ww = lineEnd - lineOrigin;
    // An empty line that ends a paragraph still moves down by the leading through T*.
    if (!line.isEmpty()) {
      float offset;
      // With the default 513 (0x201) the horizontal part is 1, which takes the default left case.
      switch (alignment & 0xf) {
      case 2:
        // Tw persists in the text state, so it is reset before any line that is not stretched.
        if (wordSpacing != 0f)
          output.addOperator("Tw", PdfReal.of(0));
        offset = width - ww - lineOffset;
        output.addOperator("Td", PdfReal.of(offset), PdfReal.of(-scaledBaseline)).addAll(line);
        lineOffset += offset;
        break;
      case 3:
        if (wordSpacing != 0f)
          output.addOperator("Tw", PdfReal.of(0));
        offset = (width - ww)*0.5f - lineOffset;
        output.addOperator("Td", PdfReal.of(offset), PdfReal.of(-scaledBaseline)).addAll(line);
        lineOffset += offset;
        break;
      case 4:
        // Justification leaves a paragraph's last line and any line without spaces flush left.
        if (lastLine || spaceCount == 0) {
          if (wordSpacing != 0f)
            output.addOperator("Tw", PdfReal.of(0));
          output.addOperator("Td", PdfReal.of(-lineOffset), PdfReal.of(-scaledBaseline)).addAll(line);
          lineOffset = 0;
        } else {
          wordSpacing = (width - ww)/(float)spaceCount;
          output.addOperator("Tw", PdfReal.of(wordSpacing));
          output.addOperator("Td", PdfReal.of(-lineOffset), PdfReal.of(-scaledBaseline)).addAll(line);
          lineOffset = 0;
        }
        break;
      default:
        if (wordSpacing != 0f)
          output.addOperator("Tw", PdfReal.of(0));
        output.addOperator("Td", PdfReal.of(-lineOffset), PdfReal.of(-scaledBaseline)).addAll(line);
        lineOffset = 0;
        break;
      }
      metrics.bottom -= scaledBaseline;
      line.clear();
      spaceBefore = -1;
    } else if (lastLine)
      output.addOperator("T*");
    // right records the widest line emitted so far.
    if (metrics.right < ww)
      metrics.right = ww;
    spaceCount = 0;
    lineOrigin =
      lineEnd =
      cursorX = 0;
    atLineStart = true;
    previousChar = -1;
    return this;
  }

  private TextBlock appendText(CharSequence s, int begin, int end) {
    if (begin < end)
      line.showText(s.subSequence(begin, end), font.charset);
    return this;
  }

  private TextBlock setText(CharSequence s, int begin, int end) {
    text =
        begin < end
        ? s.subSequence(begin, end)
        : "";
    return this;
  }

  /**
   * Removes spaces that fall after a break point from spaceCount, since they are not drawn on that
   * line.
   */
  private static int countSpaces(CharSequence s, int begin, int end) {
    int count = 0;
    while (begin < end)
      if (' ' == s.charAt(begin++))
        count++;
    return count;
  }

  /**
   * spaceBefore wins first, then the leading after the first line. The first line uses the
   * baseline part of the alignment.
   */
  private float baseline() {
    float ascent = 0;
    if (spaceBefore >= 0)
      ascent = spaceBefore;
    else if (metrics.height() != 0)
      ascent = leading;
    else switch (alignment & 0xf00) {
    case 1280:
      // A negative x-height moves the first baseline above the block top.
      ascent = -font.scaleXHeight(fontSize);
      break;
    case 512:
      ascent = font.scaleCapHeight(fontSize);
      break;
    case 768:
      ascent = font.scaleDescent(fontSize);
      break;
    // 1024 places the first baseline exactly at the block top.
    case 1024:
      break;
    default:
      ascent = font.scaleAscent(fontSize);
      break;
    }
    return ascent;
  }

  /**
   * Sets line spacing. This is called leading in typography.
   * @param spacing the vertical spacing between baselines of successive lines.
   * @return this instance
   */
  public TextBlock setLeading(float spacing) {
    leading = spacing;
    // Needs output to be set, which the no-argument constructor does not do.
    output.addOperator("TL", PdfReal.of(spacing));
    return this;
  }

  /**
   * The size of the block to position the text within.
   * @param width the width of the block
   * @param height the height of the block
   * @return this instance
   */
  public TextBlock setSize(float width, float height) {
    this.width = width;
    this.height = height;
    return this;
  }

  /**
   * Sets the alignment in both horizontal and vertical directions.
   * Once lines have been laid out, only the horizontal alignment is changed.
   * @param alignment the alignment constant
   * @return the instance
   */
  public TextBlock setAlignment(int alignment) {
    // Before any line is laid out both parts change. Afterwards the baseline part is kept.
    if (metrics.height() == 0)
      this.alignment = alignment;
    else {
      this.alignment &= 0xf00;
      this.alignment |= alignment & 0xf;
    }
    return this;
  }

  /**
   * Sets the font and size.
   * @param font the font to use
   * @param size the font size to scale by
   * @return this instance
   */
  public TextBlock setFont(FontDictionary font, float size) {
    this.font = font;
    fontSize = size;
    line.setNamedNumber(font.fontName, size);
    return this;
  }

  /**
   * An alternative method of setting the size and leading at the same time.
   * @param font the font to use
   * @param size the font size to scale by
   * @param spacing leading as a multiple of the size
   * @return this instance
   */
  public TextBlock setFont(FontDictionary font, float size, float spacing) {
    return setFont(font, size).setLeading(size*spacing);
  }

  /**
   * Adds text according to the width of the block and writes lines as they are filled.
   * If the block height is fully filled (or exceeded) the rest of the text is kept in {@link #text},
   * otherwise {@link #text} is set empty.
   * @param str the text to write into the block
   * @return this instance
   */
  public TextBlock layout(CharSequence str) {
    if (!overflows()) {
      FontMetrics mets = font.metrics;
      final int len = str.length();
      int wordIndex = -1;
      int lineStart = 0;
      int i = 0;
      while (i < len) {
        char c = str.charAt(i);
        // Widths and kerning are multiplied by fontSize, so the metrics are per unit of size.
        float advance = mets.charWidth(c)*fontSize;
        if (previousChar != -1)
          advance += mets.kerning((char)previousChar, c)*fontSize;
        switch (c) {
        case '\n':
          // After a trailing space the earlier break point is kept, so trailing spaces are neither
          // drawn nor counted.
          if (previousChar != ' ' || wordIndex == -1) {
            lineEnd = cursorX;
            wordIndex = i;
          }
          if (!atLineStart) {
            spaceCount -= countSpaces(str, wordIndex, i);
            appendText(str, lineStart, wordIndex);
          }
          // If the block is full after this paragraph, text keeps everything after the newline.
          if ((flush(true)).overflows())
            return setText(str, i + 1, len);
          wordIndex = -1;
          i++;
          lineStart = i;
          continue;
        case ' ':
          // A space past the width breaks at the last word boundary, or at this space if there is
          // none.
          if (cursorX - lineOrigin + advance > width) {

            if (wordIndex == -1) {
              lineEnd = cursorX;
              wordIndex = i;
            }
            if (!atLineStart) {
              spaceCount -= countSpaces(str, wordIndex, i);
              appendText(str, lineStart, wordIndex);
            }

            // Flush the line and check for overflow
            int rest = !atLineStart ? wordIndex : lineStart;
            // When nothing was appended, the remaining text starts at lineStart instead of at the
            // break.
            if (flush(false).overflows())
              return setText(str, rest, len);

            // flushLine has reset the cursor, so the next word is measured against the new line.
            i = lineStart = wordIndex; // Continue on a new line from the word break
            wordIndex = -1; // Reset word index
            continue;

          }
          // Only the first space after a word marks the break, so a run of spaces shares one break
          // point.
          if (previousChar != -1 && previousChar != ' ') {
            lineEnd = cursorX;
            wordIndex = i;
          }
          spaceCount++;
          break;
        default:
          // The first visible character of a line never wraps, so a glyph wider than the block
          // cannot loop forever.
          if (atLineStart) {
            atLineStart = false;
            lineStart = i;
            lineOrigin = cursorX;
          } else {
            if (cursorX - lineOrigin + advance > width) {
              // Without a word break the word is cut at the line end
              if (wordIndex == -1) {
                lineEnd = cursorX;
              } else {
                // The spaces after the break are not drawn on this line, so they leave spaceCount.
                spaceCount -= countSpaces(str, wordIndex, i);
                i = wordIndex;
              }
              // Flush the line
              appendText(str, lineStart, i);
              if (flush(false).overflows())
                return setText(str, i, len);
              wordIndex = -1; // Reset word index
              lineStart = i;
              continue;
            } else switch (Character.getType(c)) {
            // A break is allowed after dashes and closing or other punctuation, which keeps the
            // mark on the current line.
            case Character.DASH_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.CONNECTOR_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
              wordIndex = i + 1;
              lineEnd = cursorX + advance;
              break;
            }
          }
          break;
        }
        previousChar = c;
        cursorX += advance;
        i++;
      }
      // The unfinished line stays pending. A later layout call continues it, with kerning from the
      // last character.
      lineEnd = cursorX;
      if (overflows())
        return setText(str, lineStart, i);

      text = "";
      return appendText(str, lineStart, len);
    }
    // The block is already full, so the whole input is kept in text.
    return setText(str, 0, str.length());
  }

  public TextBlock flush(boolean newParagraph) {
    return flushLine(baseline(), newParagraph);
  }

  /**
   * Sets the distance from the top or the previous baseline to the next line's baseline, in place of the leading.
   * @param space the distance to the next baseline
   * @return this instance
   */
  public TextBlock spaceBefore(float space) {
    spaceBefore = space;
    return this;
  }

  public boolean overflows() {
    // True when the next line's baseline would pass the block height.
    return metrics.height()+baseline() > height;
  }

  /**
   * Font, alignment, leading and spaceBefore are left as they are.
   */
  public TextBlock clear() {
    line.clear();
    metrics.reset();

    text = "";
    previousChar = -1;
    spaceCount = 0;
    wordSpacing =
      lineOrigin =
      lineEnd =
      cursorX =
      lineOffset = 0;
    atLineStart = true;
    return this;
  }

  /**
   * Opens a text object and resets the used extent. Pair it with end().
   */
  public TextBlock strokeBlock() {
    metrics.reset();
    wordSpacing = lineOffset = 0;
    output.addOperator("BT");
    return this;
  }

  /**
   * Emits the last pending line as a paragraph end before closing the text object.
   */
  public TextBlock end() {
    flush(true);
    output.addOperator("ET");
    return this;
  }
}
