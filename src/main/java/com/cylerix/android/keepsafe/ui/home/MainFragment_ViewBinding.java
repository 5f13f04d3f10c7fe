/*
 * Binds MainFragment's home-screen layout in Butter Knife style. The constructor fills the
 * fragment's view fields from the inflated layout and attaches a debouncing click listener to each
 * tappable view. All listeners forward to the single target.onClick, which must tell them apart by
 * view id. Three views are both a fragment field and a click source, and eighteen are click-only,
 * held just by this class. unbind may run once; after it, the fragment's view fields are null and
 * every listener is detached.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.widget.HomeScanShieldView;
import com.cylerix.android.keepsecure.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class MainFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run; unbind checks it to refuse a second call.
     */
    private MainFragment target;

    /**
     * The 21 click views are kept so unbind can detach their listeners; btn_top_no_ad, img_low_pow
     * and img_permission are also stored on the fragment.
     */
    private View viewBtnTopNoAd;

    private View viewImgLowPow;

    private View viewImgPermission;

    private View viewRamAccelerate;

    private View viewLlClean;

    private View viewLayoutNotificationManage;

    private View viewLlGameAccelerate;

    private View viewLlTemperature;

    private View viewTvMenu;

    private View viewRlPowerSave;

    private View viewRlSecurity;

    private View viewLlWifi;

    private View viewLlFullScan;

    private View viewLlShoppingAccelerate;

    private View viewLayoutAutoSafe;

    private View viewLlSafeScan;

    private View viewLlSafeAccount;

    private View viewLlBrowser;

    private View viewTxvVipIngore;

    private View viewTxvVipGo;

    private View viewLayoutBoostWallpaper;

    /**
     * Each lookup throws if its id is missing or the view has the wrong type, so the layout must
     * contain every id bound here or construction stops partway.
     */
    @UiThread
    public MainFragment_ViewBinding(MainFragment target, View source) {
        this.target = target;

        // A single local is reused for each click view in turn.
        View view;
        // Plain field bindings: each view is found by id and cast to the field's type, and the
        // quoted text names the field in any error.
        target.mProtectedDays = Utils.findRequiredViewAsType(source, R.id.day_num, "field 'mProtectedDays'", TextView.class);
        target.mTvSecurity = Utils.findRequiredViewAsType(source, R.id.tv_security, "field 'mTvSecurity'", TextView.class);
        target.mIvSecurityTip = Utils.findRequiredViewAsType(source, R.id.iv_security_tip, "field 'mIvSecurityTip'", ImageView.class);
        target.mTvCleanRomAlert = Utils.findRequiredViewAsType(source, R.id.tv_clean_rom_alert, "field 'mTvCleanRomAlert'", TextView.class);
        // Must be a NestedScrollView or a subclass; any other scroll container fails the type
        // check.
        target.mSvContent = Utils.findRequiredViewAsType(source, R.id.sv_content, "field 'mSvContent'", NestedScrollView.class);
        target.tv_wifi_alert = Utils.findRequiredViewAsType(source, R.id.tv_wifi_alert, "field 'tv_wifi_alert'", TextView.class);
        // These three are bound as plain TextViews; nothing in this class sets their content.
        target.tv_show_cpu = Utils.findRequiredViewAsType(source, R.id.tv_show_cpu, "field 'tv_show_cpu'", TextView.class);
        target.tv_show_battery = Utils.findRequiredViewAsType(source, R.id.tv_show_battery, "field 'tv_show_battery'", TextView.class);
        target.tv_show_notice = Utils.findRequiredViewAsType(source, R.id.tv_show_notice, "field 'tv_show_notice'", TextView.class);
        target.img_wifi_error = Utils.findRequiredViewAsType(source, R.id.img_wifi_error, "field 'img_wifi_error'", ImageView.class);
        // The type checked is the androidx Toolbar, not android.widget.Toolbar.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // A view that is both a field and a click source is found once and then cast, and the
        // message names both uses.
        view = Utils.findRequiredView(source, R.id.btn_top_no_ad, "field 'btnVip' and method 'onClick'");
        // castView checks the type separately, so a view that is not an ImageView fails with the
        // field name.
        target.btnVip = Utils.castView(view, R.id.btn_top_no_ad, "field 'btnVip'", ImageView.class);
        // Kept here as well as on the fragment, so unbind can still reach it after clearing
        // target.btnVip.
        viewBtnTopNoAd = view;
        // Every listener calls the same target.onClick, which must branch on view.getId(); a quick
        // double tap fires it once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvRamAlert = Utils.findRequiredViewAsType(source, R.id.tv_ram_alert, "field 'mTvRamAlert'", TextView.class);
        // The layout must use HomeScanShieldView or a subclass at this id.
        target.homeScanShieldView = Utils.findRequiredViewAsType(source, R.id.home_scan_shield_view, "field 'homeScanShieldView'", HomeScanShieldView.class);
        // Both must be the Material library classes or subclasses of them for the cast to pass.
        target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_tl, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
        // Bound as plain View with no cast, so any view class at these three ids is accepted.
        target.shieldBg = Utils.findRequiredView(source, R.id.fl_bg_shield, "field 'shieldBg'");
        target.overlapBg = Utils.findRequiredView(source, R.id.v_overlap_bg, "field 'overlapBg'");
        target.bg = Utils.findRequiredView(source, R.id.bg, "field 'bg'");
        // Same field-plus-click pattern as btn_top_no_ad.
        view = Utils.findRequiredView(source, R.id.img_low_pow, "field 'img_low_pow' and method 'onClick'");
        target.img_low_pow = Utils.castView(view, R.id.img_low_pow, "field 'img_low_pow'", ImageView.class);
        viewImgLowPow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_permission, "field 'img_permission' and method 'onClick'");
        target.img_permission = Utils.castView(view, R.id.img_permission, "field 'img_permission'", ImageView.class);
        viewImgPermission = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // vg_vip_error must be a LinearLayout or a subclass.
        target.vg_vip_error = Utils.findRequiredViewAsType(source, R.id.vg_vip_error, "field 'vg_vip_error'", LinearLayout.class);
        // From here on, the views are click-only: the fragment gets no field for them, and only
        // this class keeps a reference.
        view = Utils.findRequiredView(source, R.id.ram_accelerate, "method 'onClick'");
        viewRamAccelerate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Each remaining view follows the same three steps: find it by id, keep it for unbind, and
        // attach a debouncing listener.
        view = Utils.findRequiredView(source, R.id.ll_clean, "method 'onClick'");
        viewLlClean = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_notification_manage, "method 'onClick'");
        viewLayoutNotificationManage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_game_accelerate, "method 'onClick'");
        viewLlGameAccelerate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_temperature, "method 'onClick'");
        viewLlTemperature = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_menu, "method 'onClick'");
        viewTvMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_power_save, "method 'onClick'");
        viewRlPowerSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_security, "method 'onClick'");
        viewRlSecurity = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_wifi, "method 'onClick'");
        viewLlWifi = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_full_scan, "method 'onClick'");
        viewLlFullScan = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_shopping_accelerate, "method 'onClick'");
        viewLlShoppingAccelerate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_auto_safe, "method 'onClick'");
        viewLayoutAutoSafe = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_safe_scan, "method 'onClick'");
        viewLlSafeScan = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_safe_account, "method 'onClick'");
        viewLlSafeAccount = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_browser, "method 'onClick'");
        viewLlBrowser = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The id txv_vip_ingore must match the layout's spelling exactly, or the lookup throws.
        view = Utils.findRequiredView(source, R.id.txv_vip_ingore, "method 'onClick'");
        viewTxvVipIngore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // txv_vip_go and txv_vip_ingore reach the same onClick, so only their ids tell them apart.
        view = Utils.findRequiredView(source, R.id.txv_vip_go, "method 'onClick'");
        viewTxvVipGo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Last click view; unbind detaches all 21 in this same order.
        view = Utils.findRequiredView(source, R.id.layout_boost_wallpaper, "method 'onClick'");
        viewLayoutBoostWallpaper = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MainFragment target = this.target;
        // A second call finds target null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared through the local copy before the fields, so a repeated call is refused even if
        // a later step throws.
        this.target = null;

        // All 22 view fields the constructor set on the fragment are nulled, so the fragment keeps
        // no views after unbinding; using one afterwards gives a NullPointerException.
        target.mProtectedDays = null;
        target.mTvSecurity = null;
        target.mIvSecurityTip = null;
        target.mTvCleanRomAlert = null;
        target.mSvContent = null;
        target.tv_wifi_alert = null;
        target.tv_show_cpu = null;
        target.tv_show_battery = null;
        target.tv_show_notice = null;
        target.img_wifi_error = null;
        target.toolbar = null;
        target.btnVip = null;
        target.mTvRamAlert = null;
        target.homeScanShieldView = null;
        target.collapsingToolbarLayout = null;
        target.appBarLayout = null;
        target.shieldBg = null;
        target.overlapBg = null;
        target.bg = null;
        // These two are cleared here, and their click views are detached again below, since both
        // references exist.
        target.img_low_pow = null;
        target.img_permission = null;
        target.vg_vip_error = null;

        // Each listener captured target, so detaching it breaks the link from the view back to the
        // fragment; the held reference is then dropped as well.
        viewBtnTopNoAd.setOnClickListener(null);
        viewBtnTopNoAd = null;
        viewImgLowPow.setOnClickListener(null);
        viewImgLowPow = null;
        viewImgPermission.setOnClickListener(null);
        viewImgPermission = null;
        viewRamAccelerate.setOnClickListener(null);
        viewRamAccelerate = null;
        viewLlClean.setOnClickListener(null);
        viewLlClean = null;
        viewLayoutNotificationManage.setOnClickListener(null);
        viewLayoutNotificationManage = null;
        viewLlGameAccelerate.setOnClickListener(null);
        viewLlGameAccelerate = null;
        viewLlTemperature.setOnClickListener(null);
        viewLlTemperature = null;
        // tv_menu and the other click-only views are reachable only through these fields, so this
        // is the only place their listeners are removed.
        viewTvMenu.setOnClickListener(null);
        viewTvMenu = null;
        viewRlPowerSave.setOnClickListener(null);
        viewRlPowerSave = null;
        viewRlSecurity.setOnClickListener(null);
        viewRlSecurity = null;
        viewLlWifi.setOnClickListener(null);
        viewLlWifi = null;
        viewLlFullScan.setOnClickListener(null);
        viewLlFullScan = null;
        viewLlShoppingAccelerate.setOnClickListener(null);
        viewLlShoppingAccelerate = null;
        viewLayoutAutoSafe.setOnClickListener(null);
        viewLayoutAutoSafe = null;
        viewLlSafeScan.setOnClickListener(null);
        viewLlSafeScan = null;
        viewLlSafeAccount.setOnClickListener(null);
        viewLlSafeAccount = null;
        viewLlBrowser.setOnClickListener(null);
        viewLlBrowser = null;
        viewTxvVipIngore.setOnClickListener(null);
        viewTxvVipIngore = null;
        viewTxvVipGo.setOnClickListener(null);
        viewTxvVipGo = null;
        viewLayoutBoostWallpaper.setOnClickListener(null);
        viewLayoutBoostWallpaper = null;
    }
}
