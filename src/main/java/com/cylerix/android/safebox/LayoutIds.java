/*
 * Collects the layout resource ids used by the safe box screens in one holder. Each field copies
 * the id of the same name from the keepsecure app's R.layout, so code in this package can refer to
 * LayoutIds rather than to that R class. The values are set when the class is initialised and stay
 * fixed.
 */
package com.cylerix.android.safebox;

import com.cylerix.android.keepsecure.R;

/** Layouts of the safe box screens (the app's R.layout). */
public final class LayoutIds {
    /**
     * The private constructor keeps this a pure holder of constants, so no instance is ever made.
     */
    private LayoutIds() {
    }

    /**
     * Each field keeps its resource's name unchanged, so renaming or removing a layout file stops
     * the build at this line instead of at every caller.
     */
    public static final int activity_file_list = R.layout.activity_file_list;
    public static final int activity_media_selector = R.layout.activity_media_selector;
    public static final int activity_picture_video = R.layout.activity_picture_video;
    public static final int activity_preview_media = R.layout.activity_preview_media;
    public static final int activity_save_box = R.layout.activity_save_box;
    public static final int activity_save_media_selector = R.layout.activity_save_media_selector;
    /**
     * Fields run in the sorted order of the resource names, with activity_ first and layout_ last.
     * Keeping that order makes a missing or duplicate entry easy to spot.
     */
    public static final int dialog_common_layout = R.layout.dialog_common_layout;
    public static final int dialog_interrupt = R.layout.dialog_interrupt;
    public static final int dialog_interrupt_folder = R.layout.dialog_interrupt_folder;
    public static final int dialog_interrupt_safe = R.layout.dialog_interrupt_safe;
    public static final int dialog_interrupt_safe_folder = R.layout.dialog_interrupt_safe_folder;
    public static final int dialog_lock_confirm = R.layout.dialog_lock_confirm;
    public static final int dialog_secret_dialog = R.layout.dialog_secret_dialog;
    public static final int dialog_tip_layout = R.layout.dialog_tip_layout;
    public static final int dialog_turn_to_safe = R.layout.dialog_turn_to_safe;
    public static final int fragment_file = R.layout.fragment_file;
    public static final int fragment_picture = R.layout.fragment_picture;
    public static final int fragment_preview = R.layout.fragment_preview;
    public static final int fragment_save_picture = R.layout.fragment_save_picture;
    public static final int fragment_save_video = R.layout.fragment_save_video;
    public static final int fragment_video = R.layout.fragment_video;
    public static final int item_lock_file_list = R.layout.item_lock_file_list;
    public static final int item_picture_folder = R.layout.item_picture_folder;
    public static final int item_recycle_bin = R.layout.item_recycle_bin;
    public static final int item_recycle_bin_section = R.layout.item_recycle_bin_section;
    public static final int item_safebox_native_ad = R.layout.item_safebox_native_ad;
    public static final int item_safebox_select_media = R.layout.item_safebox_select_media;
    public static final int item_save_media = R.layout.item_save_media;
    public static final int layout_file_list_footer = R.layout.layout_file_list_footer;
}
