/*
 * Holds one glyph's width, bounding box, name and codes; code and unicode stay -1 until set, and
 * copy duplicates every field but shares the name object.
 */
package com.gartera.pdf;

class CharMetrics
	implements Cloneable
{
	public PdfName name;
	public float width;
	public float bboxLeft;
	public float bboxTop;
	public float bboxRight;
	public float bboxBottom;
	public int code = -1;
	public int unicode = -1;

	/**
	 * Create a new shallow copy
	 */
	public CharMetrics copy()
	{
		try
		{
			return (CharMetrics)super.clone();
		}
		catch (CloneNotSupportedException e) { throw new RuntimeException(e); } // already implements Cloneable
	}

	@Override
	public Object clone()
	{
		return copy();
	}
}
