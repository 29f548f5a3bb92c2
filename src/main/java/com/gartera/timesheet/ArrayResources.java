/*
 * Declares 56 int constants under readable names, with no methods, no instance state and no
 * required call order. Their values are all distinct and together fill the contiguous range
 * 0x7f0e0000 through 0x7f0e0037, so no two names share a number. Each field is static final with a
 * constant initializer, so Java copies the number into every class that reads it. A changed value
 * here therefore reaches those classes only after they are recompiled too.
 */
package com.gartera.timesheet;

/**
 * This annotation affects only compiler and IDE warnings; it is not kept at run time and does not
 * change any value below.
 */
@SuppressWarnings("unused")
public final class ArrayResources {
  /**
   * Fields are not declared in value order: this one is 0x7f0e0021, the next is 0x7f0e0023, and
   * chart_modes further down is 0x7f0e0022, so look an entry up by name, never by position.
   */
  public static final int automation_types = 0x7f0e0021;

  public static final int chart_date_patterns = 0x7f0e0023;

  public static final int chart_date_patterns_24 = 0x7f0e0024;

  public static final int chart_modes = 0x7f0e0022;

  public static final int contact_billing_addresses = 0x7f0e0018;

  public static final int dialog_export_extensions = 0x7f0e0003;

  public static final int dialog_export_names = 0x7f0e001a;

  public static final int dialog_export_types = 0x7f0e0002;

  public static final int dialog_kml_extensions = 0x7f0e0005;

  public static final int dialog_kml_names = 0x7f0e001b;

  public static final int dialog_kml_types = 0x7f0e0004;

  public static final int dialog_report_extensions = 0x7f0e0001;

  public static final int dialog_report_names = 0x7f0e0019;

  /**
   * This is the lowest value in the class, 0x7f0e0000; the next three report and export entries
   * take 0x7f0e0001 to 0x7f0e0003.
   */
  public static final int dialog_report_types = 0x7f0e0000;

  public static final int drawable_automation_types = 0x7f0e000d;

  public static final int drawable_hourly_rate_icons = 0x7f0e000b;

  public static final int drawable_report_icons = 0x7f0e000c;

  public static final int drawable_pdf_layout_icons = 0x7f0e000a;

  public static final int filter_operators = 0x7f0e0020;

  public static final int hourly_rate_groups = 0x7f0e001e;

  public static final int hourly_rate_periods = 0x7f0e001f;

  public static final int hourly_rate_types = 0x7f0e001d;

  public static final int label_price_mileage = 0x7f0e001c;

  public static final int prefs_currency_symbol_names = 0x7f0e0033;

  public static final int prefs_duration_format_names = 0x7f0e0031;

  public static final int prefs_duration_format_values = 0x7f0e0007;

  public static final int prefs_display_editor_names = 0x7f0e002f;

  public static final int prefs_recent_activity_limit_names = 0x7f0e0030;

  public static final int prefs_recent_activity_limit_values = 0x7f0e0006;

  public static final int prefs_time_picker_style_names = 0x7f0e0032;

  public static final int prefs_mileage_unit_names = 0x7f0e0034;

  public static final int prefs_rounding_time_mode_names = 0x7f0e0035;

  public static final int prefs_rounding_time_minute_names = 0x7f0e0036;

  public static final int prefs_rounding_time_minute_values = 0x7f0e0008;

  /**
   * At 0x7f0e0037 this is the highest value in the class, so the first number above the run is
   * 0x7f0e0038.
   */
  public static final int prefs_pdf_layout_names = 0x7f0e0037;

  public static final int prefs_pdf_layout_values = 0x7f0e0009;

  public static final int report_aggregate_names = 0x7f0e0025;

  public static final int report_column_names = 0x7f0e0026;

  public static final int report_row_names = 0x7f0e0027;

  public static final int report_row_types = 0x7f0e0028;

  public static final int report_start_end_modes = 0x7f0e0029;

  public static final int report_tax_modes = 0x7f0e002a;

  public static final int report_timer_rate_export = 0x7f0e002e;

  public static final int report_timer_task_export = 0x7f0e002d;

  public static final int report_tax_names = 0x7f0e002b;

  public static final int report_types = 0x7f0e002c;

  public static final int sql_select_chart = 0x7f0e0015;

  public static final int sql_select_stats_amount_of_time_join = 0x7f0e0014;

  public static final int sql_update_set_xrefs = 0x7f0e0012;

  public static final int sql_update_stats = 0x7f0e0013;

  public static final int sql_update_xrefs = 0x7f0e0011;

  public static final int timespan_names = 0x7f0e0017;

  public static final int weekdays_long = 0x7f0e0016;

  public static final int currency_codes = 0x7f0e0010;

  public static final int currency_names = 0x7f0e000f;

  public static final int chart_series = 0x7f0e000e;

}
