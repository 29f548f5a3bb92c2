/*
 * Draws a scrollable, spreadsheet-style grid of cells supplied by a GridModel, with row numbers
 * pinned down the left side and lettered column headers pinned along the top. init reads defaults
 * and styled attributes. onMeasure turns them into a full content size, and onDraw paints only the
 * rows and columns that fall inside the scrolled clip. Touch input goes through a lazily built
 * GestureDetector to this class's own listener callbacks: drags move the view with scrollTo,
 * flings start the Scroller, and computeScroll applies its positions on later frames. Scroll
 * limits come from contentWidth and contentHeight, so updateContentSize must refresh them whenever
 * sizes change.
 */
package com.gartera.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.gartera.android.resources.Styleables;

import java.util.Arrays;

/**
 * Acts as its own gesture listener; only onDown, onScroll and onFling do any work, and the other
 * callbacks are inert.
 */
public class FastTable extends View implements GestureDetector.OnGestureListener {

    /**
     * Integer division rounded up for a positive divisor, e.g. divideCeil(250, 101) is 350 / 101 =
     * 3; used to count partially visible rows and columns.
     */
    static public int divideCeil(final int dividend, final int divisor) {
        return (dividend + divisor - 1) / divisor;
    }

    /**
     * Keeps onScroll inside [0, max]; when the scroll maximum is 0, every value maps to 0.
     */
    static private final int clamp(final int value, final int lowerBounds, final int upperBounds) {
        return value < lowerBounds ? lowerBounds : value > upperBounds ? upperBounds : value;
    }

    /**
     * Line height in pixels: ascent is negative above the baseline, so its negation plus descent
     * spans the full glyph height, truncated to int.
     */
    static private final int fontHeight(final Paint paint) {
        return (int)(-paint.ascent() + paint.descent());
    }

    /**
     * Alphabet used by columnLabel to build column names.
     */
    static private final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

    /**
     * Source of row and column counts and of per-cell styles; while null, nothing is drawn and the
     * view measures as zero.
     */
    private GridModel adapter;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    /**
     * Full scrollable size in pixels, including the header column, the header row and padding; it
     * feeds the scroll ranges, the scroll limits and measurement.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    private TextPaint textPaint;
    private int columnWidth;
    private Paint gridPaint;
    /**
     * Color for header labels only; cell text takes its color from each cell's style.
     */
    private int textColor = 0xff999999; // AARRGGBB
    private Paint backgroundPaint;
    private Typeface[] typefaces;
    /**
     * Pixel width of the row-number header column, taken from measureDigitsWidth and re-evaluated
     * as rows scroll into view.
     */
    private int headerWidth;
    /**
     * Typeface style for header labels; it indexes the four-slot typefaces cache, so it must be 0
     * to 3.
     */
    private int headerStyle = 0;
    /**
     * Header widths indexed by digit count, with -1 marking a slot not yet measured.
     */
    private int[] digitWidthCache;
    private int cellPaddingLeft = 0;
    private int cellPaddingTop = 0;
    private int cellPaddingRight = 0;
    private int cellPaddingBottom = 0;
    /**
     * Reused by rowLabel and columnLabel so labels need no per-frame allocation; each returned
     * label stays valid only until the next label call.
     */
    private final StringBuilder textBuffer = new StringBuilder();

    /**
     * With no attribute set, scrollbars are initialized from the styleable's defaults before init
     * applies the rest.
     */
    public FastTable(final Context context) {
        super(context);
        final TypedArray ta = context.obtainStyledAttributes(Styleables.FastTable);
        initializeScrollbars(ta);
        ta.recycle();

        init(context, null, 0);
    }

    public FastTable(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);

