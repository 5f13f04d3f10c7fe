/*
 * Home tab fragment. It binds the status views, builds its presenter and then accepts queued work
 * and a launch mode from MainActivity. The ready flag and readyTasks hold that work until
 * onCreated has run, and the mode fields and modePending hold the mode until then. Tiles and the
 * scan shield reach feature screens through modeTarget and open, which start activities by class
 * name. The presenter calls back through the show and refresh methods to update the rows.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.keepsafe.data.net.KtHttpHeaderInterceptor;
import com.cylerix.android.keepsafe.util.HomeGuideUtils;
import com.cylerix.android.keepsafe.util.LowPowerUtil;
import com.cylerix.android.keepsafe.wallpaper.floatwallpaper.FloatWallpaper;
import com.cylerix.android.keepsafe.widget.HomeScanShieldView;
import com.cylerix.android.keepsecure.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.interstitial.NetworkUtils;
import app.ads.interstitial.SizeFormatter;
import app.base.android.common.PermissionFragment;
import app.storage.KeyValueStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The home screen's "Home" tab: status of the phone (protected days, junk, RAM, CPU, battery,
 * Wi-Fi, notices) and the feature tiles. It also dispatches the launch mode (intent_param_mode)
 * that MainActivity received to the feature's entry screen.
 */
public class MainFragment extends PermissionFragment implements MainContract.View {

    /** Entry screens, by class name, so that a tile routes even before its feature is built. */
    static final String ACCELERATE = "com.cylerix.android.keepsafe.ui.accelerate.AccelerateScanAndListActivity";
    /**
     * Each constant is a fully qualified activity class name passed to Intent.setClassName.
     */
    static final String SECURITY = "com.cylerix.android.keepsafe.ui.security.SecurityActivity";
    static final String TRASH = "com.cylerix.android.keepsafe.ui.clean.TrashListActivity";
    static final String APP_MANAGE = "com.cylerix.android.keepsafe.ui.appmanage.AppManageActivity";
    static final String NOTIFICATION_CLEAN = "com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanActivity";
    static final String CPU = "com.cylerix.android.keepsafe.ui.cpu.CPUScanAndListActivity";
    static final String BATTERY = "com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity";
    static final String FLOW = "com.cylerix.android.keepsafe.ui.flow.FlowMonitoringActivity";
    static final String WIFI = "com.cylerix.android.keepsafe.ui.wifi.WifiStatusActivity";
    static final String GAME = "com.cylerix.android.keepsafe.ui.game.GameAccelerateActivity";
    static final String FULL_SCAN = "com.cylerix.android.keepsafe.ui.security.SecurityFullScanActivity";
    static final String SHOPPING = "com.cylerix.android.keepsafe.ui.shopping.ShoppingAccelerateActivity";
    static final String INSTALL_SCAN = "com.cylerix.android.keepsafe.ui.security.SecurityInstallAppScanActivity";
    static final String AUTO_JUNK = "com.cylerix.android.keepsafe.ui.vip.AutoJunkFileActivity";
    static final String AUTO_SAFE = "com.cylerix.android.keepsafe.ui.vip.AutoSafeActivity";
    static final String LOW_POWER = "com.cylerix.android.keepsafe.ui.simple.LowPowerActivity";
    static final String PERMISSION = "com.cylerix.android.keepsafe.ui.permission.PermissionControllActivity";
    static final String SETTING = "com.cylerix.android.keepsafe.ui.setting.SettingActivity";
    static final String VIP = "com.cylerix.android.keepsafe.ui.vip.vip260.Vip260Activity";
    static final String VIP_GUIDE = "com.cylerix.android.keepsafe.ui.vip.guide.FunctionVipGuideActivity";

    /**
     * refreshStatus treats mProtectedDays as the sign that the views are bound, and the show
     * methods check their own view.
     */
    public TextView mProtectedDays;
    public TextView mTvSecurity;
    public ImageView mIvSecurityTip;
    public TextView mTvCleanRomAlert;
    public NestedScrollView mSvContent;
    public TextView tv_wifi_alert;
    public TextView tv_show_cpu;
    public TextView tv_show_battery;
    public TextView tv_show_notice;
    public ImageView img_wifi_error;
    public Toolbar toolbar;
    public ImageView btnVip;
    public TextView mTvRamAlert;
    public HomeScanShieldView homeScanShieldView;
    public CollapsingToolbarLayout collapsingToolbarLayout;
    public AppBarLayout appBarLayout;
    public View shieldBg;
    public View overlapBg;
    public View bg;
    public ImageView img_low_pow;
    public ImageView img_permission;
    public LinearLayout vg_vip_error;

