/*
 * Holds integer identifiers, one for each kind of item named after dialog_delete_, all assigned
 * once in the static block below and read by callers at run time.
 */
package com.gartera.timesheet;

public final class DeleteDialogIds {
    public static final int dialog_delete_automation;
    public static final int dialog_delete_break;
    public static final int dialog_delete_expense;
    public static final int dialog_delete_expense_unit;
    public static final int dialog_delete_file;
    public static final int dialog_delete_hourly_rate;
    public static final int dialog_delete_preset;
    public static final int dialog_delete_project;
    public static final int dialog_delete_tag;
    public static final int dialog_delete_task;

    static {
        // Assigning these in a static block rather than at the declaration means they are not
        // compile-time constants, so callers cannot use them as switch case labels.
        dialog_delete_automation = 0x7f0f0007;
        dialog_delete_break = 0x7f0f0000;
        dialog_delete_expense = 0x7f0f0003;
        dialog_delete_expense_unit = 0x7f0f0004;
        dialog_delete_file = 0x7f0f0006;
        dialog_delete_hourly_rate = 0x7f0f0005;
        dialog_delete_preset = 0x7f0f0008;
        dialog_delete_project = 0x7f0f0001;
        dialog_delete_tag = 0x7f0f0009;
        dialog_delete_task = 0x7f0f0002;
    }
}