        init(context, attrs, 0);
    }

    public FastTable(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    /**
     * Picks the measured size from a spec: EXACTLY forces the spec size, AT_MOST caps the desired
     * size (desired 800 with AT_MOST 600 gives 600), and UNSPECIFIED keeps the desired size.
     */
    private static int resolveMeasure(final int measureSpec, final int desiredSize) {
        int result = desiredSize;
        final int specMode = View.MeasureSpec.getMode(measureSpec);
        final int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
        case View.MeasureSpec.EXACTLY:
            result = specSize;
            break;
        case View.MeasureSpec.AT_MOST:
            if (desiredSize > specSize)
                result = specSize;
            break;
        case View.MeasureSpec.UNSPECIFIED:
        default:
            break;
        }
        return result;
    }

    /**
     * Sets up paints, caches and defaults, then lets styled attributes override them; defaults are
     * scaled by screen density, e.g. at density 2 the text size becomes 28 px and columns 200 px.
     */
    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.FastTable, defStyle, 0);
        initializeScrollbars(ta);

        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
        // The view paints its own content, so the skip-draw optimization must be off or onDraw
        // would not run.
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);

        final float density = getResources().getDisplayMetrics().density;

        scroller = new Scroller(getContext(), null);

        typefaces = new Typeface[4];
        Arrays.fill(typefaces, null);

        digitWidthCache = new int[10];
        Arrays.fill(digitWidthCache, -1);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xff999999); // AARRGGBB
        // A zero stroke width draws hairlines, one pixel wide regardless of canvas scale.
        gridPaint.setStrokeWidth(0f);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(0xffeeeeee); // AARRGGBB

        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize((int)(14f * density));

        columnWidth = (int)(100f * density);

        // Each branch maps one styleable index to a paint, color or padding setting, and unlisted
        // indices are ignored; the all-sides padding branch sets four fields at once, so for any
        // side whichever matching branch runs later wins.
        final int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; ++i) {
            final int attr = ta.getIndex(i);
            switch (attr) {
            case 50:
                cellPaddingBottom = cellPaddingRight = cellPaddingTop = cellPaddingLeft = ta.getDimensionPixelOffset(
                        attr, 0);
                break;
            case 54:
                cellPaddingBottom = ta.getDimensionPixelOffset(attr, 0);
                break;
            case 51:
                cellPaddingLeft = ta.getDimensionPixelOffset(attr, 0);
                break;
            case 53:
                cellPaddingRight = ta.getDimensionPixelOffset(attr, 0);
                break;
            case 52:
                cellPaddingTop = ta.getDimensionPixelOffset(attr, 0);
                break;
            case 48:
                backgroundPaint.setColor(ta.getColor(attr, 0));
                break;
            case 10:
                textColor = ta.getColor(attr, 0);
                break;
            case 49:
                columnWidth = ta.getDimensionPixelSize(attr, 0);
                break;
            case 8:
                textPaint.setTextSize(ta.getDimension(attr, 0));
                break;
            case 9:
                headerStyle = ta.getInt(attr, 0);
                break;
            case 56:
                gridPaint.setColor(ta.getColor(attr, 0xff999999));
                break;
            case 55:
                gridPaint.setStrokeWidth(ta.getDimension(attr, 0));
                break;
            }
        }

        // Seeds the header width with the two-digit width, the smallest that digitCount returns,
        // using the final text size and cell padding.
        headerWidth = measureDigitsWidth(99);

        ta.recycle();
    }

    /**
     * Each column adds one pixel for its grid line, and the extra rowHeight is the column-header
     * row; e.g. 3 columns of 100 px with a 30 px header and no padding give 3 * 101 + 30 = 333 px
     * wide. Requires a non-null adapter.
     */
    private void updateContentSize() {
        contentWidth = (columnWidth + 1) * adapter.getColumnCount() + headerWidth + getPaddingLeft() + getPaddingRight();
        final int rowHeight = fontHeight(textPaint) + cellPaddingTop + cellPaddingBottom + 1;
        contentHeight = adapter.getRowCount() * rowHeight + rowHeight + getPaddingTop() + getPaddingBottom();
    }

    /**
     * Builds the default typeface for a style once and reuses it until onMeasure clears the cache.
     */
    private Typeface getTypeface(final int style) {
        return typefaces[style] != null ? typefaces[style] : (typefaces[style] = Typeface.defaultFromStyle(style));
    }

    /**
     * The header width for a row index is the text width of that many '0' characters plus left and
     * right cell padding, cached per digit count; for 150, digitCount gives 3 and the measured
     * string is "000".
     */
    private int measureDigitsWidth(final int digits) {
        final int digitCount = digitCount(digits);
        return digitWidthCache[digitCount] != -1 ? digitWidthCache[digitCount] : //
                (digitWidthCache[digitCount] = (int)textPaint.measureText("0000000000".substring(0, digitCount))
                        + cellPaddingLeft + cellPaddingRight);
    }

    /**
     * Digit count used for the header width, never below 2, so every index under 100 shares one
     * width.
     */
    static private int digitCount(final int value) {
        return value < 100 ? 2
                : value < 1000 ? 3
                        : value < 10000 ? 4 : value < 100000 ? 5 : value < 1000000 ? 6 : //
                                value < 100000000 ? 7 : value < 1000000000 ? 8 : 9;
    }

    /**
     * Furthest scroll offset that still keeps the view filled; 0 when the content fits.
     */
    private int getScrollMaxX() {
        return Math.max(contentWidth - getWidth(), 0);
    }

    private int getScrollMaxY() {
        return Math.max(contentHeight - getHeight(), 0);
    }

    /**
     * Builds spreadsheet-style letters: the last letter comes from column % 26, then each higher
     * place is prepended from (value - 1) % 26. Column 0 gives A, 25 gives Z, 26 gives AA and 27
     * gives AB. The result is the shared buffer.
     */
    protected CharSequence columnLabel(final int column) {
        textBuffer.delete(0, textBuffer.length()).append(LETTERS[column % LETTERS.length]);
        for (int value = column / LETTERS.length; value > 0; value /= LETTERS.length)
            textBuffer.insert(0, LETTERS[(value - 1) % LETTERS.length]);
        return textBuffer;
    }

    /**
     * Converts a size in the given TypedValue unit to pixels against the current display metrics,
     * e.g. 14 dip at density 2 becomes 28 px, then applies it through setTextSize.
     */
    public void setTextSizeUnit(final int unit, final float sizeInUnits) {
        final float pixels = TypedValue.applyDimension(unit, sizeInUnits, getContext().getResources()
                .getDisplayMetrics());
        setTextSize(pixels);
    }

    /**
     * One-based row number for display, written into the shared buffer.
     */
    protected CharSequence rowLabel(final int row) {
        return textBuffer.delete(0, textBuffer.length()).append(row + 1);
    }

    /**
     * The scrollbar range is the whole content size, so the thumb tracks the scroll position
     * against the full grid.
     */
    @Override
    protected int computeHorizontalScrollRange() {
        return contentWidth;
    }

    /**
     * Runs during drawing; while the Scroller is active, each frame moves to its current position,
     * capped at the current scroll maxima.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(Math.min(scroller.getCurrX(), getScrollMaxX()), Math.min(scroller.getCurrY(), getScrollMaxY()));
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    public GridModel getAdapter() {
        return adapter;
    }

    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public int getCellPaddingBottom() {
        return cellPaddingBottom;
    }

    public int getCellPaddingLeft() {
        return cellPaddingLeft;
    }

    public int getCellPaddingRight() {
        return cellPaddingRight;
    }

    public int getCellPaddingTop() {
        return cellPaddingTop;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public int getStrokeColor() {
        return gridPaint.getColor();
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    /**
     * On detach, the model's invalidate is called and the reference is dropped, so a reattached
     * view draws nothing until setAdapter is called again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            adapter.invalidate();
            adapter = null;
            System.gc();
        }
    }

    /**
     * A touch stops any running fling. Returning true keeps the GestureDetector receiving the rest
     * of the gesture, which onScroll and onFling need.
     */
    @Override
    public boolean onDown(final MotionEvent e) {
        if (!scroller.isFinished())
            scroller.forceFinished(true);
        return true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (adapter == null)
            return;

        final int scrollX = getScrollX();
        final int scrollY = getScrollY();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        // The clip box is the padded viewport in content coordinates, because the canvas is
        // already translated by the scroll offset.
        final int clipLeft = scrollX + paddingLeft;
        final int clipTop = scrollY + paddingTop;
        final int clipRight = getWidth() + scrollX - paddingRight;
        final int clipBottom = getHeight() + scrollY - paddingBottom;

        // grid line thickness
        final int cellDepth = 1;
        // Each cell reserves one extra pixel at its right and bottom for the grid line drawn
        // later.
        final int cellWidth = columnWidth + cellDepth;
        final int cellHeight = fontHeight(textPaint) + cellPaddingTop + cellPaddingBottom + cellDepth;

        // First row under the viewport; the body starts one cellHeight down, below the
        // column-header row. With cellHeight 20, scrollY 45 and no padding, cellStartY is 2 and
        // cellTop is 20 + 40 = 60.
        final int cellStartY = scrollY / cellHeight;
        int cellTop = paddingTop + cellHeight + cellStartY * cellHeight; // header
                                                                         // is
                                                                         // skipped
        int visibleRowCount = divideCeil(clipBottom - cellTop, cellHeight);
        // Continuing the example with a 200 px tall view, clipBottom is 245 and ceil(185 / 20)
        // gives 10 rows; the count is cut so no row past the model's end is requested.
        if (cellStartY + visibleRowCount > adapter.getRowCount())
            visibleRowCount = adapter.getRowCount() - cellStartY;

        // The header column width follows the digit count of the last visible row index; when it
        // changes, the content size is recomputed so the scroll limits and scrollbar range match.
        final int headerWidthNew = measureDigitsWidth(cellStartY + visibleRowCount - 1);
        if (headerWidth != headerWidthNew) {
            headerWidth = headerWidthNew;
            updateContentSize();
        }

        // Same visible-range computation horizontally, with the body starting after the header
        // column.
        final int cellStartX = scrollX / cellWidth;
        int cellLeft = paddingLeft + headerWidth + cellStartX * cellWidth;
        int visibleColumnCount = divideCeil(clipRight - cellLeft, cellWidth);
        if (cellStartX + visibleColumnCount > adapter.getColumnCount())
            visibleColumnCount = adapter.getColumnCount() - cellStartX;

        // Ascent is negative, so cellPaddingTop + cellY - textAscent places each baseline so the
        // text's top sits at the cell's top padding.
        final int textAscent = (int)textPaint.ascent();

        // All later drawing stays inside the padded viewport.
        canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);

        int cellY = cellTop;
        for (int row = 0; row < visibleRowCount; ++row) {
            int cellX = cellLeft;
            for (int column = 0; column < visibleColumnCount; ++column) {
                // The per-cell clip confines drawColor to this cell and cuts off text wider than
                // the column; save and restore undo it before the next cell.
                canvas.save();
                canvas.clipRect(cellX, cellY, cellX + cellWidth, cellY + cellHeight);
                final CellStyle style = adapter.getCell(cellStartX + column, cellStartY + row);
                if (style != null) {
                    // Style fields reconfigure the shared textPaint per cell, so the header
                    // drawing below resets every property it relies on.
                    canvas.drawColor(style.backgroundColor);
                    textPaint.setTypeface(getTypeface(style.textStyle));
                    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | style.paintFlags);
                    textPaint.setTextAlign(style.align);
                    textPaint.setColor(style.textColor);
                    // The x anchor follows the alignment: the column center, the left padding edge
                    // or the right padding edge.
                    switch (style.align) {
                    case CENTER:
                        canvas.drawText(style.text, style.textStart, style.textEnd, cellWidth / 2 + cellX, cellPaddingTop
                                + cellY - textAscent, textPaint);
                        break;
                    case LEFT:
                        canvas.drawText(style.text, style.textStart, style.textEnd, cellPaddingLeft + cellX,
                                cellPaddingTop + cellY - textAscent, textPaint);
                        break;
                    case RIGHT:
                        canvas.drawText(style.text, style.textStart, style.textEnd, cellWidth - cellPaddingRight + cellX,
                                cellPaddingTop + cellY - textAscent, textPaint);
                        break;
                    }
                } else {
                    // Cells without a style are cleared to full transparency instead of being
                    // painted.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
                canvas.restore();
                cellX += cellWidth;
            }
            cellY += cellHeight;
        }

        // draw header
        textPaint.setTypeface(getTypeface(headerStyle));
        // Headers are drawn after the cells so they cover any cells scrolled beneath them; flags
        // are reset to anti-aliasing only, dropping any flags set by cell styles.
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        // The row header band is pinned to the viewport's left edge and covers the body cells
        // under it.
        canvas.drawRect(clipLeft, clipTop, clipLeft + headerWidth, clipBottom, backgroundPaint);
        final int rowLabelX = clipLeft + headerWidth / 2;
        cellY = cellTop;
        // Row separators stop at the right edge of the last visible column or of the viewport,
        // whichever is nearer.
        final int dragLineMaxX = Math.min(clipRight, visibleColumnCount * cellWidth + cellLeft);
        for (int row = 0; row < visibleRowCount; ++row) {
            final CharSequence label = rowLabel(cellStartY + row);
            canvas.save();
            // The top clip is at least clipTop + cellHeight, so a row label never draws into the
            // column-header band.
            canvas.clipRect(clipLeft, Math.max(cellY, clipTop + cellHeight), clipLeft + headerWidth, cellY + cellHeight);
            canvas.drawText(label, 0, label.length(), rowLabelX, cellPaddingTop
                    + cellY - textAscent, textPaint);
            canvas.restore();
            cellY += cellHeight;
            // The grid line lands on the last pixel of the row just finished.
            canvas.drawLine(clipLeft, cellY - cellDepth, dragLineMaxX, cellY - cellDepth, gridPaint);
        }
        // The column header band is pinned to the top and drawn over the row header's top end,
        // forming the corner.
        canvas.drawRect(clipLeft, clipTop, clipRight, clipTop + cellHeight, backgroundPaint);
        final int colLabelY = cellPaddingTop + clipTop - textAscent;
        final int dragLineMaxY = Math.min(clipBottom, visibleRowCount * cellHeight + cellTop);
        for (int column = 0; column < visibleColumnCount; ++column) {
            final CharSequence label = columnLabel(cellStartX + column);
            canvas.save();
            // The left clip is at least the header column's right edge, so labels of partly
            // scrolled columns do not spill into the corner.
            canvas.clipRect(Math.max(cellLeft, clipLeft + headerWidth), clipTop, cellLeft + cellWidth, clipTop
                    + cellHeight);
            canvas.drawText(label, 0, label.length(), cellWidth / 2 + cellLeft, colLabelY, textPaint);
            canvas.restore();
            cellLeft += cellWidth;
            canvas.drawLine(cellLeft - cellDepth, clipTop, cellLeft - cellDepth, dragLineMaxY, gridPaint);
        }
        // Separators between the header row and the body, and between the header column and the
        // body, are drawn last so nothing covers them.
        canvas.drawLine(clipLeft, clipTop + cellHeight - cellDepth, clipRight, clipTop + cellHeight - cellDepth,
                gridPaint);
        canvas.drawLine(clipLeft + headerWidth - cellDepth, clipTop, clipLeft + headerWidth - cellDepth, clipBottom,
                gridPaint);
    }

    /**
     * Velocities are negated because a finger moving right scrolls the content left. The fling is
     * bounded to [0, max], and the redraw lets computeScroll advance it.
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        scroller.fling(getScrollX(), getScrollY(), -(int)velocityX, -(int)velocityY, 0, getScrollMaxX(), 0,
                getScrollMaxY());
        postInvalidate();
        return true;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
    }

    /**
     * Caches are cleared on every measure so widths taken with an older text size or padding are
     * not reused; the content size is then recomputed.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (adapter != null) {
            Arrays.fill(typefaces, null);
            Arrays.fill(digitWidthCache, -1);
            updateContentSize();
        } else {
            contentWidth = contentHeight = 0;
        }

        final int measuredWidth = resolveMeasure(widthMeasureSpec, contentWidth);
        final int measuredHeight = resolveMeasure(heightMeasureSpec, contentHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * The scroll distance is the finger movement since the last event, positive when moving left
     * or up, so adding it moves content with the finger; both axes are clamped to the scroll
     * limits.
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        scrollTo(clamp(getScrollX() + (int)distanceX, 0, getScrollMaxX()),
                clamp(getScrollY() + (int)distanceY, 0, getScrollMaxY()));
        return true;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    /**
     * The detector is created on first touch; super still handles the event, but only the
     * detector's result decides whether the gesture is consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        super.onTouchEvent(event);

        if (gestureDetector == null)
            gestureDetector = new GestureDetector(getContext(), this);

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Triggers a remeasure, which recomputes the content size from the new model, and a redraw;
     * null leaves an empty view.
     */
    public void setAdapter(final GridModel adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    @Override
    public void setBackgroundColor(final int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    /**
     * Negative widths are rejected; zero is accepted, leaving only the one-pixel grid line per
     * column.
     */
    public void setColumnWidth(final int width) {
        if (width < 0)
            throw new IllegalArgumentException("width");

        columnWidth = width;

        requestLayout();
        invalidate();
    }

    /**
     * Sets the grid line color.
     */
    public void setStrokeColor(final int textColor) {
        gridPaint.setColor(textColor);
        invalidate();
    }

    public void setTextColor(final int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    /**
     * Text size changes row height and header width, so a remeasure is requested along with the
     * redraw.
     */
    public void setTextSize(final float textSize) {
        textPaint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

}
