/*
 * Integer IDs of the custom attributes that the Styleables arrays list. For example, fontAsset
 * equals FastText[8] and TextAppearance[8], so changes here must be matched there.
 */
package com.gartera.android.resources;

public final class Attrs {
    public static final int fontAsset = 2130772000;
    public static final int fontFamily = 2130772001;
    /**
     * Fields assigned in the static block are not compile-time constants, so they cannot be case
     * labels or annotation values and are not inlined into other classes.
     */
    public static final int inverseBackgroundForced;
    public static final int keypadButtonSmallTextSize;
    public static final int keypadButtonStyle = 2130772015;
    public static final int keypadDialogTheme;
    public static final int keypadDisplayBoldStyle = 2130772007;
    public static final int keypadDisplayLabelStyle = 2130772010;
    public static final int keypadDisplayPatternColor = 2130772011;
    public static final int keypadDisplaySmallStyle = 2130772009;
    public static final int keypadDisplayStyle = 2130772006;
    public static final int keypadDisplayThinStyle = 2130772008;
    public static final int keypadDividerStyle = 2130772012;
    public static final int keypadIndicatorColor;
    public static final int keypadIndicatorHeight;
    public static final int keypadStyle;
    public static final int measure = 2130772003;
    public static final int measureText = 2130772002;
    public static final int showSeconds = 2130772017;
    
    static {
        inverseBackgroundForced = 2130772018;
        keypadButtonSmallTextSize = 2130772016;
        keypadDialogTheme = 2130772005;
        keypadIndicatorColor = 2130772014;
        keypadIndicatorHeight = 2130772013;
        keypadStyle = 2130772004;
    }
}