    /**
     * Null when MainPresenter cannot be built, and again after onDestroyView. Every use checks for
     * null.
     */
    public MainContract.Presenter presenter;

    /** Launch extras from MainActivity; the mode is dispatched once the view exists. */
    public int mode;
    /**
     * Sent as intent_param_from with every dispatched mode. Unlike mode, it is not reset after
     * dispatch.
     */
    public int from;
    public String jumpPage;
    /**
     * -1 means none; extra_power_type is added only for mode 8 when it is set.
     */
    public int powerType = -1;
    /**
     * Sent as extra_string. For mode 37 it is also sent as extra_pkg_name.
     */
    public String extraString;
    /**
     * Set by setupWith and cleared by dispatchMode, so a mode given before the view exists is
     * dispatched at the end of onCreated.
     */
    public boolean modePending;

    /** Work waiting until the view is created (for example the promo dialog). */
    public final List<Runnable> readyTasks = new ArrayList<>();
    /**
     * True from the end of onCreated's setup until onDestroyView.
     */
    public boolean ready;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Called by MainActivity before the fragment is attached, with the launching intent's extras.
     */
    public void setupWith(int mode, int from, String jumpPage, int powerType, String extraString) {
        // Each call overwrites the previous values, so if two calls arrive before the view exists,
        // only the latest mode is dispatched.
        this.mode = mode;
        this.from = from;
        this.jumpPage = jumpPage;
        this.powerType = powerType;
        this.extraString = extraString;
        modePending = true;
        // Once the view exists, the mode is dispatched at once rather than waiting for onCreated.
        if (ready) {
            dispatchMode();
        }
    }

    /**
     * Called by MainActivity.onNewIntent: the new launch mode is dispatched at once when the view
     * exists, else when it is created.
     */
    public void updateWith(int mode, int from, String jumpPage, int powerType, String extraString) {
        // Same path as setupWith, including the immediate dispatch when ready.
        setupWith(mode, from, jumpPage, powerType, extraString);
    }

    /** Runs the task now if the view exists, else as soon as it is created. */
    public void runWhenReady(Runnable task) {
        // After onDestroyView, ready is false again, so tasks queue until the next onCreated.
        if (ready) {
            task.run();
        } else {
            readyTasks.add(task);
        }
    }

    @Override
    public void onCreated(View view, Bundle savedInstanceState) {
        setupTitleBar();
        // The presenter is built before ready is set, so queued tasks and the dispatched mode run
        // with it already in place.
        presenter = createPresenter();
        refreshStatus();
        // ready is set before the queue runs, so a task that calls runWhenReady runs inline
        // instead of being queued again. The loop works on a copy of the list, and the list is
        // cleared afterwards.
        ready = true;
        for (Runnable task : new ArrayList<>(readyTasks)) {
            task.run();
        }
        readyTasks.clear();
        // The mode is dispatched last, after the queued tasks have run.
        if (modePending) {
            dispatchMode();
        }
    }

