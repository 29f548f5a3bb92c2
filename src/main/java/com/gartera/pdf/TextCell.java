package com.gartera.pdf;

/**
 * TextCell is a sub-stream of the parent stream, at the parent block's margins.
 */
public class TextCell extends ContentStream
{
	final TextLayout layout;
	public final Bounds margin = new Bounds();
	public Bounds box = new Bounds();
	public int alignment;
	public int span;
	public float width;

	/**
	 * Initializes a new TextCell belonging to the given layout.
	 */
	public TextCell(TextLayout layout)
	{
		this.layout = layout;
	}

	/**
	 * Gets the width available for content within the margins.
	 */
	private float availableWidth()
	{
		// This is the width left after both margins. It is negative when the margins add up to
		// more than the width.
		return width - margin.left - margin.right;
	}

	/**
	 * Render the contents of the cell to a TextBlock.
	 *
	 * @param block the TextBlock to append too
	 * @return returns the block for convenience
	 */
	public TextBlock render(TextBlock block)
	{
		// The block is pointed at this cell and its box. flushLine later reads box to find the row
		// height and to align the cell.
		block.output = this;
		block.metrics = box;
		return block.setSize(availableWidth(), layout.maxWidth).layout(block.text);
	}
}
