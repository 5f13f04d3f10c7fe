/*
 * Collects the view ids used by the safe box file screens as constants of one class that cannot be
 * instantiated. Each field copies the matching value from the generated R.id class, so it always
 * holds whatever id the resource build assigns.
 */
package com.cylerix.android.safebox;

import com.cylerix.android.keepsecure.R;

/** View ids of the safe box file screens (the app's R.id). */
public final class ViewIds {
    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private ViewIds() {
    }

    /**
     * Each constant keeps the name of its resource, so a field and the layout entry it points at
     * can be matched by name.
     */
    public static final int btn_progress_stop = R.id.btn_progress_stop;
    public static final int button_delete = R.id.button_delete;
    public static final int button_remove = R.id.button_remove;
    public static final int button_video = R.id.button_video;
    public static final int complete_num = R.id.complete_num;
    public static final int file_layout = R.id.file_layout;
    public static final int floating_file = R.id.floating_file;
    public static final int layout_file_empty = R.id.layout_file_empty;
    public static final int layout_menu_click = R.id.layout_menu_click;
    public static final int layout_menu_unclick = R.id.layout_menu_unclick;
    public static final int ly_select_all = R.id.ly_select_all;
    public static final int menu_checkbox = R.id.menu_checkbox;
    public static final int preview_image = R.id.preview_image;
    public static final int progress_text = R.id.progress_text;
    public static final int progress_view = R.id.progress_view;
    public static final int recyclerview = R.id.recyclerview;
    public static final int rl_progress_view = R.id.rl_progress_view;
    public static final int total_count = R.id.total_count;
}
