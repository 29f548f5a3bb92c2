/*
 * Maps names to fixed int identifiers that other code reads by field name; the class holds no
 * other state and no methods. Most values are inline compile-time constants, but the five dialog
 * fields are blank finals that get their values in the static initializer when the class is first
 * initialized.
 */
package com.gartera.timesheet.resources;

/**
 * Together the fields cover 2131230752 through 2131230795 once each: 44 distinct values with no
 * gaps or repeats.
 */
public final class StringIds2 {
	public static final int abs__action_bar_home_description = 2131230758;
	public static final int abs__action_bar_up_description = 2131230759;
	public static final int abs__action_menu_overflow_description = 2131230760;
	public static final int abs__action_mode_done = 2131230761;
	public static final int abs__activity_chooser_view_see_all = 2131230762;
	public static final int abs__activitychooserview_choose_application = 2131230763;
	public static final int abs__shareactionprovider_share_with = 2131230764;
	public static final int abs__shareactionprovider_share_with_application = 2131230765;
	public static final int abs__searchview_description_search = 2131230766;
	public static final int abs__searchview_description_query = 2131230767;
	public static final int abs__searchview_description_clear = 2131230768;
	public static final int abs__searchview_description_submit = 2131230769;
	public static final int abs__searchview_description_voice = 2131230770;
	public static final int abs__activity_chooser_view_dialog_title_default = 2131230771;
	public static final int abs__share_action_provider_share_with = 2131230772;
	public static final int accessibility_actions = 2131230773;
	/**
	 * As blank finals, these are not compile-time constants, so other classes read them at run
	 * time instead of inlining the number, and they cannot be used as switch case labels.
	 */
	public static final int dialog_ok;
	public static final int dialog_cancel;
	public static final int dialog_discard_changes;
	public static final int dialog_failure;
	public static final int dialog_save_as;
	public static final int dialog_sending = 2131230779;
	public static final int filename_untitled = 2131230780;
	public static final int item_delete = 2131230781;
	public static final int item_discard = 2131230782;
	public static final int item_new = 2131230783;
	public static final int item_refresh = 2131230784;
	public static final int item_save = 2131230785;
	/**
	 * Declaration order does not follow numeric order: this group holds the lowest six values,
	 * just below the first abs__ entry at 2131230758.
	 */
	public static final int kpp_pattern = 2131230752;
	public static final int kpp_time_divider = 2131230753;
	public static final int kpp_hour_label = 2131230754;
	public static final int kpp_minute_label = 2131230755;
	public static final int kpp_second_label = 2131230756;
	public static final int kpp_backspace = 2131230757;
	public static final int label_filename = 2131230786;
	public static final int label_no_application = 2131230787;
	public static final int notify_upload_sendto_ongoing = 2131230788;
	public static final int notify_upload_sendto_done = 2131230789;
	public static final int notify_upload_sendto_fail = 2131230790;
	public static final int perm_provider_access_label = 2131230791;
	public static final int perm_provider_access_description = 2131230792;
	public static final int perm_extension_label = 2131230793;
	public static final int perm_extension_description = 2131230794;
	public static final int toast_no_stream = 2131230795;

	static {
		// Assigns 2131230774 through 2131230778, filling the run between accessibility_actions at
		// 2131230773 and dialog_sending at 2131230779; each blank final must be assigned exactly
		// once here.
		dialog_ok = 2131230774;
		dialog_cancel = 2131230775;
		dialog_discard_changes = 2131230776;
		dialog_failure = 2131230777;
		dialog_save_as = 2131230778;
	}
}