    /**
     * MainPresenter rests on the clean-permission and remote-config helpers, which build with the
     * permission screens; it is looked up by name so that the tab also runs without it (then the
     * status rows keep their defaults).
     */
    private MainContract.Presenter createPresenter() {
        // Builds the presenter by reflection from this package's name plus ".MainPresenter", using
        // the (Context, MainContract.View) constructor. Any Throwable, whether the class or
        // constructor is missing or the constructor fails, yields null.
        try {
            return (MainContract.Presenter) Class.forName(getClass().getPackage().getName() + ".MainPresenter")
                    .getConstructor(android.content.Context.class, MainContract.View.class)
                    .newInstance(getContext(), this);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void onFirstVisible() {
        if (presenter != null) {
            presenter.onPageShow();
            presenter.checkPermissionRemind();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is refreshed on every resume, so the day count and the VIP entries stay current.
        refreshStatus();
        if (presenter != null) {
            presenter.onCleanStateChanged(false);
            presenter.startPolling();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter is released and dropped, so the next onCreated builds a fresh one.
            presenter.release();
            presenter = null;
        }
        ready = false;
        super.onDestroyView();
    }

    /** Protected days since install, and the "remove ads" entries hidden for VIP users. */
    public void refreshStatus() {
        if (mProtectedDays == null) {
            return;
        }
        long installTime = KeyValueStore.getInstance().getLong("first_install_time_key", 0L);
        // A missing or non-positive install time shows day 1. Otherwise the count is whole elapsed
        // days plus 1: installed 36 hours ago gives toDays of 1, so day 2. Math.max keeps a clock
        // set before the install time from showing 0 or less.
        long days = installTime <= 0 ? 1 : TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installTime) + 1;
        mProtectedDays.setText(Math.max(days, 1) + getString(R.string.Home_Bottom_Tittle_Day));
        img_low_pow.setVisibility(LowPowerUtil.INSTANCE.isLowPowerMode() ? View.VISIBLE : View.GONE);
        boolean vip = NetworkUtils.isVip();
        btnVip.setVisibility(vip ? View.GONE : View.VISIBLE);
        // The VIP error row is only ever hidden here, once the user has ignored it; otherwise its
        // visibility is left as it is.
        if (vg_vip_error != null && KeyValueStore.getInstance().getBoolean("vip_error_ignored", false)) {
            vg_vip_error.setVisibility(View.GONE);
        }
    }

    /** Opens the entry screen for the pending launch mode (see modeTarget), once. */
    public void dispatchMode() {
        // mode and modePending are cleared before the target is checked, so an unknown mode, or no
        // activity yet, drops the mode for good.
        modePending = false;
        int m = mode;
        mode = 0;
        String target = modeTarget(m);
        if (target == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent().setClassName(getActivity(), target);
        intent.putExtra("intent_param_from", from);
        // For example, mode 8 with powerType 3 opens the battery screen with extra_power_type 3.
        if (m == 8 && powerType != -1) {
            intent.putExtra("extra_power_type", powerType);
        }
        if (extraString != null) {
            intent.putExtra("extra_string", extraString);
            if (m == 37) {
                intent.putExtra("extra_pkg_name", extraString);
            }
        }
        if (jumpPage != null) {
            intent.putExtra("extra_jump_page", jumpPage);
        }
        // Mode 127 opens the auto junk screen with page index 1 selected.
        if (m == 127) { // the auto clean notification: its report page
            intent.putExtra("EX_DEF_PAGER_INDEX", 1);
        }
        startActivity(intent);
    }

    /**
     * The feature screen each launch mode opens; null for modes that only return home (0, 16 boost
     * result, 20 usage access granted) and unknown ones.
     */
    public static String modeTarget(int mode) {
        // Modes 4 and 36 share the trash screen, and modes 5 and 15 share app management.
        switch (mode) {
            case 2:
                return ACCELERATE;
            case 3:
                return SECURITY;
            case 4:
            case 36:
                return TRASH;
            case 5:
            case 15:
                return APP_MANAGE;
            case 6:
                return NOTIFICATION_CLEAN;
            case 7:
                return CPU;
            case 8:
                return BATTERY;
            case 13:
                return FLOW;
            case 27:
                return WIFI;
            case 29:
                return GAME;
            case 31:
                return FULL_SCAN;
            case 35:
                return SHOPPING;
            case 37:
                return INSTALL_SCAN;
            case 127:
                return AUTO_JUNK;
            default:
                return null;
        }
    }

    public void open(String className) {
        // Does nothing while the fragment has no activity.
        if (getActivity() != null) {
            startActivity(new Intent().setClassName(getActivity(), className));
        }
    }

    public void openMode(int mode) {
        String target = modeTarget(mode);
        // Modes without a target open nothing.
        if (target != null) {
            open(target);
        }
    }

    public void onClick(View v) {
        // Rapid repeat taps are dropped before any tracking or navigation.
        if (CommonUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_top_no_ad || id == R.id.txv_vip_go) {
            trackEvent(id == R.id.btn_top_no_ad ? "Home_NoadBanner_Click" : "Home_VipError_Go_Click");
            if (getActivity() != null) {
                // Both the no-ads banner and the VIP error "go" open the VIP screen with type 0.
                // Only the tracked event differs.
                startActivity(new Intent().setClassName(getActivity(), VIP).putExtra("type", 0));
            }
        } else if (id == R.id.txv_vip_ingore) {
            // The flag is stored so that refreshStatus keeps the row hidden on later refreshes.
            KeyValueStore.getInstance().putBoolean("vip_error_ignored", true);
            vg_vip_error.setVisibility(View.GONE);
        } else if (id == R.id.img_low_pow) {
            open(LOW_POWER);
        } else if (id == R.id.img_permission) {
            open(PERMISSION);
        } else if (id == R.id.ram_accelerate) {
            trackEvent("Homepage_PhoneBoost_Click");
            openMode(2);
        } else if (id == R.id.ll_clean) {
            trackEvent("Homepage_JunkFiles_Click");
            openMode(4);
        } else if (id == R.id.layout_notification_manage) {
            trackEvent("Homepage_Notification_Click");
            openMode(6);
        } else if (id == R.id.ll_game_accelerate) {
            trackEvent("Homepage_Gameturbo_Click");
            openMode(29);
        } else if (id == R.id.ll_temperature) {
            trackEvent("Homepage_CPUCooler_Click");
            openMode(7);
        } else if (id == R.id.tv_menu) {
            open(SETTING);
        } else if (id == R.id.rl_power_save) {
            trackEvent("Homepage_BatterySaver_Click");
            openMode(8);
        } else if (id == R.id.rl_security || id == R.id.ll_safe_scan) {
            trackEvent("Homepage_Security_Click");
            openMode(3);
        } else if (id == R.id.ll_wifi) {
            trackEvent("Homepage_WiFiSafe_Click");
            openMode(27);
        } else if (id == R.id.ll_full_scan) {
            trackEvent("Homepage_FullScan_Click");
            openMode(31);
        } else if (id == R.id.ll_shopping_accelerate) {
            openMode(35);
        } else if (id == R.id.layout_auto_safe) {
            trackEvent("More_AutoDetect_Click");
            open(AUTO_SAFE);
        } else if (id == R.id.ll_safe_account) {
            if (getActivity() != null) {
                startActivity(new Intent().setClassName(getActivity(), VIP_GUIDE).putExtra("case", 1));
            }
        } else if (id == R.id.ll_browser) {
            trackEvent("Home_Browser_Click");
            // The browser comes from the component factory and is given a header interceptor for
            // its requests.
            ComponentFactory.getInstance().getBrowserProvider().openBrowserWithInterceptor(getContext(), new KtHttpHeaderInterceptor());
        } else if (id == R.id.layout_boost_wallpaper) {
            trackEvent("Home_BoostWallpaper_Click");
            if (getActivity() != null) {
                // The pending mode is set before the live wallpaper picker opens.
                FloatWallpaper.setPendingMode(4);
                FloatWallpaper.openLivePicker(getActivity());
            }
        }
    }

    /** The launch mode of each guide: 1 security scan, 2 junk clean, 3 phone boost, 4 CPU cooler. */
    static final int[] GUIDE_MODES = {0, 3, 4, 2, 7};

    /**
     * The shield shows the pending guide (or, with none pending, the healthy look labelled with the
     * last one); its button and image open that guide's job.
     */
    @Override
    public void showBestStatus(int from, int pending, int securityCount) {
        if (mTvSecurity == null) {
            return;
        }
        // The risk tip and the "label: count" text appear only when securityCount is above 0.
        mIvSecurityTip.setVisibility(securityCount > 0 ? View.VISIBLE : View.GONE);
        mTvSecurity.setText(securityCount > 0 ? getString(R.string.safety_txt_scanrisk) + ": " + securityCount : getString(R.string.Sidebar_SafeDetection));
        // A shield tap saves from as the last guide task and then opens that guide's screen.
        Function2<View, Boolean, Unit> open = (v, ball) -> {
            HomeGuideUtils.Companion.saveLastTask(from);
            openMode(GUIDE_MODES[from]);
            return Unit.INSTANCE;
        };
        // With nothing pending, the healthy look is shown whatever from is.
        if (pending == 0) {
            homeScanShieldView.showHealthResult(from, open);
        } else if (from == 1) {
            // A missing scan time reads as 0, so the elapsed value passed is then the whole
            // current epoch time in milliseconds.
            long scanTime = KeyValueStore.getInstance().getLong("last_scan_security_time", 0L);
            homeScanShieldView.showSafetyStatus(scanTime, System.currentTimeMillis() - scanTime, securityCount, open);
        } else if (from == 2) {
            homeScanShieldView.showJunkResult(open);
        } else if (from == 3) {
            homeScanShieldView.showRamSlow(open);
        } else {
            homeScanShieldView.showCpuOverheat(open);
        }
    }

    @Override
    public void refreshLockState() {
        refreshStatus();
    }

    @Override
    public void showTrashCleaned() {
        if (mTvCleanRomAlert != null) {
            mTvCleanRomAlert.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTrashSize(StorageSize size, long bytes) {
        if (mTvCleanRomAlert != null) {
            mTvCleanRomAlert.setVisibility(View.VISIBLE);
            // The alert text comes from the size's value and unit through SizeFormatter.
            mTvCleanRomAlert.setText(SizeFormatter.format(size.value, size.unit));
        }
    }

    @Override
    public void showNoTrash() {
        // Having no trash and lacking storage permission both hide the alert, the same as a
        // finished clean.
        showTrashCleaned();
    }

    @Override
    public void showStoragePermissionDenied() {
        showTrashCleaned();
    }
}
