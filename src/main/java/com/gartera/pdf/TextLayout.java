package com.gartera.pdf;

/**
 * TextLayout lays out cells in rows.
 */
public class TextLayout
{
	public ContentStream content;
	public Bounds bounds;

	public float originX, originY;
	public float maxWidth = Float.MAX_VALUE;
	public float spacing;

	private boolean justify = true;

	private int cellCount;
	private TextCell[] cells;

	private float[] widths;
	private int widthSum;

	public TextLayout()
	{
		this(null, new Bounds());
	}

	public TextLayout(ContentStream content, Bounds bounds)
	{
		this.content = content;
		this.bounds = bounds;
	}

	public TextLayout(ContentStream content, Bounds bounds, float posX, float posY)
	{
		this(content, bounds);
		originX = posX;
		originY = posY;
	}

	/**
	 * Reset the bounds and clear any cells.
	 */
	public TextLayout reset()
	{
		bounds.reset();
		widthSum = 0;
		cellCount = 0;
		return this;
	}

	/**
	 * Set the maximum line width.
	 */
	public TextLayout setMaxWidth(float maxWidth)
	{
		this.maxWidth = maxWidth;
		return this;
	}

	/**
	 * Set the available width (used for justification) and the maximum height of a row.
	 */
	public TextLayout setOrigin(float x, float y)
	{
		originX = x;
		originY = y;
		return this;
	}

	/**
	 * Set the widths to use by addCell(int).
	 */
	public TextLayout setWidths(float... widths)
	{
		int size = widths.length;
		if (null == this.widths || this.widths.length != size)
			this.widths = new float[widths.length];
		System.arraycopy(widths, 0, this.widths, 0, size);
		return this;
	}

	/**
	 * Add a new cell spanning the given number of columns.
	 */
	public TextCell addCell(int span)
	{
		// justify must run first, because it allocates cells with one slot per width. A row with
		// more cells than widths fails. Cell objects are reused from row to row.
		TextCell cell = cells[cellCount];
		if (cell == null)
			cells[cellCount] = cell = new TextCell(this);
		cellCount++;
		cell.span = span;
		cell.alignment = 17;
		// widthSum counts the columns used so far, and the cell covers the span columns ending at
		// widthSum - 1. Example: with spacing 4 and widths 100, 50, 80, calling addCell(1) and
		// then addCell(2) gives the second cell a width of 80 + 4 + 50 = 134.
		widthSum += span;
		int index = widthSum - 1;
		float cellWidth = widths[index];
		while (--span > 0)
			cellWidth += spacing + widths[--index];
		cell.width = cellWidth;
		cell.box.reset();
		cell.clear();
		return cell;
	}

	/**
	 * Determines the maximum cell height.
	 */
	public float measureWidth()
	{
		// This returns the tallest cell height, margins included, which flushLine uses as the row
		// height. It is 0 when the row has no cells.
		float w = 0;
		for (int i=cellCount; --i>=0; )
		{
			TextCell cell = cells[i];
			float h = cell.box.height() + cell.margin.top + cell.margin.bottom;
			if (h > w)
				w = h;
		}
		return w;
	}

	/**
	 * Set the spacing between cells.
	 */
	public TextLayout setSpacing(float spacing)
	{
		this.spacing = spacing;
		return this;
	}

	/**
	 * Justifies the cells within the available width.
	 * Negative widths are treated as automatic widths which share any remaining space.
	 */
	public TextLayout justify()
	{
		if (!justify)
			return this;
		int size = widths.length;
		float sum = 0;
		int countAuto = 0;
		for (int i=size; --i>=0; )
		{
			float w = widths[i];
			if (w < 0)
			{
				countAuto++;
				sum -= w;
			}
			else
				sum += w;
		}
		// originX is used as the total width to fill, minus the spacing between columns. Example:
		// originX 300, spacing 10 and widths 100, -50 give available 290 and sum 150. There is one
		// automatic column, so extra is 140 and the widths become 100 and 190.
		float availableWidth = originX - spacing * Math.max(size - 1, 0);
		float remainingWidth = availableWidth - sum;
		float extraWidth = 0;
		float multiplier = availableWidth / sum;
		// With no automatic columns, or when the fixed widths overflow, every width is scaled by
		// the same factor instead.
		if (multiplier > 1 && countAuto > 0)
		{
			extraWidth = remainingWidth / countAuto;
			multiplier = 1;
		}
		for (int i=size; --i>=0; )
		{
			float newWidth = widths[i];
			if (newWidth < 0)
				newWidth = extraWidth - newWidth;
			widths[i] = newWidth * multiplier;
		}
		cells = new TextCell[size];
		// This runs only once. Later calls return without rescaling widths or reallocating cells.
		justify = false;
		return this;
	}

	/**
	 * Pushes the current row of cells to the content stream.
	 * When the cells won't fit, false is returned leaving the cells untouched.
	 */
	public boolean flushLine()
	{
		final float availableHeight = measureWidth();
		// When bounds has no height yet, the first row starts at bounds.bottom with no spacing
		// above it.
		boolean autoNewLine = bounds.height() == 0;
		float y = bounds.bottom;
		if (!autoNewLine)
			y -= spacing;
		// The row is refused when its lower edge, y - availableHeight, would fall below -originY.
		// Nothing is written and the cells remain for another try.
		if (availableHeight - y > originY)
			return false;
		float x = 0;
		Bounds r = new Bounds();
		for (int i=0, count=cellCount; --count>=0; i++)
		{
			TextCell cell = cells[i];
			// An empty cell writes nothing but still takes its width and spacing, which keeps
			// later columns aligned.
			if (!cell.isEmpty())
			{
				r.set(x, y - availableHeight, x + cell.width, y).inset(cell.margin);
				// Each cell is wrapped in save and restore so its graphics state changes do not
				// carry into the next cell.
				content.saveState();
				content.showAligned(cell.box, r, cell.alignment);
				content.addAll(cell);
				content.restoreState();
			}
			x += cell.width + spacing;
		}
		bounds.bottom = y - availableHeight;
		widthSum = 0;
		cellCount = 0;
		return true;
	}

	/**
	 * Returns an approximate baseline position for content within a cell.
	 */
	public float baseline()
	{
		return bounds.bottom - spacing * 0.5f;
	}

	/**
	 * Add a new cell spanning a single column.
	 */
	public TextCell newCell()
	{
		return addCell(1);
	}
}
