/*
 * Draws one string with a single drawText call inside a plain View. The constructor collects size,
 * typeface, colors, gravity and text, first from an optional text-appearance style and then from
 * the view's own attributes, which override it. onMeasure sizes a box from font metrics or from
 * actual glyph bounds, depending on bits in alignment. onSizeChanged, rerun from onLayout,
 * positions that box by gravity, and onDraw draws the text offset by the box origin. Typefaces
 * loaded from asset paths are shared across instances through a static, synchronized map of soft
 * references.
 */
package com.gartera.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.gartera.android.resources.Styleables;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class FastText extends View {

    /**
     * Fills the given Rect with the tight pixel bounds of text relative to its baseline origin,
     * allocating a Rect only when none is passed.
     */
    static private Rect measureTextBounds(final Paint paint, final String text, Rect bounds) {
        if (bounds == null)
            bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * Process-wide cache of asset typefaces keyed by path; soft references let unused typefaces be
     * collected, and a cleared entry reads as a miss, so applyTypeface loads the font again.
     */
    static private final HashMap typefaceCache = new HashMap();

    static private Typeface getCachedTypeface(final String path) {
        synchronized (typefaceCache) {
            final SoftReference ref = (SoftReference)typefaceCache.get(path);
            return ref != null ? (Typeface)ref.get() : null;
        }
    }

    static private void cacheTypeface(final String path, final Typeface typeface) {
        synchronized (typefaceCache) {
            typefaceCache.put(path, new SoftReference(typeface));
        }
    }

    /**
     * Anti-aliased, subpixel-positioned paint shared by measuring and drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    /**
     * Text box relative to the baseline origin, chosen in onMeasure; top is usually negative,
     * while left and right span the horizontal extent.
     */
    private final Rect textBounds = new Rect();

    private ColorStateList textColors;
    /**
     * Top-left of the text box inside the padded area, set by gravity in onSizeChanged.
     */
    private int textX;
    private int textY;
    private String text;
    /**
     * Optional substitute string for vertical glyph bounds, so the height can stay fixed while the
     * shown text changes.
     */
    private String measureText;
    private int gravity = Gravity.LEFT | Gravity.TOP;
    /**
     * Bit flags choosing how onMeasure derives each edge of textBounds; 0 means the font's top and
     * bottom and the advance width.
     */
    private int alignment = 0;

    public FastText(final Context context) {
        this(context, null, 0);
    }

    public FastText(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // -1 means no typeface style or id was given; the default size of 15 is used as raw
        // pixels.
        int typefaceStyle = -1;
        int textSize = 15;
        ColorStateList textColors = null;
        int typefaceId = -1;
        String typefamily = null;
        String typepath = null;

        final TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.FastText, defStyle, 0);

        // A resource id in the first styleable slot, if set, names a text appearance style that is
        // read before the view's own attributes.
        final int resId = ta.getResourceId(0, -1);
        final TypedArray ta_ap = resId!=-1 ? context.obtainStyledAttributes(resId, Styleables.TextAppearance) : null;
        if (ta_ap != null) {
            final int indexCount = ta_ap.getIndexCount();
            for (int i = 0; i < indexCount; ++i) {
                final int attr = ta_ap.getIndex(i);
                switch (attr) {
                case 0:
                    textSize = ta_ap.getDimensionPixelSize(attr, textSize);
                    break;
                case 1:
                    typefaceId = ta_ap.getInt(attr, -1);
                    break;
                case 2:
                    typefaceStyle = ta_ap.getInt(attr, -1);
                    break;
                case 3:
                    textColors = ta_ap.getColorStateList(attr);
                    break;
                case 7:
                case 9:
                    typefamily = ta_ap.getString(attr);
                    break;
                case 8:
                    typepath = ta_ap.getString(attr);
                    break;
                }
            }
            ta_ap.recycle();
        }

        // The view's own attributes are read second, so they override the text appearance; size,
        // typeface id and style fall back to the appearance values already read.
        final int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; ++i) {
            final int attr = ta.getIndex(i);
            switch (attr) {
            case 1:
                textSize = ta.getDimensionPixelSize(attr, textSize);
                break;
            case 2:
                typefaceId = ta.getInt(attr, typefaceId);
                break;
            case 3:
                typefaceStyle = ta.getInt(attr, typefaceStyle);
                break;
            case 4:
                textColors = ta.getColorStateList(attr);
                break;
            case 5:
                setGravity(ta.getInt(attr, -1));
                break;
            case 6:
                setText(ta.getText(attr));
                break;
            case 7:
            case 9:
                typefamily = ta.getString(attr);
                break;
            case 8:
                typepath = ta.getString(attr);
                break;
            case 10:
                setMeasureText(ta.getText(attr));
                break;
            case 11:
                alignment = ta.getInt(attr, 0);
                break;
            }
        }

        // Typeface, size and color are applied once both sources are merged; color defaults to
        // black.
        applyTypeface(typepath, typefamily, typefaceId, typefaceStyle);
        setTextSize(textSize);
        setTextColor(textColors != null ? textColors : ColorStateList.valueOf(Color.BLACK));

        ta.recycle();
    }

    /**
     * Chooses a typeface in order of priority: an asset path (cache first, then load and cache),
     * then a family name with the style, then a built-in family by id. The last path also fakes
     * any missing bold or italic.
     */
    private void applyTypeface(final String typepath, final String typefamily, final int typefaceId,
            final int typefaceStyle) {
        Typeface typeface = null;
        if (typepath != null) {
            typeface = getCachedTypeface(typepath);
            if (typeface != null) {
                setTypeface(typeface);
                return;
            }
            typeface = Typeface.createFromAsset(getContext().getAssets(), typepath);
            if (typeface != null) {
                cacheTypeface(typepath, typeface);
                setTypeface(typeface);
                return;
            }
        }
        if (typefamily != null) {
            typeface = Typeface.create(typefamily, typefaceStyle);
            if (typeface != null) {
                setTypeface(typeface);
                return;
            }
        }
        switch (typefaceId) {
        case 1:
            typeface = Typeface.SANS_SERIF;
            break;
        case 2:
            typeface = Typeface.SERIF;
            break;
        case 3:
            typeface = Typeface.MONOSPACE;
            break;
        }
        setTypefaceStyle(typeface, typefaceStyle);
    }

    /**
     * A positive style derives a styled typeface from the given one or the default, then fakes
     * whatever the result lacks: need holds the requested bits the typeface lacks, e.g.
     * BOLD_ITALIC (3) requested from a BOLD-only face leaves 2, so only a -0.25 skew is added. A
     * style of 0 or less clears fake bold and skew and uses the typeface as given.
     */
    public void setTypefaceStyle(final Typeface typeface, final int style) {
        if (style > 0) {
            Typeface tf;
            if (typeface == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(typeface, style);
            }
            setTypeface(tf);
            final int need = style & ~(tf != null ? tf.getStyle() : 0);
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setTypeface(typeface);
        }
    }

    /**
     * Color follows the view's drawable state. Subtracting textBounds left and top moves the
     * baseline so the box's top-left lands at the gravity position; with top -20, textY 5 and
     * paddingTop 4, the baseline is at y 29.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) {
            paint.setColor(textColors.getColorForState(getDrawableState(), Color.BLACK));
            canvas.drawText(text, 0, text.length(), getPaddingLeft() + textX - textBounds.left,
                    getPaddingTop() + textY - textBounds.top, paint);
        }
    }

    /**
     * Builds textBounds from the alignment flags. Flag 8 takes the top from glyph bounds, flag 1
     * from ascent, and otherwise the font's top is used. Flag 16 takes the bottom from glyph
     * bounds, flag 2 puts it on the baseline, flag 4 uses descent, and otherwise the font's bottom
     * is used. Flag 32 takes left and right from glyph bounds, and otherwise the box spans the
     * advance width from zero. Vertical glyph bounds use measureText when it is set; horizontal
     * ones always use the shown text.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (text != null) {
            final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            boolean gotBounds = false;
            Rect bounds = null;
            if ((alignment & 8) != 0) {
                bounds = measureTextBounds(paint, measureText != null ? measureText : text, bounds);
                gotBounds = true;
                textBounds.top = bounds.top;
            } else if ((alignment & 1) != 0) {
                textBounds.top = metrics.ascent;
            } else {
                textBounds.top = metrics.top;
            }
            if ((alignment & 16) != 0) {
                if (!gotBounds) {
                    bounds = measureTextBounds(paint, measureText != null ? measureText : text, bounds);
                }
                textBounds.bottom = bounds.bottom;
            } else if ((alignment & 2) != 0) {
                textBounds.bottom = 0;
            } else if ((alignment & 4) != 0) {
                textBounds.bottom = metrics.descent;
            } else {
                textBounds.bottom = metrics.bottom;
            }
            if ((alignment & 32) != 0) {
                // Re-measures unless flag 8 already measured the shown text itself.
                if (!gotBounds || measureText != null)
                    bounds = measureTextBounds(paint, text, bounds);
                textBounds.left = bounds.left;
                textBounds.right = bounds.right;
            } else {
                textBounds.left = 0;
                // Advance width rounded to the nearest pixel.
                textBounds.right = (int)(paint.measureText(text) + 0.5f);
            }
            width = textBounds.width() + getPaddingLeft() + getPaddingRight();
            height = textBounds.height() + getPaddingTop() + getPaddingBottom();
        }

        // Without text, only the suggested minimums count; resolveSize then applies the parent's
        // spec.
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());

        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Places the textBounds box inside the padded area by gravity; e.g. CENTER with a 100 x 40
     * area and a 60 x 20 box gives textX 20 and textY 10.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (text != null) {
            final Rect containerRect = new Rect(0, 0, w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop()
                    - getPaddingBottom());
            final Rect gravityRect = new Rect();
            Gravity.apply(gravity, textBounds.width(), textBounds.height(), containerRect, gravityRect);
            textX = gravityRect.left;
            textY = gravityRect.top;
        }
    }

    /**
     * Positioning reruns on every layout because a new measurement can change textBounds without
     * changing the view size, in which case onSizeChanged would not be called.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        onSizeChanged(right - left, bottom - top, right - left, bottom - top);
    }

    /**
     * Unchanged values are ignored; a change needs a layout pass because onLayout recomputes the
     * text position.
     */
    public void setGravity(final int gravity) {
        if (gravity != this.gravity) {
            this.gravity = gravity;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Changes the alignment flags read by onMeasure; unchanged values are ignored.
     */
    public void setMeasure(final int alignment) {
        if (alignment != this.alignment) {
            this.alignment = alignment;
            requestLayout();
            invalidate();
        }
    }

    public void setMeasureText(final int resId) {
        setMeasureText(getContext().getString(resId));
    }

    /**
     * Empty or null input is stored as null, so vertical bounds fall back to the shown text.
     */
    public void setMeasureText(final CharSequence measureText) {
        this.measureText = TextUtils.isEmpty(measureText) ? null : measureText.toString();
        requestLayout();
        invalidate();
    }

    public void setText(final int resId) {
        setText(getContext().getString(resId));
    }

    /**
     * Empty or null text is stored as null; nothing is then drawn, and the view measures at its
     * minimum size.
     */
    public void setText(final CharSequence text) {
        this.text = TextUtils.isEmpty(text) ? null : text.toString();
        requestLayout();
        invalidate();
    }

    /**
     * A color change does not affect size, so only a redraw is requested.
     */
    public void setTextColor(final int color) {
        textColors = ColorStateList.valueOf(color);
        invalidate();
    }

    public void setTextColor(final ColorStateList colors) {
        textColors = colors;
        invalidate();
    }

    /**
     * Skipped when the size is unchanged, avoiding a needless layout pass.
     */
    public void setTextSize(final float textSize) {
        if (textSize != paint.getTextSize()) {
            paint.setTextSize(textSize);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Compared by reference; a different typeface changes the metrics, so a layout pass is
     * requested as well.
     */
    public void setTypeface(final Typeface typeface) {
        if (typeface != paint.getTypeface()) {
            paint.setTypeface(typeface);
            requestLayout();
            invalidate();
        }
    }
}
