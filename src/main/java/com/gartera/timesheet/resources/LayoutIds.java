/*
 * Holds named int constants that callers read by name, and no two of them share a value. Most are
 * set where they are declared, while five are left blank and assigned in the static initializer.
 */
package com.gartera.timesheet.resources;

public final class LayoutIds {
	/**
	 * An initializer that is a constant expression makes the field a compile-time constant, so the
	 * compiler copies this value into each class that reads it, and a changed value reaches those
	 * classes only when they are recompiled.
	 */
	public static final int sherlock_spinner_item=2130903116;
	public static final int kpp_keypad=2130903090;
	public static final int kpp_date_picker=2130903087;
	public static final int kpp_time_picker=2130903092;
	public static final int kpp_duration_picker=2130903089;
	public static final int kpp_keypad_row=2130903091;
	public static final int kpp_date_month=2130903086;
	public static final int kpp_date_day=2130903085;
	public static final int kpp_date_year=2130903088;
	public static final int abs__action_bar_tab_bar_view=2130903042;
	public static final int abs__action_bar_tab=2130903041;
	public static final int abs__screen_action_bar_overlay=2130903055;
	public static final int abs__screen_action_bar=2130903054;
	public static final int abs__action_bar_title_item=2130903043;
	public static final int abs__action_menu_layout=2130903045;
	public static final int abs__action_menu_item_layout=2130903044;
	public static final int abs__list_menu_item_icon=2130903051;
	public static final int abs__list_menu_item_radio=2130903052;
	public static final int abs__action_bar_home=2130903040;
	public static final int standard_list_item=2130903122;
	public static final int refresh_action=2130903110;
	/**
	 * This is a blank final, so it is not a compile-time constant. Readers fetch it at run time,
	 * which first runs this class's static initializer, and it must be assigned exactly once
	 * there.
	 */
	public static final int sherlock_spinner_dropdown_item;
	public static final int abs__activity_chooser_view=2130903048;
	public static final int abs__activity_chooser_view_list_item=2130903049;
	public static final int abs__screen_simple=2130903056;
	public static final int abs__screen_simple_overlay_action_mode=2130903057;
	public static final int abs__action_mode_close_item=2130903047;
	public static final int abs__simple_dropdown_hint=2130903060;
	public static final int abs__action_mode_bar=2130903046;
	public static final int abs__search_dropdown_item_icons_2line=2130903058;
	public static final int abs__list_menu_item_checkbox=2130903050;
	public static final int abs__search_view=2130903059;
	public static final int abs__popup_menu_item_layout=2130903053;
	public static final int intent_chooser_activity;
	public static final int subtitle_spinner_item;
	public static final int resolve_list_item;
	public static final int save_as_dialog;

	static {
		intent_chooser_activity=2130903080;
		resolve_list_item=2130903113;
		save_as_dialog=2130903114;
		sherlock_spinner_dropdown_item=2130903115;
		subtitle_spinner_item=2130903127;
	}
}
