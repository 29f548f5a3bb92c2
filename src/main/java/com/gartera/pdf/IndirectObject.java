/*
 * Wraps a PDF value with an object id and a cross-reference entry, so that writeTo can emit it as
 * a numbered obj block and record where that block starts.
 */
package com.gartera.pdf;

import java.io.IOException;
import java.io.Serializable;

/**
 * PDF object
 */
public class IndirectObject<T extends PdfValue>
	implements PdfWritable, Serializable
{
	public final ObjectId id;
	public XrefEntry xrefEntry;
	public T value;

	public IndirectObject(ObjectId id, XrefEntry xrefEntry, T value)
	{
		this.id = id;
		this.xrefEntry = xrefEntry;
		this.value = value;
	}

	public IndirectObject(XrefTable xref, int generationNumber, T value)
	{
		// The entry starts with offset -1 and is registered in the table at once; writeTo later
		// stores the real byte offset in it.
		this(new ObjectId(xref.nextObjectNumber(), generationNumber),
			new XrefEntry(-1L, generationNumber, false), value);
		xref.add(xrefEntry);
	}

	public IndirectReference reference()
	{
		return new IndirectReference(this);
	}

	@Override
	public void writeTo(PdfOutput out)
		throws IOException
	{
		xrefEntry.offset = out.getBytesWritten();
		out.format("%d %d obj\n", new Object[]{Integer.valueOf(id.number), Integer.valueOf(id.generation)});
		value.writeTo(out);
		out.writeChars("\nendobj\n");
	}
}
