package com.gartera.timesheet;

/**
 * Declares 54 int constants under readable names, with no methods, no instance state and no call
 * order. The values are distinct and fill every number from 0x7f0c0000 to 0x7f0c0035 without a
 * gap. Because each field is a compile-time constant, classes that read one hold a copied number
 * and see a change only when they are recompiled. Entries with a shared prefix mostly take
 * neighbouring values, but the declaration order does not follow them.
 */
@SuppressWarnings("unused")
public final class DimenResources {
  /**
   * The abs__ entries span 0x7f0c000d to 0x7f0c001b; this first one is 0x7f0c0014, not the lowest
   * of them.
   */
  public static final int abs__action_button_min_width = 0x7f0c0014;

  public static final int abs__action_bar_default_height = 0x7f0c000e;

  public static final int abs__action_bar_icon_vertical_padding = 0x7f0c000f;

  public static final int abs__action_bar_subtitle_bottom_margin = 0x7f0c0013;

  public static final int abs__action_bar_subtitle_text_size = 0x7f0c0011;

  public static final int abs__action_bar_subtitle_top_margin = 0x7f0c0012;

  public static final int abs__action_bar_title_text_size = 0x7f0c0010;

  public static final int abs__config_prefDialogWidth = 0x7f0c000d;

  public static final int abs__dialog_min_width_major = 0x7f0c001a;

  public static final int abs__dialog_min_width_minor = 0x7f0c001b;

  public static final int abs__dropdownitem_icon_width = 0x7f0c0017;

  public static final int abs__dropdownitem_text_padding_left = 0x7f0c0015;

  public static final int abs__dropdownitem_text_padding_right = 0x7f0c0016;

  public static final int abs__search_view_preferred_width = 0x7f0c0019;

  public static final int abs__search_view_text_min_width = 0x7f0c0018;

  /**
   * Declared margin, min_height, min_width, padding, but valued min_width 0x7f0c0032, min_height
   * 0x7f0c0033, margin 0x7f0c0034, padding 0x7f0c0035, the highest value in the class.
   */
  public static final int appwidget_margin = 0x7f0c0034;

  public static final int appwidget_min_height = 0x7f0c0033;

  public static final int appwidget_min_width = 0x7f0c0032;

  public static final int appwidget_padding = 0x7f0c0035;

  public static final int cal_event_padding = 0x7f0c002d;

  public static final int cal_event_spacing = 0x7f0c002c;

  public static final int cal_event_text_size = 0x7f0c002e;

  public static final int cal_header_padding = 0x7f0c0028;

  public static final int cal_header_text_size = 0x7f0c0029;

  public static final int cal_label_padding = 0x7f0c002a;

  public static final int cal_label_text_size = 0x7f0c002b;

  public static final int cal_title_padding = 0x7f0c0026;

  public static final int cal_title_text_size = 0x7f0c0027;

  public static final int color_bar_width = 0x7f0c0031;

  /**
   * These two cal_ entries take 0x7f0c002f and 0x7f0c0030, between cal_event_text_size at
   * 0x7f0c002e and color_bar_width at 0x7f0c0031.
   */
  public static final int cal_color_saturation = 0x7f0c002f;

  public static final int cal_color_value = 0x7f0c0030;

  public static final int drawable_padding = 0x7f0c0025;

  public static final int edit_drawable_padding = 0x7f0c0023;

  public static final int edit_layout_adjacent = 0x7f0c0021;

  public static final int edit_layout_adjacent_label = 0x7f0c0022;

  public static final int edit_layout_spacing = 0x7f0c001f;

  public static final int edit_layout_spacing_inner = 0x7f0c0020;

  /**
   * The kpp_ entries hold the low end, 0x7f0c0000 to 0x7f0c000c, but are scattered in declaration;
   * kpp_display_padding further down is 0x7f0c0000.
   */
  public static final int kpp_button_padding = 0x7f0c0002;

  public static final int kpp_dialog_display_text_size = 0x7f0c0008;

  public static final int kpp_dialog_display_text_size_label = 0x7f0c000a;

  public static final int kpp_dialog_display_text_size_small = 0x7f0c0009;

  public static final int kpp_dialog_keypad_text_size = 0x7f0c000b;

  public static final int kpp_dialog_keypad_text_size_small = 0x7f0c000c;

  public static final int kpp_display_padding = 0x7f0c0000;

  public static final int kpp_display_text_size = 0x7f0c0003;

  public static final int kpp_display_text_size_label = 0x7f0c0005;

  public static final int kpp_display_text_size_small = 0x7f0c0004;

  public static final int kpp_indicator_height = 0x7f0c0001;

  public static final int kpp_keypad_text_size = 0x7f0c0006;

  public static final int kpp_keypad_text_size_small = 0x7f0c0007;

  public static final int list_item_padding = 0x7f0c0024;

  /**
   * These three take consecutive values 0x7f0c001c, 0x7f0c001d and 0x7f0c001e in declared order.
   */
  public static final int view_layout_spacing = 0x7f0c001c;

  public static final int view_layout_spacing_inner = 0x7f0c001d;

  public static final int view_layout_spacing_total = 0x7f0c001e;

}
