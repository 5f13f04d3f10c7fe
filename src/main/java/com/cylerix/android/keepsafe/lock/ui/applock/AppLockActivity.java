/*
 * Shows the apps the user can lock or unlock as sections from AppLockPresenter, under a header
 * with an on/off switch, a protected-app count and a permission tip. Whether locking can work
 * comes from isLockEnabled, which checks presenter availability and app-list permission. The
 * KeyValueStore flag lock_status_stop marks a pause. Together they decide which of the presenter's
 * two section lists the adapter shows. When permission is missing, a tap or switch change records
 * what the user wanted (pendingPermissionDialog, Constants.pendingLockApp) and shows
 * Necessary2Dialog; onResume replays those once permission exists. While usage-access settings are
 * open, a Timer polls the app list and can reopen this activity.
 */
package com.cylerix.android.keepsafe.lock.ui.applock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.adapter.AppLockAdapter;
import com.cylerix.android.keepsafe.lock.adapter.section.AppLockSection;
import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.dialog.Necessary2Dialog;
import com.cylerix.android.keepsafe.lock.ui.permission.LockPermissionActivity;
import com.cylerix.android.keepsafe.lock.ui.setting.LockSettingActivity;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import app.ads.interstitial.AutoStartChecker;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsafe.util.GameUtil;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.RomUtils;
import app.storage.KeyValueStore;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppLockActivity extends BaseActivity implements AppLockContract.View, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {
    protected AppLockAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    private RelativeLayout maskLayout;
    private ScaleAnimation scaleAnimation;
    /**
     * -1 means no pending row; applyPendingLock acts only when this is not -1 and pendingApp is
     * set.
     */
    protected int pendingIndex = -1;
    private LocalApp pendingApp;
    /**
     * Set by delayInitLock; once true, every later onResume tries applyPendingLock.
     */
    private boolean needsRefresh;
    /**
     * Set when usage-access settings are opened; the polling timer's main-thread step consumes it
     * to start a new AppLockActivity.
     */
    private boolean restartPending;
    private TextView protectingNumText;
    /**
     * Set when the user acted without permission; onResume shows the dialog again if permission is
     * still missing and then clears it.
     */
    private boolean pendingPermissionDialog = false;
    // 缓存一个头部
    private View headerView;
    // 申请权限的头部
    View permissionView;
    // 预警提示
    TextView warningTitle;
    TextView warningDesc;
    CheckBox lockSwitch;
    private List<LocalApp> localApps;

    private List<String> packageNames;
    private Necessary2Dialog necessaryDialog;

    private LocalApp lastApp = null;
    /**
     * True right after checkPermissions asked for auto-start, so the next onResume skips its own
     * dialog; onResume resets it every time.
     */
    private boolean autoStartRequested = false;
    /**
     * Non-null only while polling; startPollingTimer creates it, and the timer's main-thread step,
     * onStop and onDestroy cancel it and null it.
     */
    private Timer timer;
    private AppLockPresenter presenter;
    protected LocalAppDaoHelper lockManager;

    /**
     * Built once and cached; later calls return the same view. It reads presenter, so initView
     * must create the presenter first. The listener is attached before the initial setChecked. A
     * new CheckBox starts unchecked, so setChecked(true) fires onCheckedChanged, which writes
     * lock_status_stop false and reloads the adapter; setChecked(false) fires nothing.
     */
    private View createHeaderView() {
        if (headerView != null) {
            return headerView;
        }
        headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.lock_header_view, null);
        protectingNumText = headerView.findViewById(R.id.tv_protecting_num);
        permissionView = headerView.findViewById(R.id.permission_ll);
        warningTitle = headerView.findViewById(R.id.waring_title);
        warningDesc = headerView.findViewById(R.id.waring_desc);

        lockSwitch = headerView.findViewById(R.id.switch_lock);
        lockSwitch.setOnCheckedChangeListener(this);

        // The switch shows on only when locking is usable and not paused.
        if (isLockEnabled()) {
            if (KeyValueStore.getInstance().getBoolean("lock_status_stop", false)) {
                // 已暂停
                lockSwitch.setChecked(false);
            } else {
                lockSwitch.setChecked(true);
            }

        } else {
            lockSwitch.setChecked(false);
        }
        permissionView.setOnClickListener(this);

        // setProtectingNum needs protectingNumText, which is found just above.
        setProtectingNum(presenter.getLockedCount());
        return headerView;
    }

    private List<AppLockSection> getSections() {
        // An unusable lock and a paused lock both fall back to the same list.
        if (!isLockEnabled() || KeyValueStore.getInstance().getBoolean("lock_status_stop", false)) {
            return presenter.getUnlockedAppSections();
        }

        return presenter.getLockedAppSections();
    }

    private boolean isLockDataReady() {
        // Ready means lockManager reports at least one available app.
        if (!lockManager.getAvailableApps().isEmpty()) {
            return true;
        }
        return false;
    }

    private boolean isLockEnabled() {
        // From Lollipop on, locking needs the presenter to be available and, on ROMs that require
        // it, app-list permission. Older releases are always treated as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return !presenter.isLockNotAvailable() && (!RomUtils.needsAppListPermission() || GameUtil.hasAppListPermission(getApplicationContext()));
        }
        return true;
    }

    /**
     * Checks run in order: app-list permission, then usage access, then auto-start. Each of the
     * first two returns after asking, so one call asks for at most one of those.
     */
    private void checkPermissions() {
        if (RomUtils.needsAppListPermission() && !GameUtil.hasAppListPermission(getApplicationContext())) {
            // 设置开启获取应用权限的
            GameUtil.requestAppListPermission(getApplicationContext());
            // 显示引导
            FloatWindow.instance.showPermissionView(getApplicationContext());
            return;
        }
        // 应用列表权限
        if (!PermissionsHelper.checkPermission(BaseApp.getInstance().getContext(), "android.permission.PACKAGE_USAGE_STATS")) {
            requestUsageStatsPermission();
            // The polling timer starts only when app-list permission is already held.
            if (GameUtil.hasAppListPermission(getApplication())) {
                startPollingTimer();
            }
            return;
        }
        if (AutoStartChecker.isAutoStartSupported() && !KeyValueStore.getInstance().getBoolean("background_auto_start_is_allowed", false)) {
            requestAutoStartPermission();
            autoStartRequested = true;
        }
    }

    /**
     * Only onStop calls this, when the activity is finishing; the presenter is released, but the
     * field keeps its reference.
     */
    private void releaseLockResources() {
        L.debug("AppLockFragment release");
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
            scaleAnimation = null;
        }
        if (packageNames != null) {
            packageNames = null;
        }
        if (localApps != null) {
            localApps.clear();
            localApps = null;
        }
        if (presenter != null) {
            presenter.release();
        }

        if (maskLayout != null) {
            maskLayout.setOnClickListener(null);
        }
        maskLayout = null;
    }

    private void applyPendingLock() {
        if (pendingApp != null && pendingIndex != -1) {
            presenter.setAppLocked(pendingApp, true);
            adapter.refreshNotifyItemChanged(pendingIndex);
            // Only pendingApp is cleared, so the same app is not locked again on a later call.
            pendingApp = null;
        }
    }

    private void handleLockExit() {
    }

    /**
     * Only one timer runs at a time. It ticks every 1000 ms starting at once, on the Timer's own
     * thread. While getAppList returns any entries a tick does nothing. The first tick that sees
     * an empty list moves to the main thread through BaseApp.post.
     */
    private void startPollingTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks after the activity starts finishing do nothing, but the timer keeps
                    // running until someone cancels it.
                    if (getApplication() == null || isFinishing()) {
                        return;
                    }

                    if (GameUtil.getAppList(getApplication()).size() != 0) {
                        return;
                    }
                    BaseApp.post(new Runnable() {
                        @Override
                        public void run() {
                            // isFinishing is checked again because the activity can start
                            // finishing between the tick and this posted run.
                            if (isFinishing()) {
                                return;
                            }
                            FloatWindow.instance.dismissPermissionView(getApplication(), false);
                            // The null check covers onStop or onDestroy having already cancelled
                            // and cleared the timer.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }

                            // The relaunch happens once per request, because the flag is cleared
                            // before startActivity.
                            if (restartPending) {
                                restartPending = false;
                                Intent intent = new Intent(getApplication(), AppLockActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                }

            }, 0, 1000);
        }
    }

    /**
     * The guide overlay is shown through BaseApp.postDelayed 500 ms after the settings screen is
     * launched, and restartPending lets the polling timer reopen this activity afterwards.
     */
    private void requestUsageStatsPermission() {
        PermissionsHelper.openUsageAccessSettings(this, 10086);
        restartPending = true;
        BaseApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                FloatWindow.instance.showPermissionView(getApplication());
            }
        }, 500);
    }

    private void requestAutoStartPermission() {
        // None of the dialog's callbacks records a result. onResume reads
        // background_auto_start_is_allowed from KeyValueStore instead.
        AutoStartChecker.requestAutoStart(this, new AutoStartChecker.AutoStartDialogListener() {
            @Override
            public void onResult(boolean confirm) {

            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onCancel() {
            }
        });

    }

    @Override
    public void onRefresh() {
        // 如果能显示了，通知adapter刷新
        L.debug("AppLock onRefresh ");
        // Both branches reload the sections and stop the spinner; they differ only in the order of
        // those two calls.
        if (isLockDataReady() && KeyValueStore.getInstance().getBoolean("switch_note_status", false) && !KeyValueStore.getInstance().getBoolean("switch_shortcut_lock_1", false)) {
            swipeRefreshLayout.setRefreshing(false);
            adapter.setNewData(getSections());
        } else {
            adapter.setNewData(getSections());
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void loadFirstData() {
        L.debug("AppLock LoadFirstData ");
        L.debug("initRecommend 6 ");
        adapter.setNewData(getSections());
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showRefreshing() {
        swipeRefreshLayout.setRefreshing(true);
    }

    protected void onLockedAppChanged(LocalApp app) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void delayInitLock() {
        needsRefresh = true;
        // Runs on the main thread 1111 ms after the call, and is skipped if the presenter reports
        // the lock as unavailable.
        BaseApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                L.debug("AppLock Log onResume appLock  ");
                if (presenter.isLockNotAvailable()) {
                    return;
                }
                applyPendingLock();
            }
        }, 1111);
    }

    @Override
    public void onTitleRightTipPressed() {
        super.onTitleRightTipPressed();
        L.debug("onTitleRightTipPressed 1");
        openActivity(LockSettingActivity.class);
    }

    /**
     * Safe to call before initView because of the presenter null check.
     */
    public void notifyPresenterUpdate() {
        if (presenter != null) {
            presenter.refreshHotAppsIfExpired();
        }
    }

    public void showPermissionGuide() {
        if (isFinishing()) {
            return;
        }
        logEvent("PhoneBoost_PermissionApplication1_Guide_Show");
        // 显示引导
        FloatWindow.instance.showPermissionView(getApplication());
    }

    /**
     * One dialog at a time: the reference is reused until confirm or cancel clears it, and isAdded
     * stops a second showNow while it is up. Confirming runs checkPermissions.
     */
    protected void showRequirePermissionDialog() {
        if (isFinishing()) {
            return;
        }

        if (necessaryDialog == null) {
            necessaryDialog = new Necessary2Dialog();
            necessaryDialog.setListener(new Necessary2Dialog.OnPermissionListener() {
                @Override
                public void onConfirm() {
                    logEvent("LockRequirePermissionDialogConfirmClick");
                    checkPermissions();
                    necessaryDialog = null;
                }

                @Override
                public void onCancel() {
                    necessaryDialog = null;
                }
            });
        }
        if (necessaryDialog.isAdded()) {
            return;
        }
        necessaryDialog.showNow(getSupportFragmentManager(), Necessary2Dialog.class.getSimpleName());
    }

    public void setProtectingNum(int num) {
        // protectingNumText exists only after createHeaderView, so calling this earlier throws.
        protectingNumText.setText(getString(R.string.applock_txt_lock9, String.valueOf(num)));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Trace with the lock unusable and the user switching on. setChecked(false) re-enters this
        // method with false. That inner call finds the box already off and shows the dialog. The
        // outer call's showRequirePermissionDialog then finds it added and returns. No store write
        // or adapter reload happens in this branch.
        if (!isLockEnabled()) {
            pendingPermissionDialog = true;
            lockSwitch.setChecked(false);
            showRequirePermissionDialog();
            return;
        }

        // With permission present, the switch only toggles the pause flag; getSections then picks
        // the list from it.
        if (isChecked) {
            KeyValueStore.getInstance().putBoolean("lock_status_stop", false);
        } else {
            KeyValueStore.getInstance().putBoolean("lock_status_stop", true);
        }

        adapter.setNewData(getSections());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.permission_ll:
                openActivity(LockPermissionActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void initListeners() {
        // Clicks on child views of a row do nothing.
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view,
                    int position) {

            }
        });
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                AppLockSection section = (AppLockSection) adapter.getItem(position);
                if (section == null) {
                    return;
                }
                // Rows whose section carries no LocalApp are ignored.
                LocalApp localApp = section.t;
                if (localApp == null) {
                    return;
                }
                if (!isLockEnabled()) {
                    pendingPermissionDialog = true;
                    // The tapped app and its position are kept in Constants, so onResume can lock
                    // it once permission is granted.
                    Constants.pendingLockApp = localApp;
                    Constants.pendingLockPosition = position;
                    showRequirePermissionDialog();
                    return;
                }

                // While paused, taps only show a toast and nothing changes.
                if (KeyValueStore.getInstance().getBoolean("lock_status_stop", false)) {
                    ToastUtils.show(R.string.Lock_txt_enable_err);
                    return;
                }
                // A tap flips the app's lock state, redraws that row, then asks the presenter to
                // update its lock work thread.
                if (localApp.getIsLocked()) {
                    presenter.setAppLocked(localApp, false);
                } else {
                    presenter.setAppLocked(localApp, true);
                }
                adapter.refreshNotifyItemChanged(position);

                if (presenter != null) {
                    presenter.updateLockWorkThread();
                }
                if (lastApp != null && localApp == null) {

                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        L.debug("AppLock onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        L.debug(AppLockActivity.class.getSimpleName() + " onRestart");
        // Called every time the activity comes back from stopped.
        presenter.restartLockServiceIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.debug(AppLockActivity.class.getSimpleName() + " onResume");
        presenter.showPermissionGuide();

        // Any permission guide overlay left from the settings screen is removed on return.
        FloatWindow.instance.dismissPermissionView(getApplicationContext(), false);

        // The stored object is read twice; each read goes to KeyValueStore.
        if (KeyValueStore.getInstance().getObject("save_first_app_name", LocalApp.class) != null) {
            onLockedAppChanged(KeyValueStore.getInstance().getObject("save_first_app_name", LocalApp.class));
        }

        // 请求权限

        if (pendingPermissionDialog && !isLockEnabled()) {
            // The flag is cleared only when the dialog is actually shown here. If permission was
            // granted meanwhile, it stays set.
            showRequirePermissionDialog();
            pendingPermissionDialog = false;
        }

        // The position saved with the tap is used to redraw that row; only the app reference is
        // cleared.
        if (Constants.pendingLockApp != null && isLockEnabled()) {
            presenter.setAppLocked(Constants.pendingLockApp, true);
            adapter.refreshNotifyItemChanged(Constants.pendingLockPosition);
            Constants.pendingLockApp = null;
        }

        // Shown on every resume while auto-start is supported but not allowed, except the resume
        // right after checkPermissions requested it.
        if (AutoStartChecker.isAutoStartSupported() && !KeyValueStore.getInstance().getBoolean("background_auto_start_is_allowed", false) && !autoStartRequested) {
            showRequirePermissionDialog();
        }

        autoStartRequested = false;

        L.debug("AppLock MainOnAppLockResume  " + (System.currentTimeMillis() - KeyValueStore.getInstance().getLong("time_in", 0L)));
        if (needsRefresh) {
            L.debug("AppLock Log onResume appLock ");
            if (!presenter.isLockNotAvailable()) {
                applyPendingLock();
            }
        }
        // Once lock_is_init_db is set, the spinner started in initView is stopped here.
        if (KeyValueStore.getInstance().getBoolean("lock_is_init_db", false)) {
            L.debug("AppLock initRecommend 1 ");
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Teardown runs only when the activity is finishing. Any Throwable in it is printed and
        // swallowed, so the remaining steps after a failure are skipped.
        if (isFinishing()) {
            try {
                L.debug("AppLock onDestroyView");
                if (lastApp != null && lockManager != null && lockManager.hasLockedPackage(lastApp.getPackageName())) {
                    L.debug("SHOW NOTE onDestroy " + lastApp.getPackageName());
                    // On special ROMs from Lollipop on, the background pop-up flag must also be
                    // off before handleLockExit runs. Elsewhere only presenter availability
                    // matters. Pre-Lollipop always calls it.
                    if (app.ads.interstitial.AppUtilsKt.isSpecialRom()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && presenter.isLockNotAvailable()) {
                            if (!KeyValueStore.getInstance().getBoolean("allows_background_pop_up_interface", false)) {
                                handleLockExit();
                            }
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            handleLockExit();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && presenter.isLockNotAvailable()) {
                            handleLockExit();
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            handleLockExit();
                        }
                    }

                }
                if (presenter != null) {
                    presenter.updateLockWorkThread();
                }

                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                if (necessaryDialog != null && necessaryDialog.isVisible()) {
                    necessaryDialog.dismissAllowingStateLoss();
                }
                releaseLockResources();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Repeats onStop's timer cancel; the null check makes it a no-op when onStop already did
        // it.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_lock_layout;
    }

    @Override
    public void initData() {
        // Marks first entry as seen, then schedules delayInitLock, so needsRefresh is true from
        // the first onResume on.
        lockManager = new LocalAppDaoHelper(null);

        if (KeyValueStore.getInstance().getBoolean("is_first_into_applock", true)) {
            KeyValueStore.getInstance().putBoolean("is_first_into_applock", false);
        }
        delayInitLock();
        L.debug("AppLock initData ");
    }

    protected void initListenersThis() {
    }

    /**
     * Order matters: presenter must exist before getSections and createHeaderView, and adapter
     * must exist before the header is built. recyclerView and swipeRefreshLayout are assigned by
     * AppLockActivity_ViewBinding and must be bound before this runs.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        logEvent("Sum_AppLock_Use");
        initToolbar();
        titleBar.setSubPageTitle(R.string.applock_txt_title);
        titleBar.setPageRightBtn(this, R.drawable.ic_toolbar_setup, -1);
        presenter = new AppLockPresenter(getApplicationContext(), this);
        adapter = new AppLockAdapter(getSections());
        adapter.setHeaderView(createHeaderView());
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner stays on until loadFirstData, stopRefreshing, onRefresh or the
        // lock_is_init_db check in onResume turns it off.
        showRefreshing();
        logEvent("TabBarLockClick");
    }

    @Override
    public void showPermissionTip(PermissionModel headerInfo) {
        // A null model hides the tip; otherwise it shows it with the model's title and
        // description.
        if (headerInfo == null) {
            permissionView.setVisibility(View.GONE);
        } else {
            permissionView.setVisibility(View.VISIBLE);
            warningTitle.setText(headerInfo.title);
            warningDesc.setText(headerInfo.description);
        }
    }
}
