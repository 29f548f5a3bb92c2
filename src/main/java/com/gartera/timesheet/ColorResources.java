/*
 * Declares 61 int constants under readable names, with no methods, no instance state and no call
 * order. Values are distinct and lie between 0x7f090000 and 0x7f09003d; 0x7f090034 is the only
 * number in that span not used here. Every field is a compile-time constant, so readers get the
 * number copied in when they are compiled, and a changed value reaches them only after they are
 * rebuilt. Names share prefixes that mostly cluster in nearby values, but declaration order does
 * not follow value order.
 */
package com.gartera.timesheet;

@SuppressWarnings("unused")
public final class ColorResources {
  /**
   * The dark and light variants here take adjacent values, 0x7f09001c and 0x7f09001d; the other
   * abs__ pairs below follow the same dark-then-light step.
   */
  public static final int abs__background_holo_dark = 0x7f09001c;

  public static final int abs__background_holo_light = 0x7f09001d;

  public static final int abs__bright_foreground_disabled_holo_dark = 0x7f090020;

  public static final int abs__bright_foreground_disabled_holo_light = 0x7f090021;

  public static final int abs__bright_foreground_holo_dark = 0x7f09001e;

  public static final int abs__bright_foreground_holo_light = 0x7f09001f;

  /**
   * These four abs__ primary text entries sit at 0x7f090035 to 0x7f090038, apart from the other
   * abs__ entries at 0x7f09001c to 0x7f090021.
   */
  public static final int abs__primary_text_disable_only_holo_dark = 0x7f090035;

  public static final int abs__primary_text_disable_only_holo_light = 0x7f090036;

  public static final int abs__primary_text_holo_dark = 0x7f090037;

  public static final int abs__primary_text_holo_light = 0x7f090038;

  /**
   * The three badge entries are declared break, done, task but numbered task 0x7f09002d, break
   * 0x7f09002e, done 0x7f09002f.
   */
  public static final int badge_break = 0x7f09002e;

  public static final int badge_done = 0x7f09002f;

  public static final int badge_task = 0x7f09002d;

  public static final int cal_divider = 0x7f090028;

  public static final int cal_event_pressed = 0x7f09002b;

  public static final int cal_event_text = 0x7f09002a;

  public static final int cal_future_background = 0x7f090029;

  public static final int cal_header_text = 0x7f090025;

  public static final int cal_label_background = 0x7f090027;

  public static final int cal_label_text = 0x7f090026;

  public static final int cal_title_text = 0x7f090024;

  public static final int chart_grid = 0x7f090033;

  public static final int chart_text = 0x7f090032;

  public static final int common_action_bar_splitter = 0x7f090009;

  /**
   * Declared default, disabled, focused, pressed, but valued default 0x7f090000, pressed
   * 0x7f090001, disabled 0x7f090002, focused 0x7f090003; the light group below keeps the same
   * value order from 0x7f090004.
   */
  public static final int common_signin_btn_dark_text_default = 0x7f090000;

  public static final int common_signin_btn_dark_text_disabled = 0x7f090002;

  public static final int common_signin_btn_dark_text_focused = 0x7f090003;

  public static final int common_signin_btn_dark_text_pressed = 0x7f090001;

  public static final int common_signin_btn_default_background = 0x7f090008;

  public static final int common_signin_btn_light_text_default = 0x7f090004;

  public static final int common_signin_btn_light_text_disabled = 0x7f090006;

  public static final int common_signin_btn_light_text_focused = 0x7f090007;

  public static final int common_signin_btn_light_text_pressed = 0x7f090005;

  /**
   * These two text entries take 0x7f090039 and 0x7f09003a, after the per-state entries at
   * 0x7f090000 to 0x7f090009.
   */
  public static final int common_signin_btn_text_dark = 0x7f090039;

  public static final int common_signin_btn_text_light = 0x7f09003a;

  public static final int disable_black = 0x7f09003b;

  public static final int heading_text_light = 0x7f090023;

  public static final int kpp_divider_color_dark = 0x7f090018;

  public static final int kpp_divider_color_light = 0x7f09001a;

  public static final int kpp_indicator_color = 0x7f09001b;

  public static final int kpp_pattern_color_dark = 0x7f090017;

  public static final int kpp_pattern_color_light = 0x7f090019;

  public static final int label_text_light = 0x7f090022;

  public static final int map_radius_circle = 0x7f090031;

  public static final int map_radius_text = 0x7f090030;

  public static final int project_default = 0x7f09002c;

  /**
   * Most wallet entries fall in 0x7f09000a to 0x7f090016, but wallet_primary_text_holo_light and
   * wallet_secondary_text_holo_dark at the end take 0x7f09003c and 0x7f09003d.
   */
  public static final int wallet_bright_foreground_disabled_holo_light = 0x7f09000f;

  public static final int wallet_bright_foreground_holo_dark = 0x7f09000a;

  public static final int wallet_bright_foreground_holo_light = 0x7f090010;

  public static final int wallet_dim_foreground_disabled_holo_dark = 0x7f09000c;

  public static final int wallet_dim_foreground_holo_dark = 0x7f09000b;

  public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 0x7f09000e;

  public static final int wallet_dim_foreground_inverse_holo_dark = 0x7f09000d;

  public static final int wallet_highlighted_text_holo_dark = 0x7f090014;

  public static final int wallet_highlighted_text_holo_light = 0x7f090013;

  public static final int wallet_hint_foreground_holo_dark = 0x7f090012;

  public static final int wallet_hint_foreground_holo_light = 0x7f090011;

  public static final int wallet_holo_blue_light = 0x7f090015;

  public static final int wallet_link_text_light = 0x7f090016;

  public static final int wallet_primary_text_holo_light = 0x7f09003c;

  public static final int wallet_secondary_text_holo_dark = 0x7f09003d;

}
