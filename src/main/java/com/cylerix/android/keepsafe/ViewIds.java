/*
 * Re-exports view ids from the keepsecure module's R.id as static constants under the keepsafe
 * package, so screens here can name them through one class. Each constant is assigned its id once,
 * when the class loads, and the class holds no other state.
 */
package com.cylerix.android.keepsafe;

import com.cylerix.android.keepsecure.R;

/** View ids used by the app's Kotlin screens (the app's R.id). */
public final class ViewIds {
    /**
     * The private constructor means only the static constants are used, never an instance.
     */
    private ViewIds() {
    }

    /**
     * Each name matches its layout id exactly. If an id is renamed or removed in the layouts, the
     * matching line here no longer compiles and must change with it.
     */
    public static final int btn_exit = R.id.btn_exit;
    public static final int btn_now = R.id.btn_now;
    public static final int btn_open = R.id.btn_open;
    public static final int btn_submit = R.id.btn_submit;
    public static final int circle_progress_bar = R.id.circle_progress_bar;
    public static final int common_native_ad = R.id.common_native_ad;
    public static final int empty_view = R.id.empty_view;
    public static final int game_accelerate_progress = R.id.game_accelerate_progress;
    public static final int imgResult = R.id.imgResult;
    public static final int img_back = R.id.img_back;
    public static final int img_ring = R.id.img_ring;
    public static final int img_rotation = R.id.img_rotation;
    public static final int img_scale = R.id.img_scale;
    public static final int inside_circle = R.id.inside_circle;
    public static final int iv_0 = R.id.iv_0;
    public static final int iv_1 = R.id.iv_1;
    public static final int iv_2 = R.id.iv_2;
    public static final int iv_circle = R.id.iv_circle;
    public static final int ll_edt = R.id.ll_edt;
    public static final int ll_use = R.id.ll_use;
    public static final int object_rippleview = R.id.object_rippleview;
    public static final int pb_0 = R.id.pb_0;
    public static final int pb_1 = R.id.pb_1;
    public static final int pb_2 = R.id.pb_2;
    public static final int recyclerview = R.id.recyclerview;
    public static final int rl_scan_flow = R.id.rl_scan_flow;
    public static final int rl_top = R.id.rl_top;
    public static final int rocket = R.id.rocket;
    public static final int tabLayout = R.id.tabLayout;
    public static final int tvResult = R.id.tvResult;
    public static final int tv_create = R.id.tv_create;
    public static final int tv_first = R.id.tv_first;
    public static final int tv_flow = R.id.tv_flow;
    public static final int tv_unit = R.id.tv_unit;
    public static final int txv_box = R.id.txv_box;
    public static final int txv_buy = R.id.txv_buy;
    public static final int txv_lock = R.id.txv_lock;
    public static final int txv_num = R.id.txv_num;
    public static final int vgResult = R.id.vgResult;
    public static final int viewPager = R.id.viewPager;
    public static final int view_alert = R.id.view_alert;
}
