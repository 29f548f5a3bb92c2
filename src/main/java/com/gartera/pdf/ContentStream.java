/*
 * Builds a page content stream as an ordered list of content operators. Each drawing or state
 * method appends one operator and returns this stream so calls can be chained, and writeTo emits
 * the list in insertion order, one operator per line. translate and showAligned reduce to a single
 * cm operator, and the named helpers go through addOperator after wrapping floats as PdfReal
 * operands.
 */
package com.gartera.pdf;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class ContentStream extends ArrayList<ContentOperator> implements PdfWritable {

	public TextLayout positionText(float x, float y) {
		return new TextLayout(this, new Bounds(), x, y);
	}

	public TextBlock layoutBlock(TextBlock block, float x, float y) {
		block.output = this;
		return block.setSize(x, y);
	}

	public TextLayout layoutPosition(TextLayout layout, float x, float y) {
		layout.content = this;
		return layout.setOrigin(x, y);
	}

	public ContentStream saveState() {
		add(ContentOperator.SAVE_STATE);
		return this;
	}

	public ContentStream restoreState() {
		add(ContentOperator.RESTORE_STATE);
		return this;
	}
	
	public ContentStream translate(float dx, float dy) {
		// Identity matrix with a translation in the last two slots, so the coordinate system
		// shifts by (dx, dy) without scaling or rotation.
		return concatMatrix(1.0f, 0.0f, 0.0f, 1.0f, dx, dy);
	}

	public ContentStream concatMatrix(float a, float b, float c, float d, float e, float f) {
		add(ContentOperator.matrix(a, b, c, d, e, f));
		return this;
	}
	
	public ContentStream addOperands(float operand, float... more) {
		int n = more.length;
		PdfArray array = new PdfArray(more.length);
		int i = 0;
		// Counts n down while i walks more from index 0, so the array keeps the caller's order.
		while (--n >= 0) {
			array.add(PdfReal.of(more[i++]));
		}
		// The array goes out before operand, matching the operand order of the PDF dash operator
		// d.
		return addOperator("d", array, PdfReal.of(operand));
	}

	public ContentStream showString(PdfString string) {
		return addOperator("Tj", string);
	}
	
	public ContentStream showText(CharSequence text, Charset charset) {
		return showString(new PdfLiteralString(text, charset));
	}

	public ContentStream setNamedNumber(PdfName name, float number) {
		return addOperator("Tf", name, PdfReal.of(number));
	}
	
	public ContentStream moveTo(float x, float y) {
		return addOperator("m", PdfReal.of(x), PdfReal.of(y));
	}

	public ContentStream lineTo(float x, float y) {
		return addOperator("l", PdfReal.of(x), PdfReal.of(y));
	}

	public ContentStream curveTo(float x1, float y1, float x2, float y2, float x, float y) {
		return addOperator("c", PdfReal.of(x1), PdfReal.of(y1), PdfReal.of(x2), PdfReal.of(y2), PdfReal.of(x), PdfReal.of(y));
	}

	public ContentStream closePath() {
		add(ContentOperator.CLOSE_PATH);
		return this;
	}

	public ContentStream strokePath() {
		add(ContentOperator.STROKE_PATH);
		return this;
	}

	public ContentStream fillPath() {
		add(ContentOperator.FILL_PATH);
		return this;
	}

	public ContentStream endPath() {
		add(ContentOperator.END_PATH);
		return this;
	}

	public ContentStream setLineWidth(float lineWidth) {
		return addOperator("w", PdfReal.of(lineWidth));
	}

	public ContentStream setMiterLimit(float miterLimit) {
		return addOperator("M", PdfReal.of(miterLimit));
	}

	public ContentStream setFlatness(float flatness) {
		return addOperator("i", PdfReal.of(flatness));
	}

	public ContentStream showAligned(Bounds from, Bounds to, int align) {
		// Calculate the offsets needed to align the two bounds
		// Low nibble: horizontal alignment
		float dx = to.x - from.x;
		// Low nibble 2 adds the full width difference and 3 adds half of it; any other value keeps
		// the left edges aligned. Example: from.x 0 width 10, to.x 100 width 50, align 0x02 gives
		// dx = 100 + 40 = 140.
		switch (align & 0xf) {
			case 2:
				dx += to.width() - from.width();break;
			case 3:
				dx += 0.5f * (to.width() - from.width());break;
			default:
				break;
		}
		// High nibble: vertical alignment
		float dy = to.y - from.y;
		// High nibble 0x20 subtracts the full height difference and 0x30 half of it; other values
		// leave dy as the plain y difference.
		switch (align & 0xf0) {
			case 32:
				dy -= to.height() - from.height();break;
			case 48:
				dy -= 0.5f * (to.height() - from.height());break;
			default:
				break;
		}
		return translate(dx, dy);
	}
	
	/* Generic operator */
	
	public ContentStream addOperator(String name, PdfValue... operands) {
		add(new ContentOperator(name, operands));
		return this;
	}

	/* (non-Javadoc)
	 * @see com.gartera.pdf.PdfWritable#writeTo(com.gartera.pdf.PdfOutput)
	 */
	@Override
	public void writeTo(PdfOutput out) throws IOException {
		for (ContentOperator op : this) {
			for (PdfValue operand : op.operands) {
				// Each operand is followed by one space and the operator ends the line, so a
				// translate writes its six numbers and then cm.
				operand.writeTo(out);
				out.writeChar(' ');
			}
			out.writeChars(op.operator).writeChar('\n');
		}
	}
}
