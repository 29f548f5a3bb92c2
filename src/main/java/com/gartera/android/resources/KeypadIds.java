/*
 * Integer ID constants with the kpp_ prefix. kpp_pattern is set in the static block, so unlike the
 * others it is not a compile-time constant and cannot be a case label.
 */
package com.gartera.android.resources;

public final class KeypadIds {
    public static final int kpp_backspace = 2131230757;
    public static final int kpp_hour_label = 2131230754;
    public static final int kpp_minute_label = 2131230755;
    public static final int kpp_pattern;
    public static final int kpp_second_label = 2131230756;
    public static final int kpp_time_divider = 2131230753;
    
    static {
        kpp_pattern = 2131230752;
    }
}
