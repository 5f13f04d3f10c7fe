package com.cylerix.android.safebox;

import com.cylerix.android.keepsecure.R;

/** View ids of the safe box screens (the app's R.id). */
public final class IdRes {
    private IdRes() {
    }

    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_confirm = R.id.btn_confirm;
    public static final int btn_progress_stop = R.id.btn_progress_stop;
    public static final int btn_select_media_lock = R.id.btn_select_media_lock;
    public static final int button_back = R.id.button_back;
    public static final int button_cancel = R.id.button_cancel;
    public static final int button_delete = R.id.button_delete;
    public static final int button_more = R.id.button_more;
    public static final int button_remove = R.id.button_remove;
    public static final int cb_remind = R.id.cb_remind;
    public static final int complete_num = R.id.complete_num;
    public static final int delete = R.id.delete;
    public static final int dialog_content = R.id.dialog_content;
    public static final int dialog_content_text = R.id.dialog_content_text;
    public static final int dialog_title = R.id.dialog_title;
    public static final int dialog_title_desc = R.id.dialog_title_desc;
    public static final int empty_des = R.id.empty_des;
    public static final int empty_picture_view = R.id.empty_picture_view;
    public static final int floating_camera = R.id.floating_camera;
    public static final int floating_picture = R.id.floating_picture;
    public static final int floating_video = R.id.floating_video;
    public static final int floating_video_camera = R.id.floating_video_camera;
    public static final int goto_camera = R.id.goto_camera;
    public static final int guide_camera_btn = R.id.guide_camera_btn;
    public static final int guide_view = R.id.guide_view;
    public static final int ic_file = R.id.ic_file;
    public static final int icon_empty = R.id.icon_empty;
    public static final int img_1 = R.id.img_1;
    public static final int img_2 = R.id.img_2;
    public static final int img_3 = R.id.img_3;
    public static final int item_media = R.id.item_media;
    public static final int item_select_media = R.id.item_select_media;
    public static final int item_shade = R.id.item_shade;
    public static final int item_shade1 = R.id.item_shade1;
    public static final int item_shade2 = R.id.item_shade2;
    public static final int item_shade3 = R.id.item_shade3;
    public static final int item_video_icon = R.id.item_video_icon;
    public static final int item_video_icon1 = R.id.item_video_icon1;
    public static final int item_video_icon2 = R.id.item_video_icon2;
    public static final int item_video_icon3 = R.id.item_video_icon3;
    public static final int item_video_time = R.id.item_video_time;
    public static final int item_video_time1 = R.id.item_video_time1;
    public static final int item_video_time2 = R.id.item_video_time2;
    public static final int item_video_time3 = R.id.item_video_time3;
    public static final int iv_check = R.id.iv_check;
    public static final int layout_menu_click = R.id.layout_menu_click;
    public static final int layout_menu_unclick = R.id.layout_menu_unclick;
    public static final int layout_pic_empty = R.id.layout_pic_empty;
    public static final int layout_video_empty = R.id.layout_video_empty;
    public static final int loading_view = R.id.loading_view;
    public static final int ly_select_all = R.id.ly_select_all;
    public static final int media_selector_recycler = R.id.media_selector_recycler;
    public static final int menu_bottom = R.id.menu_bottom;
    public static final int menu_checkbox = R.id.menu_checkbox;
    public static final int pager = R.id.pager;
    public static final int pic_recycler = R.id.pic_recycler;
    public static final int preview_media_top_shadow = R.id.preview_media_top_shadow;
    public static final int progress_text = R.id.progress_text;
    public static final int progress_view = R.id.progress_view;
    public static final int remove = R.id.remove;
    public static final int save_media_selector_recycler = R.id.save_media_selector_recycler;
    public static final int save_pic_recycler = R.id.save_pic_recycler;
    public static final int save_video_recycler = R.id.save_video_recycler;
    public static final int section_select = R.id.section_select;
    public static final int section_title = R.id.section_title;
    public static final int select_media = R.id.select_media;
    public static final int send = R.id.send;
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static final int tabLayout = R.id.tabLayout;
    public static final int total_count = R.id.total_count;
    public static final int tv_desc = R.id.tv_desc;
    public static final int tv_file_name = R.id.tv_file_name;
    public static final int tv_folder_name = R.id.tv_folder_name;
    public static final int tv_img_count = R.id.tv_img_count;
    public static final int tv_title = R.id.tv_title;
    public static final int video_recycler = R.id.video_recycler;
    public static final int viewPager = R.id.viewPager;
}
