/*
 * Runs the app-lock settings screen: the relock-timing tabs, the fingerprint and hide-trail
 * switches, the password reset row and the secret email row. Switch states and email status are
 * read from and written to KeyValueStore, while tab choices and fingerprint changes are passed on
 * to SettingPresenter. Each LockEvent posted on the EventBus reloads the switches through
 * initData. The isResumed flag keeps analytics events from being logged before the first onResume.
 * When the activity stops while finishing, the email dialog is closed and a toast flag is set if
 * the stored lock_property differs from the value read when the tabs were built.
 */
package com.cylerix.android.keepsafe.lock.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Optional;

import app.analytics.EventTracker;
import com.cylerix.android.keepsafe.applock.event.LockEvent;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.dialog.SafeEmailDialog;
import com.cylerix.android.keepsafe.lock.dialog.TipDialog;
import com.cylerix.android.keepsafe.lock.service.LockService;
import com.cylerix.android.keepsafe.lock.ui.security.InputSaveEmailActivity;
import com.cylerix.android.keepsafe.lock.widget.LockSettingLayout;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.utils.FingerprintUtils;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;

import java.util.ArrayList;

public class LockSettingActivity extends BaseActivity implements SettingContract.View, LockSettingLayout.TabSelectListener {

    LockSettingLayout mLockSettingLayout;
    CheckBox mSwitchFingerprint;
    CheckBox mSwitchHideTrail;
    TextView mTvEmailDesc;
    ImageView mIvEmailRed;
    SettingPresenter presenter;
    /**
     * Holds the "lock_property" value (default 1) read when the tabs were built. It is 1-based, so
     * the selected tab index is lockProperty - 1, and markUnlockTypeChanged compares against it.
     */
    private int lockProperty;
    private LocalAppDaoHelper lockHelper;
    private TipDialog fingerprintDialog;
    /**
     * Set true in onResume and not cleared in onPause. Until then, switch changes and tab
     * selections log no analytics events.
     */
    private boolean isResumed;
    /**
     * Lets onCheckedChanged ignore the callback fired by its own setChecked(false) when it turns
     * the fingerprint switch back off.
     */
    private boolean isForcingFingerprintOff;
    private SafeEmailDialog emailDialog;

    public void goBack() {
        onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_setting;
    }

    @Override
    protected void initPresenter() {
        presenter = new SettingPresenter(this, this);
    }

    @Override
    public void initData() {
        // The fingerprint switch shows the stored flag only when fingerprint hardware is ready,
        // otherwise it shows off. A setChecked call that changes the state also fires
        // onCheckedChanged, which writes the value back.
        if (FingerprintUtils.isFingerprintReady()) {
            mSwitchFingerprint.setChecked(KeyValueStore.getInstance().getBoolean("switch_fingerprint_status", false));
        } else {
            mSwitchFingerprint.setChecked(false);
        }
        mSwitchHideTrail.setChecked(KeyValueStore.getInstance().getBoolean("is_hide_gesture_path", false));
    }

    @Override
    public void subscribeEvents() {
        // bindToLifecycle ends the subscription with the activity's lifecycle. Errors are
        // swallowed, so a failing event stream simply stops refreshing the switches.
        EventBus.getInstance().toObservable(LockEvent.class).compose(bindToLifecycle())
                .subscribe(this::onLockEventReceived, throwable -> {
                    // errors are ignored
                });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initTitleBar();
        titleBar.setSubPageTitle(R.string.applock_txt_title);
        lockHelper = new LocalAppDaoHelper(this);
        initLockTabs();
    }

    private void markUnlockTypeChanged() {
        // Example: the tabs were built with 1 and a tab click later stored 3. The values differ,
        // so "unlock_type_toast" is set. If they are equal, nothing is written.
        if (lockProperty != KeyValueStore.getInstance().getInt("lock_property", 1)) {
            KeyValueStore.getInstance().putBoolean("unlock_type_toast", true);
        }
    }

