/*
 * Holds integer identifiers for XML resources: an app widget info entry and a preferences entry
 * with six preferences_ variants. Each is assigned once in the static block, so none of them is a
 * compile-time constant.
 */
package com.gartera.timesheet;

public final class XmlResourceIds {
    public static final int appwidget_info;
    public static final int preferences;
    public static final int preferences_backup;
    public static final int preferences_debug;
    public static final int preferences_i18n;
    public static final int preferences_input;
    public static final int preferences_interface;
    public static final int preferences_share;

    static {
        appwidget_info = 0x7f050000;
        preferences = 0x7f050001;
        preferences_backup = 0x7f050002;
        preferences_debug = 0x7f050003;
        preferences_i18n = 0x7f050004;
        preferences_input = 0x7f050005;
        preferences_interface = 0x7f050006;
        preferences_share = 0x7f050007;
    }
}
