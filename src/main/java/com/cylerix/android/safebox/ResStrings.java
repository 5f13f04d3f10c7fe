/*
 * Collects the string resource ids of the safe box screens. Each field copies the id of the same
 * name from the keepsecure app's R.string, so callers in this package read ResStrings instead of
 * that R class. The fields hold ids, not text: the text comes from a Context or Resources when it
 * is used, and that lookup picks the translation for the current locale.
 */
package com.cylerix.android.safebox;

import com.cylerix.android.keepsecure.R;

/** Strings of the safe box screens (the app's R.string). */
public final class ResStrings {
    /**
     * Private, so the class serves only as a set of constants and is never instantiated.
     */
    private ResStrings() {
    }

    /**
     * Names stay exactly as in the resources and follow their sorted order, so a renamed or
     * deleted string fails the build here rather than at each use.
     */
    public static final int already_lock_file = R.string.already_lock_file;
    public static final int apply = R.string.apply;
    public static final int btn_local_media_lock = R.string.btn_local_media_lock;
    public static final int btn_stop_delete = R.string.btn_stop_delete;
    public static final int btn_stop_unlock = R.string.btn_stop_unlock;
    public static final int delete = R.string.delete;
    public static final int delete_file_remind_dialog_content = R.string.delete_file_remind_dialog_content;
    public static final int dialog_bgr_delete_media = R.string.dialog_bgr_delete_media;
    public static final int dialog_bgr_unlock_media = R.string.dialog_bgr_unlock_media;
    /**
     * Any of these ids given to NormalDialogBuilder.setPositiveButton or setNegativeButton must
     * name a plain, unstyled string. That builder casts the result of getText to String, and a
     * styled string would make the cast fail.
     */
    public static final int dialog_btn_cancel = R.string.dialog_btn_cancel;
    public static final int dialog_btn_confirm = R.string.dialog_btn_confirm;
    public static final int dialog_content_stop_delete_pic = R.string.dialog_content_stop_delete_pic;
    public static final int dialog_content_stop_lock_pic = R.string.dialog_content_stop_lock_pic;
    public static final int dialog_content_stop_unlock_pic = R.string.dialog_content_stop_unlock_pic;
    public static final int dialog_delete_confirm_content = R.string.dialog_delete_confirm_content;
    public static final int dialog_lock_confirm_content = R.string.dialog_lock_confirm_content;
    public static final int dialog_unlock_confirm_content = R.string.dialog_unlock_confirm_content;
    public static final int edit = R.string.edit;
    public static final int edit_media_cancel = R.string.edit_media_cancel;
    public static final int file = R.string.file;
    public static final int file_send_failed_tips = R.string.file_send_failed_tips;
    public static final int goto_camera_tip = R.string.goto_camera_tip;
    public static final int goto_camera_video_des = R.string.goto_camera_video_des;
    public static final int goto_camera_video_tip = R.string.goto_camera_video_tip;
    public static final int home_txt_album = R.string.home_txt_album;
    public static final int i6_pictures_video = R.string.i6_pictures_video;
    public static final int im_file_msg_send = R.string.im_file_msg_send;
    public static final int im_file_txt_choose2 = R.string.im_file_txt_choose2;
    public static final int image = R.string.image;
    public static final int lock_total_count = R.string.lock_total_count;
    public static final int music = R.string.music;
    public static final int no_file_desc = R.string.no_file_desc;
    public static final int no_open_file_app = R.string.no_open_file_app;
    public static final int other_file = R.string.other_file;
    /**
     * Only the id is handed over here. If a string takes format arguments, the caller must supply
     * them through getString, since these fields carry no text and no argument count.
     */
    public static final int progress_text_delete_pic = R.string.progress_text_delete_pic;
    public static final int progress_text_pic = R.string.progress_text_pic;
    public static final int progress_text_unlock_pic = R.string.progress_text_unlock_pic;
    public static final int recycle_bin_header_title = R.string.recycle_bin_header_title;
    public static final int toast_camera_photo_lock = R.string.toast_camera_photo_lock;
    public static final int toast_camera_video_lock = R.string.toast_camera_video_lock;
    public static final int toast_delete_pic_success = R.string.toast_delete_pic_success;
    public static final int toast_select_empty = R.string.toast_select_empty;
    public static final int toast_unlock_pic_success = R.string.toast_unlock_pic_success;
    public static final int video = R.string.video;
}
