package com.gartera.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents an array object which is a one-dimensional collection of objects arranged sequentially using
 * {@link ArrayList list} properties.
 */
public class PdfArray
	extends ArrayList<PdfValue>
	implements PdfValue
{
	/**
	 * Creates an empty PdfArray.
	 */
	public PdfArray()
	{
		super();
	}

	/**
	 * Creates an empty PdfArray with the given initial capacity.
	 */
	public PdfArray(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Creates a PdfArray describing a rectangular area of a page, by giving the coordinates of two diagonal corners of
	 * the rectangle.
	 *
	 * @param llx the x coordinate of the lower left corner
	 * @param lly the y coordinate of the lower left corner
	 * @param urx the x coordinate of the upper right corner
	 * @param ury the y coordinate of the upper right corner
	 * @return a new PdfArray with the given corners as elements
	 */
	public static PdfArray ofRectangle(float llx, float lly, float urx, float ury)
	{
		// Elements follow the order llx, lly, urx, ury. A 612 by 792 page at the origin gives [ 0
		// 0 612 792 ].
		PdfArray rect = new PdfArray(4);
		rect.add(PdfReal.of(llx));
		rect.add(PdfReal.of(lly));
		rect.add(PdfReal.of(urx));
		rect.add(PdfReal.of(ury));
		return rect;
	}

	/**
	 * Returns a new array containing the passed in values.
	 */
	public static PdfArray of(PdfValue... values)
	{
		PdfArray a = new PdfArray(values.length);
		a.addValues(values);
		return a;
	}

	/**
	 * Returns a direct array, which cannot be an indirect object reference.
	 */
	public PdfArray asArray()
	{
		return this;
	}

	/**
	 * Writes this array to a stream in the PDF data format. Null elements are skipped.
	 *
	 * @param out the output for writing data.
	 * @throws IOException on error writing to the output
	 */
	@Override
	public void writeTo(PdfOutput out)
		throws IOException
	{
		// Every element is followed by a space, so output looks like [ 1 2 ] and an empty array is
		// written as [ ].
		out.writeChars("[ ");
		for (Iterator i=iterator(); i.hasNext(); )
		{
			PdfValue value = (PdfValue)i.next();
			// Null elements are omitted, so the written array can have fewer entries than size().
			if (value != null)
			{
				value.writeTo(out);
				out.writeChar(' ');
			}
		}
		out.writeChar(']');
	}

	/**
	 * Inserts an indirect object reference to the {@link IndirectObject object} specified.
	 * @param obj the object to reference
	 * @return true
	 */
	public boolean addReference(IndirectObject obj)
	{
		// This stores a reference to obj, not obj itself.
		return super.add(obj.reference());
	}

	@Override
	public PdfValue getDirect()
	{
		// An array is always direct, so it returns itself.
		return asArray();
	}

	/**
	 * Inserts these adjacent values.
	 * @param values the values to append
	 */
	public void addValues(PdfValue... values)
	{
		for (int i=0, l=values.length; i<l; i++)
			add(values[i]);
	}
}