    private void initLockTabs() {
        lockProperty = KeyValueStore.getInstance().getInt("lock_property", 1);
        ArrayList<LockSettingLayout.TabItem> list = new ArrayList<>();
        list.add(new LockSettingLayout.TabItem(R.string.setting_lock_left_app));
        list.add(new LockSettingLayout.TabItem(R.string.setting_lock_screen_off));
        list.add(new LockSettingLayout.TabItem(R.string.setting_lock_thirty_sec));
        // The one-minute tab is added only when the stored value is already 4, so setCurrentTab(3)
        // below always points at an existing tab. Otherwise only three tabs exist, for values 1 to
        // 3.
        if (lockProperty == 4) {
            list.add(new LockSettingLayout.TabItem(R.string.setting_lock_one_min));
        }
        mLockSettingLayout.setUpData(list, this);
        mLockSettingLayout.setCurrentTab(lockProperty - 1);
    }

    /**
     * Both switches share this handler through the view binding and are told apart by view id.
     */
    @Optional
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_fingerprint :
                // Skip the nested callback caused by the forced setChecked(false) below, so it
                // neither logs nor writes anything.
                if (isForcingFingerprintOff) {
                    break;
                }
                if (isResumed) {
                    logEvent(isChecked ? "LockSettingsFingerprintUnlockEnableCick" : "LockSettingsFingerprintUnlockDisableCick");
                }
                // Only a ready sensor lets the new state reach storage and the presenter.
                // Otherwise the switch is reverted and the stored flag is left as it was.
                if (FingerprintUtils.isFingerprintReady()) {
                    KeyValueStore.getInstance().putBoolean("switch_fingerprint_status", isChecked);
                    presenter.setFingerprintLock(isChecked);
                } else {
                    isForcingFingerprintOff = true;
                    mSwitchFingerprint.setChecked(false);
                    isForcingFingerprintOff = false;
                    // The "set up fingerprint first" tip appears only when no fingerprint is
                    // enrolled and the screen has resumed. Every other case, including
                    // not-enrolled before resume, shows the invalid-fingerprint dialog.
                    if (FingerprintUtils.isFingerprintNotEnrolled() && isResumed) {
                        // Avoids showing a new dialog on an activity that is closing.
                        if (isFinishing()) {
                            return;
                        }
                        new TipDialog(this, getString(R.string.dialog_common_title), getString(R.string.toast_setup_fingerprint_first)).show();
                    } else {
                        showFingerprintInvalidDialog();
                    }
                }
                break;
            case R.id.switch_hide_trail :
                if (isResumed) {
                    logEvent(isChecked ? "LockSettingsHidetrackEnableCick" : "LockSettingsHidetrackDisableCick");
                }
                KeyValueStore.getInstance().putBoolean("is_hide_gesture_path", isChecked);
                break;
            default:
        }
    }

    @Override
    public void onTabSelected(LockSettingLayout.TabItem tabItem) {
        // tabItem.type is the tab's string resource id. It drives logging, analytics and the
        // presenter call.
        L.d("onTabClick " + getString(tabItem.type) + " " + tabItem.type);
        reportRelockClick(tabItem);
        resetLockHelper();
        presenter.onTabClick(tabItem.type);
    }

    private void resetLockHelper() {
        // The unlocked-app list is reloaded only when LockService.lockWay equals 2 and the helper
        // exists.
        if (LockService.lockWay == 2) {
            if (lockHelper != null) {
                lockHelper.loadUnlockSetApps();
            }
        }
    }

    /**
     * Ignores the event's contents and simply re-reads both switch states.
     */
    public void onLockEventReceived(LockEvent event) throws Exception {
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from InputSaveEmailActivity after saving an email
        // hides the red dot.
        refreshEmailRedDot();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a finishing stop closes the dialog and checks the lock setting, so a stop caused by
        // leaving the app keeps the dialog.
        if (isFinishing()) {
            dismissEmailDialog();
        }
    }

    private void dismissEmailDialog() {
        if (emailDialog != null) {
            if (emailDialog.isVisible()) {
                // dismissAllowingStateLoss is used because onStop can run after the state has been
                // saved, when a plain dismiss would throw.
                emailDialog.dismissAllowingStateLoss();
            }
            emailDialog = null;
        }
        // Runs whether or not a dialog existed, so a changed relock setting is always flagged when
        // the screen finishes.
        markUnlockTypeChanged();
    }


    @Override
    public void onBackPressed() {
        {
            // Pops a fragment shown on top of the screen first. The activity finishes only when
            // the back stack is empty.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.rl_reset_lock_psw:
                logEvent("LockSettingsChangePasswordClick");
                SettingLockFragment settingLockFragment = new SettingLockFragment();
                // The fragment gets an empty Bundle, not null arguments.
                settingLockFragment.setArguments(new Bundle());
                settingLockFragment.showInActivity(this, getString(R.string.set_lock_tip));
                break;
            case R.id.ly_secret_mail:
                logEvent("LockSettingsMailboxClick");
                // With no stored email, the input screen opens with "is_first_setting_email"
                // false. With an email, the change-email dialog opens instead.
                if (TextUtils.isEmpty(KeyValueStore.getInstance().getString("secret_email", ""))) {
                    Intent intent = new Intent(this, InputSaveEmailActivity.class);
                    intent.putExtra("is_first_setting_email", false);
                    startActivity(intent);
                } else {
                    showEmailDialog();
                }
                break;
        }
    }

    private void showEmailDialog() {
        if (isFinishing()) {
            return;
        }
        // An existing dialog instance is reused. Each listener callback clears the field, so the
        // next open builds a new dialog.
        if (emailDialog == null) {
            emailDialog = new SafeEmailDialog();
            emailDialog.setListener(new SafeEmailDialog.OnEmailChangeListener() {

                @Override
                public void onSuccess() {
                    emailDialog = null;
                }

                @Override
                public void onBackPressed() {
                    emailDialog = null;
                }

                @Override
                public void cancel() {
                    emailDialog = null;
                }
            });
        }
        emailDialog.show(getSupportFragmentManager(), SafeEmailDialog.class.getName());
    }

    private void refreshEmailRedDot() {
        // An empty stored email shows the red dot here and also records
        // "flag_red_dot_home_setting" as true for use elsewhere.
        boolean show = TextUtils.isEmpty(KeyValueStore.getInstance().getString("secret_email", ""));
        KeyValueStore.getInstance().putBoolean("flag_red_dot_home_setting", show);
        mIvEmailRed.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showFingerprintInvalidDialog() {
        // The event is logged on every call. The dialog is created once with no-op callbacks and
        // then reused.
        logEvent("LockSettingsFingerprintInvalidDialogShow");
        if (fingerprintDialog == null) {
            fingerprintDialog = new TipDialog(this, getString(R.string.dialog_common_title), getString(R.string.dialog_fingerprint_invalid), new TipDialog.Callback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                }
            });
        }
        fingerprintDialog.show();
    }

    private void reportRelockClick(LockSettingLayout.TabItem tabItem) {
        // Tab selections before the first onResume produce no event. Each of the four tab string
        // ids maps to its own event, and any other id logs nothing.
        if (!isResumed) {
            return;
        }
        switch (tabItem.type) {
            case R.string.setting_lock_left_app:
                logEvent("LockSettingsZeroRelockClick");
                break;
            case R.string.setting_lock_one_min:
                logEvent("LockSettingsSixtyRelockClick");
                break;
            case R.string.setting_lock_screen_off:
                logEvent("LockSettingsScreenRelockClick");
                break;
            case R.string.setting_lock_thirty_sec:
                logEvent("LockSettingsThirtyRelockClick");
                break;
        }
    }
}
