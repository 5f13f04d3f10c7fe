/*
 * Holds integer identifiers for string resources as public constants, so other code can name each
 * string by a field instead of a raw number. Nothing here has behavior or shared state: callers
 * read the fields directly, in any order.
 */
package com.jalvator.ads;

/**
 * Declared final with only static fields, so it serves as a namespace of constants and no instance
 * is needed to read them.
 */
public final class R$string {
    /**
     * These are static final ints set from literals, so Java copies their values into callers at
     * compile time; changing a value here without recompiling those callers leaves them using the
     * old number.
     */
    public static final int abc_action_bar_home_description = 0x7f1005ec;
    public static final int abc_action_bar_up_description = 0x7f1005ed;
    public static final int abc_action_menu_overflow_description = 0x7f1005ee;
    public static final int abc_action_mode_done = 0x7f1005ef;
    public static final int abc_activity_chooser_view_see_all = 0x7f1005f0;
    public static final int abc_activitychooserview_choose_application = 0x7f1005f1;
    public static final int abc_capital_off = 0x7f1005f2;
    public static final int abc_capital_on = 0x7f1005f3;
    public static final int abc_menu_alt_shortcut_label = 0x7f1005f4;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f1005f5;
    public static final int abc_menu_delete_shortcut_label = 0x7f1005f6;
    public static final int abc_menu_enter_shortcut_label = 0x7f1005f7;
    public static final int abc_menu_function_shortcut_label = 0x7f1005f8;
    public static final int abc_menu_meta_shortcut_label = 0x7f1005f9;
    public static final int abc_menu_shift_shortcut_label = 0x7f1005fa;
    public static final int abc_menu_space_shortcut_label = 0x7f1005fb;
    /**
     * Values rise with the alphabetical field order but not by one each time: the space label
     * holds 0x7f1005fb and this one 0x7f1005fd, so code must not derive an identifier by adding to
     * a neighbour's value.
     */
    public static final int abc_menu_sym_shortcut_label = 0x7f1005fd;
    public static final int abc_prepend_shortcut_label = 0x7f1005fe;
    public static final int abc_search_hint = 0x7f1005ff;
    public static final int abc_searchview_description_clear = 0x7f100600;
    public static final int abc_searchview_description_query = 0x7f100601;
    public static final int abc_searchview_description_search = 0x7f100602;
    public static final int abc_searchview_description_submit = 0x7f100603;
    public static final int abc_searchview_description_voice = 0x7f100604;
    public static final int abc_shareactionprovider_share_with = 0x7f100605;
    public static final int abc_shareactionprovider_share_with_application = 0x7f100606;
    public static final int abc_toolbar_collapse_description = 0x7f100607;
    /**
     * This prefix group starts at 0x7f10067f, far above 0x7f100607 on the line before, so the
     * identifiers do not form one contiguous range.
     */
    public static final int common_google_play_services_enable_button = 0x7f10067f;
    public static final int common_google_play_services_enable_text = 0x7f100680;
    public static final int common_google_play_services_enable_title = 0x7f100681;
    public static final int common_google_play_services_install_button = 0x7f100682;
    public static final int common_google_play_services_install_text = 0x7f100683;
    public static final int common_google_play_services_install_title = 0x7f100684;
    public static final int common_google_play_services_notification_channel_name = 0x7f100685;
    public static final int common_google_play_services_notification_ticker = 0x7f100686;
    public static final int common_google_play_services_unknown_issue = 0x7f100687;
    public static final int common_google_play_services_unsupported_text = 0x7f100688;
    public static final int common_google_play_services_update_button = 0x7f100689;
    public static final int common_google_play_services_update_text = 0x7f10068a;
    public static final int common_google_play_services_update_title = 0x7f10068b;
    public static final int common_google_play_services_updating_text = 0x7f10068c;
    public static final int common_google_play_services_wear_update_text = 0x7f10068d;
    public static final int common_open_on_phone = 0x7f100690;
    public static final int common_signin_button_text = 0x7f100691;
    public static final int common_signin_button_text_long = 0x7f100692;
    /**
     * The last two entries, 0x7f100909 and 0x7f10093f, are sparser still, so any lookup keyed on
     * these values must treat them as separate integers rather than a range.
     */
    public static final int search_menu_title = 0x7f100909;
    public static final int status_bar_notification_info_overflow = 0x7f10093f;
}
