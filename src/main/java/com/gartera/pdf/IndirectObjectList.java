package com.gartera.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class IndirectObjectList
	extends ArrayList
	implements PdfWritable
{
	public XrefTable xref;

	/**
	 * Initializes a new instance of the IndirectObjectList class with the specified cross reference table.
	 *
	 * @param xref the cross reference table that new objects are registered with.
	 */
	public IndirectObjectList(XrefTable xref)
	{
		this.xref = xref;
	}

	/**
	 * Ensures that value is an {@link IndirectObject}.
	 *
	 * @param value the PdfValue to be made indirect.
	 * @param withGen the generation number used when a new object is created
	 * @return value's IndirectObject container
	 */
	public IndirectObject addObject(PdfValue value, int withGen)
	{
		IndirectObject indirect;
		// A value that is already indirect is returned as is and not added again. Passing the same
		// object twice therefore never lists it twice.
		if (value instanceof IndirectObject)
			indirect = (IndirectObject)value;
		else
		{
			indirect = new IndirectObject(xref, withGen, value);
			add(indirect);
		}
		return indirect;
	}

	@Override
	public void writeTo(PdfOutput out)
		throws IOException
	{
		// Objects are written in insertion order. Each one records its own byte offset as it is
		// written.
		for (Iterator i=iterator(); i.hasNext(); )
			((IndirectObject)i.next()).writeTo(out);
	}
}
