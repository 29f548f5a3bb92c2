/*
 * Holds integer identifiers for raw resources: a stylesheet, example entries for hourly rates,
 * report presets and tags, a create entry, and consecutive migrate entries from 1_2 through 8_9.
 * Each field is assigned once in the static block, not at its declaration.
 */
package com.gartera.timesheet;

public final class RawResourceIds {
    public static final int stylesheet;
    public static final int hourly_rates_example;
    public static final int report_presets_example;
    public static final int report_presets_example_5;
    public static final int tags_example;
    public static final int timesheet_create;
    public static final int timesheet_migrate_1_2;
    public static final int timesheet_migrate_2_3;
    public static final int timesheet_migrate_3_4;
    public static final int timesheet_migrate_4_5;
    public static final int timesheet_migrate_5_6;
    public static final int timesheet_migrate_6_7;
    public static final int timesheet_migrate_7_8;
    public static final int timesheet_migrate_8_9;

    static {
        // Assignments appear in ascending value order, not declaration order; stylesheet is
        // declared first but gets the fourth value.
        hourly_rates_example = 0x7f060000;
        report_presets_example = 0x7f060001;
        report_presets_example_5 = 0x7f060002;
        stylesheet = 0x7f060003;
        tags_example = 0x7f060004;
        timesheet_create = 0x7f060005;
        // The migrate entries follow each other without gaps from 1_2 to 8_9, and each value is
        // one more than the one before it.
        timesheet_migrate_1_2 = 0x7f060006;
        timesheet_migrate_2_3 = 0x7f060007;
        timesheet_migrate_3_4 = 0x7f060008;
        timesheet_migrate_4_5 = 0x7f060009;
        timesheet_migrate_5_6 = 0x7f06000a;
        timesheet_migrate_6_7 = 0x7f06000b;
        timesheet_migrate_7_8 = 0x7f06000c;
        timesheet_migrate_8_9 = 0x7f06000d;
    }
}
