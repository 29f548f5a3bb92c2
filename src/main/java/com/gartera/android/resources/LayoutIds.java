/*
 * Integer layout ID constants. Every one except kpp_keypad_row is assigned in the static block, so
 * only that one is a compile-time constant usable as a case label or inlined by callers.
 */
package com.gartera.android.resources;

public final class LayoutIds {
    public static final int kpp_date_day;
    public static final int kpp_date_month;
    public static final int kpp_date_picker;
    public static final int kpp_date_year;
    public static final int kpp_duration_picker;
    public static final int kpp_keypad;
    public static final int kpp_keypad_row = 2130903091;
    public static final int kpp_time_picker;

    static {
        kpp_date_day = 2130903085;
        kpp_date_month = 2130903086;
        kpp_date_picker = 2130903087;
        kpp_date_year = 2130903088;
        kpp_duration_picker = 2130903089;
        kpp_keypad = 2130903090;
        kpp_time_picker = 2130903092;
    }
}
