/*
 * Runs the app's three-tab home screen (Home, Features, More), built from a ViewPager and a bottom
 * CommonTabLayout that keep each other in step, and turns global RxBus events into UI actions.
 * Launch extras are parsed into fields and handed to the home fragment when the pager is built.
 * Later launches arrive through onNewIntent and go straight to that fragment. Alongside the tabs
 * it runs the update check, a pending VIP order sync, analytics and ad preloading, and decides
 * what the back key does. The order of the fragments list is the tab index that page tracking,
 * permission routing and status bar styling all rely on. onStop tears down services and
 * subscriptions only when the activity is finishing.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.keepsafe.SafeApplication;
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel;
import com.cylerix.android.keepsafe.data.net.model.VersionModel;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.Android11StoragePermissionHelper;
import com.cylerix.android.keepsecure.R;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jalvator.ads.optAdApi.OptAdSdk;
import com.pelrivik.android.base.net.model.ResponseModel;
import com.pelrivik.android.base.utils.L;

import app.base.AppContextHolder;
import app.base.android.common.PermissionFragment;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.TimeUtil;
import app.storage.KeyValueStore;
import app.analytics.SdkInitializer;
import app.analytics.EventTracker;
import app.security.android.core.event.ServiceCleanEvent;
import com.cylerix.android.keepsafe.command.RestartAppCommand;
import com.cylerix.android.keepsafe.command.AppInstallScanCommand;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.push.PushManage;
import app.data.UserLevelEvent;
import app.data.PermissionResultEvent;
import app.scan.monitor.DownloadMonitor;
import app.vip.show.PromoDialog;
import app.cache.registry.CacheRegistry;
import app.ui.dialog.AutoStartDialog;
import app.ui.dialog.UpdateDialog;
import app.ui.dialog.DialogTag;
import app.security.android.core.ui.tab.TabItem;
import sdk.ads.core.lifecycle.ForegroundMonitor;
import app.config.AppCache2;
import app.ads.interstitial.AppStartupHelper;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import com.cylerix.android.keepsafe.util.ToastUtils;
import app.ads.interstitial.AutoStartChecker;
import app.ads.interstitial.UserLevelManager;
import app.ads.interstitial.InterstitialAds;
import app.ads.interstitial.AnalyticsHelper;
import app.ads.interstitial.SchedulerProvider;
import com.cloud.tmc.vuid.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class MainActivity extends BaseActivity implements DialogTag {

    /**
     * 模式
     */
    public int mode;
    /**
     * 开始页面
     */
    public String jumpPage;
    /**
     * 入口
     */
    public int fromSource;
    /**
     * powerType defaults to -1 when the launch intent lacks it, while mode and fromSource default
     * to 0; all five launch values are forwarded to MainFragment.setupWith.
     */
    public int powerType;
    public String extraString;
    /**
     * Index order is Home, Features, More. onBackPressed indexes this list by the pager's current
     * item, so it must stay aligned with the adapter.
     */
    public List<PermissionFragment> fragments;

    /**
     * 更新提醒
     */
    public UpdateDialog updateDialog;
    /**
     * 点击返回键时间
     */
    public long lastBackPressTime;
    /**
     * 全局事件
     */
    public Disposable restartSubscription;
    /**
     * Only this and restartSubscription are disposed by hand in onStop; the other RxBus listeners
     * rely on bindLifecycle alone.
     */
    public Disposable serviceCleanSubscription;

    //Tab
    public CommonTabLayout mTabLayout;
    public ViewPager mViewPager;
    public ImageView mIvBottomMask;
    public View mBottomDivider;
    /**
     * Bubble pointing at the Features tab. It is shown from onResume until dismissTabGuide stores
     * SHOW_TAB_GUIDE.
     */
    public LinearLayout ll_tab_guide;
    public ImageView img_tab_guide_close;
    //其他
    public boolean isUpdateChecking;
    /**
     * Direct references to the three pages so that events can reach them. They stay null until
     * setupViewPager runs, which is why the code checks them for null elsewhere.
     */
    public MainFragment mainFragment;
    public FunctionFragment functionFragment;
    public MoreFragment moreFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("SplashActivity_TAG", "MainActivity onCreate");
        // isMainActive goes back to false in onStop, but only when the activity is finishing.
        AppCache2.entryTag="";
        AppCache2.isMainActive=true;
        //开始监听
        DownloadMonitor.INSTANCE.stopMonitoring();
        DownloadMonitor.INSTANCE.startMonitoring();
        AppStartupHelper.INSTANCE.init();
    }
    @Override
    public void onInit(Bundle savedInstanceState) {
        // The ad SDK is given this activity before the other SDKs are initialised.
        OptAdSdk.setBaseActivity(this);
        SdkInitializer.init(); // 现有SDK 初始化
        hideTitleBar(); // the tabs lay out their own titles
        initStatusBar();
        // Builds the tab data and selects Home before the pager listener that keeps the tabs in
        // sync is attached.
        initBottomBar();
        // Forwards mode, fromSource, jumpPage, powerType and extraString to MainFragment, so
        // parseIntentExtras must already have filled those fields.
        setupViewPager();
        setupTabLayout();
        // The dialog must exist before checkUpdate runs, because checkUpdate reads
        // updateDialog.isVisible() without a null check.
        updateDialog = new UpdateDialog();
        checkUpdate(false);
        syncVipPayment();
        PushManage.getInstance().requestFcmToken();
        // One-shot listener: it removes itself on the first layout pass, then styles the bottom
        // bar for whatever page the pager opened on.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // isActivityActive is true while finishing or destroyed, so the styling is skipped
                // on the way out.
                if (mViewPager == null || isActivityActive()) {
                    return;
                }
                updateBottomTab(mViewPager.getCurrentItem());
            }
        });
    }

    @Override
    public void initData() {
        initAnalytics();
        // Reports the power-error state at most once per calendar day; see checkPowerErrorEvent.
        checkPowerErrorEvent();
    }

    @Override
    public void initListener() {
        // Non-sticky listener for a language change. It also clears any sticky copy so the event
        // is not replayed, then reports the new language through updateLanguage.
        restartSubscription = RxBus.getDefault().observe(RestartAppCommand.class)
                .compose(bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    L.b("RestartAppCommand");
                    RxBus.getDefault().removeSticky(RestartAppCommand.class);
                    updateLanguage();
                }, throwable -> {

                });

        // A sticky event posted while no subscriber existed is still delivered once on subscribe.
        // Removing it at once stops it firing again for later subscribers, which would reopen
        // MainActivity.
        serviceCleanSubscription = RxBus.getDefault().observeSticky(ServiceCleanEvent.class)
                .compose(bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    //清理完成
                    RxBus.getDefault().removeSticky(ServiceCleanEvent.class);
                    openActivity(MainActivity.class);
                    L.b("service access 后台进程清理完成");
                }, throwable -> {

                });
        // Tapping the bubble dismisses it and jumps to the Features tab (index 1). The tab, the
        // pager and the bar styling are each set explicitly.
        ll_tab_guide.setOnClickListener(v -> {
            dismissTabGuide();
            mTabLayout.setCurrentTab(1);
            mViewPager.setCurrentItem(1, false);
            updateBottomTab(1);
        });
        img_tab_guide_close.setOnClickListener(v -> dismissTabGuide());
        // A promo is offered only when the stored user level reports an existing latest
        // subscription. If the home page exists, the dialog waits until MainFragment signals it is
        // ready, and the inner check drops it if the activity finished in the meantime.
        RxBus.getDefault().observe(UserLevelEvent.class)
                .compose(bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userLevelModelResponseModel -> {
                    UserLevelModel userLevelModel = UserLevelManager.getUserLevel();
                    if (userLevelModel != null && userLevelModel.latest_subscription_detail.getExist()) {

                        if (mainFragment != null) {
                            mainFragment.runWhenReady(() -> {
                                if (isActivityActive()) {
                                    return;
                                }
                                showPromoDialog();
                            });
                        } else {
                            showPromoDialog();
                        }
                    }
                    // Clearing the sticky copy after handling keeps it from re-triggering the
                    // promo on the next subscription.
                    RxBus.getDefault().removeSticky(UserLevelEvent.class);
                }, throwable -> {
                });
        // Sticky, so an install detected before this screen subscribed still opens the scan. The
        // target activity is named by a class string and pinned to this package with setPackage.
        RxBus.getDefault().observeSticky(AppInstallScanCommand.class)
                .compose(bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    Intent intent = new Intent().setClassName(this, "com.cylerix.android.keepsafe.ui.security.SecurityInstallAppScanActivity");
                    intent.putExtra("extra_pkg_name", event.getPackageName());
                    intent.putExtra("extra_app_name", event.getAppName());
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                    RxBus.getDefault().removeSticky(AppInstallScanCommand.class);
                }, throwable -> {
                });
        RxBus.getDefault().observe(PermissionResultEvent.class)
                .compose(bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Type 0 shows the loading dialog. Type 1 refreshes the More tab, then hides
                    // the dialog. Any other type does nothing.
                    switch (event.getType()) {
                        case 0:
                            showLoadingDialog();
                            break;
                        case 1:
                            if (moreFragment != null) {
                                moreFragment.refreshData();
                            }
                            dismissLoadingDialog();
                            break;
                        default:
                            break;
                    }
                }, throwable -> {
                });

    }

    @Override
    public void parseIntentExtras() {
        Intent intent = getIntent();
        // Defaults when an extra is missing: mode and fromSource 0, powerType -1, and the strings
        // null.
        jumpPage = intent.getStringExtra("extra_jump_page");
        mode = intent.getIntExtra("intent_param_mode", 0);
        fromSource = intent.getIntExtra("intent_param_from", 0);
        powerType = intent.getIntExtra("extra_power_type", -1);
        extraString = intent.getStringExtra("extra_string");
    }

    @Override
    public void onBackPressed() {
        //fragment 处理了back事件，activity 不需要处理了
        if (fragments != null && mViewPager != null && fragments.get(mViewPager.getCurrentItem()).onBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // checkAutoStartPermission returns true only on the call that actually shows the
            // dialog, so that press is consumed and does not count toward exit.
            boolean isDismiss = checkAutoStartPermission();
            if (!isDismiss) {
                handleBackPress();
            }
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * 处理返回键事件
     */
    public final void handleBackPress() {
        // Example: a first press at 5000 ms is stored and shows the quit toast. A press at 5600
        // (600 < 1000) quits. A press at 6200 instead (1200) shows the toast again and restarts
        // the window.
        long now = System.currentTimeMillis();
        boolean isExit = now - lastBackPressTime < 1000;
        if (isExit) {
            quitApp();
        } else {
            lastBackPressTime = now;
            ToastUtils.showToast(getString(R.string.app_quit));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.b("MainActivity  onNewIntent");
        Log.e("SplashActivity_TAG", "MainActivity onNewIntent");
        // The language may have changed while the app was in the background, so it is reported
        // again.
        updateLanguage();
        int mode = intent.getIntExtra("intent_param_mode", 0);
        int newFrom = intent.getIntExtra("intent_param_from", 0);
        int newPowerType = intent.getIntExtra("extra_power_type", -1);
        String newExtraString = intent.getStringExtra("extra_string");
        String newJumpPage = intent.getStringExtra("extra_jump_page");
        // Mode 5 opens the Features tab (index 1). The tab layout check guards against the bar not
        // yet being built.
        if (mode == 5) {
            if (mTabLayout != null) {
                mTabLayout.setCurrentTab(1);
                mViewPager.setCurrentItem(1, false);
            }
        }
        if (mainFragment != null) {
            // The new extras go to MainFragment.updateWith and not into the fields, so the fields
            // keep the original launch values.
            mainFragment.updateWith(mode, newFrom, newJumpPage, newPowerType, newExtraString);
        }
        // Only an explicit extra_check_upgrade triggers a manual check, which can show the dialog
        // even for an ignored version.
        if (intent.getBooleanExtra("extra_check_upgrade", false)) {
            checkUpdate(true);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // backgroundTime is zeroed while paused and set to the current time on resume and on
            // every page change.
            SafeApplication.backgroundTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        refreshState();
    }

    @Override
    public void onResume() {
        SafeApplication.backgroundTime = System.currentTimeMillis();
        super.onResume();
        Log.e("SplashActivity_TAG", "MainActivity onResume");
        ForegroundMonitor.get(getApplication());
        // Ad preloading is restarted on every resume; quitApp stops it.
        InterstitialAds.INSTANCE.preloadAll();
        EventTracker.trackResume();

        // The bubble needs both the cache flag and no stored SHOW_TAB_GUIDE. dismissTabGuide
        // writes that key, so after one dismissal the bubble does not return.
        if (AppCache2.canShowTabGuide && !KeyValueStore.getInstance().getBoolean("SHOW_TAB_GUIDE", false)) {
            if (ll_tab_guide != null) {
                ll_tab_guide.setVisibility(View.VISIBLE);
            }
            trackEvent("Tip_MoreFeature_Show");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the all-files access settings that the Features tab's full scan opened (FunctionFragment, 31).
        if (requestCode == 31 && functionFragment != null && functionFragment.getWifiHelper() != null && functionFragment.getWifiHelper().isReady()) {
            functionFragment.getWifiHelper().onStorageGranted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("SplashActivity_TAG", "MainActivity  onStop");
        if (!isActivityActive()) {
            return;
        }
        // Services, the update dialog and the two subscriptions are released only on this
        // finishing path.
        releaseServices();
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        if (restartSubscription != null) {
            restartSubscription.dispose();
            restartSubscription = null;
        }
        if (serviceCleanSubscription != null) {
            serviceCleanSubscription.dispose();
            serviceCleanSubscription = null;
        }
        AppCache2.isMainActive=false;
    }

    /**
     * app 初始化分析
     */
    public final void initAnalytics() {
        // init runs before start, in that order, on every data initialisation.
        AnalyticsHelper.INSTANCE.init();
        AnalyticsHelper.INSTANCE.start();
    }

    /**
     * 设置ViewPager
     */
    public final void setupViewPager() {
        // The order of adding gives Home 0, Features 1 and More 2, matching the tabs from
        // setupTabs and the switch cases below.
        fragments = new ArrayList<>();
        mainFragment = new MainFragment();
        fragments.add(mainFragment);
        functionFragment = new FunctionFragment();
        fragments.add(functionFragment);
        moreFragment = new MoreFragment();
        fragments.add(moreFragment);
        // MainFragment receives the launch extras before the adapter attaches it.
        mainFragment.setupWith(mode, fromSource, jumpPage, powerType, extraString);
        // A limit of size minus one (2 here) keeps every page alive, so the fragment fields stay
        // usable while another tab is shown.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages counts as activity and refreshes backgroundTime.
                SafeApplication.backgroundTime = System.currentTimeMillis();
                switch (position) {
                    case 0: {
                        trackEvent("Homepage_Main_Show");
                        break;
                    }
                    case 1: {
                        trackEvent("Function_Tab_Show");
                        // Visiting Features once is enough to retire the guide bubble.
                        dismissTabGuide();
                        break;
                    }
                    case 2: {
                        trackEvent("More_Tab_Show");
                        break;
                    }
                    default:
                        break;
                }
                if (mTabLayout != null) {
                    // Each sync step has its own guard, so a failure in one cannot skip the other
                    // or escape the pager callback.
                    try {
                        mTabLayout.setCurrentTab(position);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    try {
                        updateBottomTab(position);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
    }

    /**
     * 退出app
     */
    public final void quitApp() {
        try {
            // A failure while clearing caches must not block the exit.
            CacheRegistry.INSTANCE.clearAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        KeyValueStore.getInstance().putBooleanMmkv("first_main", false);
        InterstitialAds.INSTANCE.stopPreload();
        finish();
        System.gc();
    }

    /**
     * 释放一些系统服务
     */
    public final void releaseServices() {
        AppContextHolder.getInstance().release();
        Android11StoragePermissionHelper.INSTANCE.stopPolling();
    }

    public final void setupTabLayout() {
        // Tab taps move the pager without animation. The pager's onPageSelected then styles the
        // bar, closing the loop between the two widgets.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * 隐藏 功能tab 气泡
     */
    public final void dismissTabGuide() {
        // Storing true hides the bubble for good, because onResume checks this key.
        KeyValueStore.getInstance().putBooleanMmkv("SHOW_TAB_GUIDE", true);
        ll_tab_guide.setVisibility(View.GONE);
        trackEvent("Tip_MoreFeature_Close_Click");
    }

    /**
     * 检查更新
     *
     * @param manualRefresh 是否手动检查
     */
    public final void checkUpdate(boolean manualRefresh) {
        // 是否正在检查更新
        if (isUpdateChecking) {
            return;
        }
        // A dialog that is already showing also skips the check, so no second copy appears.
        boolean isVisible = updateDialog.isVisible();
        if (isVisible) {
            return;
        }
        // The flag is cleared again in onError or onComplete.
        isUpdateChecking = true;
        try {
            DataManager.getInstance().checkUpdate()
                    .compose(bindLifecycle())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseModel<VersionModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ResponseModel<VersionModel> model) {
                            VersionModel versionModel = model.data;
                            Set<String> set = KeyValueStore.getInstance().getStringSet("ignore_version");
                            // With no data, or when already on the latest version, the update
                            // notification is cancelled and the show_update_tip flag cleared.
                            if (versionModel == null || versionModel.is_lastest) {
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel(1000001);
                                KeyValueStore.getInstance().putBooleanMmkv("show_update_tip", false);
                            } else {
                                KeyValueStore.getInstance().putBooleanMmkv("show_update_tip", true);
                                // The dialog appears only when force_type is non-zero and either
                                // the user asked (manualRefresh) or the version is not in
                                // ignore_version. Example: an ignored version found at startup
                                // only sets the tip flag, while the same version checked manually
                                // shows the dialog.
                                if (versionModel.force_type != 0 && (manualRefresh || !set.contains(versionModel.version)) && updateDialog != null
                                ) {
                                    updateDialog.setVersionModel(versionModel);
                                    if (!isFinishing()) {
                                        updateDialog.show(getSupportFragmentManager(), UpdateDialog.class.getName());
                                    }
                                }
                            }
                            // The badge is refreshed in both branches, so the More tab reflects
                            // show_update_tip.
                            if (moreFragment != null) {
                                moreFragment.refreshBadge();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            isUpdateChecking = false;

                        }

                        @Override
                        public void onComplete() {
                            //完成标记为 false
                            isUpdateChecking = false;
                        }
                    });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public final boolean checkAutoStartPermission() {

        // Devices without auto-start support never see the dialog, so back goes straight to the
        // double-press logic.
        if (!AutoStartChecker.isAutoStartSupported()) {
            return false;
        }
        boolean auto_start = KeyValueStore.getInstance().getBoolean("background_auto_start_is_allowed", false);
        boolean has_show_count = KeyValueStore.getInstance().getBoolean("has_show_auto_start_dialog", false);
        boolean dismiss = false;
        // Example: on the first back press with neither key set, the dialog is shown,
        // has_show_auto_start_dialog is stored and true is returned. Every later call returns
        // false here.
        if (has_show_count || auto_start) {
            return false;
        }
        if (!has_show_count && !auto_start) {
            if (!isFinishing()){
                new AutoStartDialog().show(getSupportFragmentManager());
                trackEvent("More_Quitpop_Show");
            }
            // The press is consumed even if the activity is finishing and the dialog was not
            // shown.
            dismiss = true;
            KeyValueStore.getInstance().putBooleanMmkv("has_show_auto_start_dialog", true);
        }
        return dismiss;
    }

    /**
     * setupTabs：初始化底部Tab
     */
    public final void setupTabs(int currentTab) {
        // Three entries in pager order, each with a title plus selected and normal icons. The
        // whole list is rebuilt on every call.
        ArrayList<CustomTabEntity> tabData = new ArrayList<>();
        TabItem tabItem1 = new TabItem(getString(R.string.Home), R.drawable.svg_home_home_selected, R.drawable.svg_home_home_normal);
        TabItem tabItem2 = new TabItem(getString(R.string.kse_btn_feature), R.drawable.svg_home_features_selected, R.drawable.svg_home_features_normal);
        TabItem tabItem3 = new TabItem(getString(R.string.kse_btn_more), R.drawable.svg_home_more_selected, R.drawable.svg_home_more_normal);
        tabData.add(tabItem1);
        tabData.add(tabItem2);
        tabData.add(tabItem3);
        mTabLayout.setTabData(tabData);
    }

    /**
     * 显示促销dialog
     */
    public final void showPromoDialog() {
        new PromoDialog().show(getSupportFragmentManager(), PromoDialog.class.getName());
    }

    /**
     * 请求权限拒绝处理
     *
     * @param requestCode 请求码
     */
    @Override
    public void showPermissionDeniedDialog(int requestCode, List<String> deniedList) {
        super.showPermissionDeniedDialog(requestCode, deniedList);
        // Routes the denial to the page that most likely asked, judged by the current tab: Home or
        // Features. More gets only the base handling.
        if (mTabLayout == null) {
            return;
        }
        if (mTabLayout.getCurrentTab() == 0) {
            if (mainFragment != null) {
                mainFragment.showPermissionDeniedDialog(requestCode, deniedList);
            }
        } else if (mTabLayout.getCurrentTab() == 1) {
            if (functionFragment != null) {
                functionFragment.showPermissionDeniedDialog(requestCode, deniedList);
            }
        }
    }

    /**
     * 权限请求成功回调
     *
     * @param requestCode 请求码
     */
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        System.out.println("=================onSucceed a");
        // Same routing as for denials. Without a tab layout, the result goes to MainFragment.
        if (mTabLayout != null) {
            if (mTabLayout.getCurrentTab() == 0) {
                if (mainFragment != null) {
                    mainFragment.onPermissionGranted(requestCode, permissions);
                }
            } else if (mTabLayout.getCurrentTab() == 1) {
                if (functionFragment != null) {
                    functionFragment.onPermissionGranted(requestCode, permissions);
                }
            }
        } else {
            if (mainFragment != null) {
                mainFragment.onPermissionGranted(requestCode, permissions);
            }
        }
    }

    public final void checkPowerErrorEvent() {
        // -1 means no report time has been stored yet, so the event is sent.
        long time = KeyValueStore.getInstance().getLong("up_power_error_event_time", -1);
        if (-1 == time) {

            EventTracker.reportPowerError(KeyValueStore.getInstance().getBoolean("power_error", true));
        } else {//上次事件记录
            // Otherwise the event is sent only when the stored time and now format to different
            // dates, that is, on the first open of a new day.
            if (!TimeUtil.formatDate(time).equals(TimeUtil.formatDate(System.currentTimeMillis()))) {//跨天后首次打开
                EventTracker.reportPowerError(KeyValueStore.getInstance().getBoolean("power_error", true));
            }
        }
    }

    /**
     * 底部tab栏 跟mode 改变状态
     */
    public final void updateBottomTab(int mode) {
        // Tabs 0 and 1 pass false. Tab 2 passes true unless the More tab has a dot to show.
        mIvBottomMask.setVisibility(View.VISIBLE);
        switch (mode) {
            case 0: {
                StatusBarUtil.setStatusBarMode(this, false);
                break;
            }
            case 1: {
                StatusBarUtil.setStatusBarMode(this, false);
                break;
            }
            case 2: {
                StatusBarUtil.setStatusBarMode(this, !(moreFragment != null ? moreFragment.shouldShowDot() : false));
                break;
            }
            default:
                break;
        }
        // The tab data is rebuilt after every change of style.
        setupTabs(mode);
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {

        public List<PermissionFragment> mFragmentList;

        public MainPagerAdapter(FragmentManager fm, List<PermissionFragment> fragmentList) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED; the
            // other pages kept alive stop at STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mFragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built earlier from the shared list, so the activity's fragment
            // fields point at the same objects the pager shows.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

    }

    /**
     * True once the activity is finishing or destroyed: UI work is skipped then, and onStop
     * releases the services only on the way out.
     */
    public final boolean isActivityActive() {
        return isFinishing() || isDestroyed();
    }

    /** Light status bar over the home pages. */
    public final void initStatusBar() {
        StatusBarUtil.setStatusBarMode(this, false);
    }

    /** The three bottom tabs, with Home selected. */
    public final void initBottomBar() {
        setupTabs(0);
        mTabLayout.setCurrentTab(0);
    }

    /** Back from another screen: the tabs re-read what may have changed there. */
    public final void refreshState() {
        if (mainFragment != null) {
            // Both refreshes check for null because onRestart can come before the pages exist.
            mainFragment.refreshStatus();
        }
        if (moreFragment != null) {
            moreFragment.refreshBadge();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 修改应用语言后刷新data
    public void updateLanguage() {
        // Reads the current language code from the app context and stores it as the setting_lang
        // user property.
        String language = LocalManageUtil.getLanguageCode((AppContextHolder.getInstance().getContext()));
        L.b("RestartAppCommand updateLanguage = " + language);
        EventTracker.setUserProperty("setting_lang", language);
    }

    public final void syncVipPayment() {
        try {

            // vip_pay holds an order saved earlier; if there is none, there is nothing to verify.
            if (KeyValueStore.getInstance().getObject("vip_pay", Map.class) == null) {
                return;
            }
            Map<String, String> map = (Map<String, String>) KeyValueStore.getInstance().getObject("vip_pay", Map.class);
            try {
                DataManager.getInstance().verifyOrder(map)
                        .compose(SchedulerProvider.applySchedulers())
                        .subscribe(createOrderModelResponseModel -> {
                            // Cleared only on a successful verify response, so a failed verify
                            // leaves the order for the next launch to retry, after which the user
                            // level is refreshed.
                            KeyValueStore.getInstance().putObject("vip_pay", null);
                            UserLevelManager.refreshUserLevel(true);
                        });
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
