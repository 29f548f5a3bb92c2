/*
 * Attribute ID arrays paired with index constants, where each prefixed constant is a position in
 * the array with the same name. For example, FastText_fontAsset is 8, and FastText[8] equals
 * Attrs.fontAsset.
 */
package com.gartera.android.resources;

public final class Styleables {
    public static final int FastText_android_fontFamily = 7;
    public static final int FastText_android_gravity = 5;
    public static final int FastText_android_text = 6;
    public static final int FastText_android_textAppearance = 0;
    public static final int FastText_android_textColor = 4;
    public static final int FastText_android_textSize = 1;
    public static final int FastText_android_textStyle = 3;
    public static final int FastText_android_typeface = 2;
    public static final int FastText_fontAsset = 8;
    public static final int FastText_fontFamily = 9;
    public static final int FastText_measure = 11;
    public static final int FastText_measureText = 10;
    public static final int KeypadDurationPicker_showSeconds = 0;
    /**
     * Indices belong to their own array: the same textSize attribute sits at index 1 in FastText
     * but at index 0 in TextAppearance.
     */
    public static final int TextAppearance_android_fontFamily = 7;
    public static final int TextAppearance_android_textColor = 3;
    public static final int TextAppearance_android_textColorHighlight = 4;
    public static final int TextAppearance_android_textColorHint = 5;
    public static final int TextAppearance_android_textColorLink = 6;
    public static final int TextAppearance_android_textSize = 0;
    public static final int TextAppearance_android_textStyle = 2;
    public static final int TextAppearance_android_typeface = 1;
    public static final int TextAppearance_fontAsset = 8;
    public static final int TextAppearance_fontFamily = 9;
    public static final int[] FastTable;
    public static final int[] FastText;
    public static final int[] KeypadDurationPicker;
    public static final int[] TextAppearance;
    
    static {
        // Entries are in ascending order. Inserting or moving one shifts the positions the
        // FastText_ constants name, so the array and the constants must change together.
        final int[] fastText = new int[12];
        fastText[0] = 16842804;
        fastText[1] = 16842901;
        fastText[2] = 16842902;
        fastText[3] = 16842903;
        fastText[4] = 16842904;
        fastText[5] = 16842927;
        fastText[6] = 16843087;
        fastText[7] = 16843692;
        fastText[8] = 2130772000;
        fastText[9] = 2130772001;
        fastText[10] = 2130772002;
        fastText[11] = 2130772003;
        FastText = fastText;
        // FastTable reads its attributes by the indices of a declare-styleable that is lost; no layout here sets them
        FastTable = new int[0];
        // This array has a single entry, equal to Attrs.showSeconds, which is read through
        // KeypadDurationPicker_showSeconds = 0.
        KeypadDurationPicker = new int[] { 2130772017 };
        // Ten entries matching the TextAppearance_ indices 0 to 9. As with FastText, the order and
        // the constants must agree.
        final int[] textAppearance = new int[10];
        textAppearance[0] = 16842901;
        textAppearance[1] = 16842902;
        textAppearance[2] = 16842903;
        textAppearance[3] = 16842904;
        textAppearance[4] = 16842905;
        textAppearance[5] = 16842906;
        textAppearance[6] = 16842907;
        textAppearance[7] = 16843692;
        textAppearance[8] = 2130772000;
        textAppearance[9] = 2130772001;
        TextAppearance = textAppearance;
    }
}
