/*
 * Shows the extra menu on the unlock screen: switch unlock method, hide or show trail, and forgot
 * password. The dialog delegates all view work to a nested UnlockMoreMenuView, which it creates up
 * front so a listener can be attached before the view exists. createContentView inflates the menu
 * through createView, and initData copies the lock source and a bit-flag status from the arguments
 * into updateStatus, which picks the visible rows and labels. Every click inside the menu ends by
 * calling the dialog back through its dismiss listener.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.lock.ui.security.InputSaveEmailActivity;
import com.cylerix.android.keepsafe.lock.ui.security.ResetLockPswActivity;
import com.cylerix.android.keepsafe.lock.view.UnlockToolbar;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.TypeUtil;

public class MoreUnLockDialog extends BaseDialog {
    /**
     * Created with the dialog, so setMenuListener works before createContentView runs.
     */
    private UnlockMoreMenuView menuView = new UnlockMoreMenuView();

    /**
     * Being a DialogInterface lets it pass itself to OnDismissListener.onDismiss; its own cancel
     * and dismiss are empty.
     */
    public static class UnlockMoreMenuView implements View.OnClickListener, DialogInterface {
        private TextView switchUnlockView;
        private TextView hideTrailView;
        private View forgetPasswordView;
        private UnlockMoreMenuListener listener;
        /**
         * These mode fields are filled by updateStatus and read by onClick; they stay false until
         * updateStatus runs.
         */
        private boolean trailVisible;
        private boolean fingerprintEnabled;
        private boolean digitalPassword;
        private String lockFrom;

        private OnDismissListener dismissListener;

        public interface UnlockMoreMenuListener {
            /**
             * 点击了切换解锁方式
             */
            void onSwitchUnlock(boolean fingerprint, boolean digitalPassword);

            /**
             * 隐藏轨迹的状态改变
             */
            void onHideTrailChanged(boolean hide);

        }

        public void setListener(UnlockMoreMenuListener listener) {
            this.listener = listener;
        }

        public void setLockFrom(String from) {
            lockFrom = from;

        }

        @Override
        public void onClick(View v) {
            final Context context = v.getContext();
            switch (v.getId()) {
                case R.id.switch_unlock:
                    if (listener != null) {
                        // Passes the opposite of the current mode: from fingerprint mode the first
                        // argument is false, from gesture mode it is true.
                        listener.onSwitchUnlock(!fingerprintEnabled, digitalPassword);
                    }
                    if (fingerprintEnabled && "entry_safebox".equals(lockFrom)) {
                        UpEventUtil.reportEvent("LockVault_Unlock_FingerPrint_More_SwitchToGesture_Click");
                    } else {
                        UpEventUtil.reportEvent("LockVault_Unlock_Gesture_More_SwitchToGesture_Click");
                    }
                    break;
                case R.id.hide_unlock_trail:
                    if (listener != null) {
                        // Requests the opposite of the FLAG_FOUR state last given to updateStatus.
                        listener.onHideTrailChanged(!trailVisible);
                    }
                    break;
                case R.id.forget_password:
                    UpEventUtil.reportEvent("Applock_App_LockPage_Forget");
                    if (fingerprintEnabled && "entry_safebox".equals(lockFrom)) {
                        UpEventUtil.reportEvent("LockVault_Unlock_FingerPrint_More_ForgetPass_Click");
                    } else {
                        UpEventUtil.reportEvent("LockVault_Unlock_Gesture_More_ForgetPass_Click");
                    }
                    //如果没有设置邮箱则跳转到设置邮箱界面
                    Intent intent;
                    // With no saved email the user is sent to the email entry screen, flagged as
                    // not a first setup; otherwise to the password reset screen.
                    if (TextUtils.isEmpty(SPHelper.getInstance().getString("secret_email", ""))) {
                        intent = new Intent(context, InputSaveEmailActivity.class);
                        intent.putExtra("is_first_setting_email", false);
                        intent.putExtra("flag_forget_psw_and_setup_email", 1);
                    } else {
                        intent = new Intent(context, ResetLockPswActivity.class);
                    }
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    break;
            }

            // Runs after every click, including the rl background, which matches no case and only
            // reaches this call.
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }

        public void setOnDismissListener(OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
        }

        /**
         * updateStatus writes to the views found here, so it must run after this.
         */
        public View createView(LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToRoot) {
            View rootView = inflater.inflate(R.layout.dialog_unlock_more_layout, container, attachToRoot);
            switchUnlockView = rootView.findViewById(R.id.switch_unlock);
            hideTrailView = rootView.findViewById(R.id.hide_unlock_trail);
            forgetPasswordView = rootView.findViewById(R.id.forget_password);
            rootView.findViewById(R.id.rl).setOnClickListener(this);
            switchUnlockView.setOnClickListener(this);
            hideTrailView.setOnClickListener(this);
            forgetPasswordView.setOnClickListener(this);
            return rootView;
        }

        /**
         * Reads the status as bit flags: FLAG_SIXTEEN shows forgot password, FLAG_ONE selects
         * fingerprint mode, FLAG_TWO allows switching to fingerprint, FLAG_EIGHT marks a digit
         * password, FLAG_FOUR the trail state.
         */
        public void updateStatus(int status) {
            boolean hasEmail = TypeUtil.hasFlag(status, UnlockToolbar.FLAG_SIXTEEN);
            digitalPassword = TypeUtil.hasFlag(status, UnlockToolbar.FLAG_EIGHT);
            switchUnlockView.setVisibility(View.VISIBLE);
            forgetPasswordView.setVisibility(hasEmail ? View.VISIBLE : View.GONE);
            fingerprintEnabled = TypeUtil.hasFlag(status, UnlockToolbar.FLAG_ONE);
            trailVisible = TypeUtil.hasFlag(status, UnlockToolbar.FLAG_FOUR);
            // Example: FLAG_ONE and FLAG_EIGHT set gives fingerprint mode, no trail row and the
            // switch_gesture_password label; lockFrom must already be set for the event to fire.
            if (fingerprintEnabled) {
                if ("entry_safebox".equals(lockFrom)) {
                    UpEventUtil.reportEvent("LockVault_Unlock_FingerPrint_More_Click");
                }
                //指纹页面，没有隐藏轨迹选项
                hideTrailView.setVisibility(View.GONE);
                switchUnlockView.setText(digitalPassword ? R.string.switch_gesture_password : R.string.switch_digital_password);
            } else {
                if ("entry_safebox".equals(lockFrom)) {
                    UpEventUtil.reportEvent("Unlock_Gesture_More_Click");
                }
                //手势页面：是否显示切换指纹按钮依赖于是否有指纹功能
                if (TypeUtil.hasFlag(status, UnlockToolbar.FLAG_TWO)) {
                    switchUnlockView.setVisibility(View.VISIBLE);
                    switchUnlockView.setText(R.string.switch_fingerprint);
                } else {
                    switchUnlockView.setVisibility(View.GONE);
                }
                //手势页面：是否显示隐藏轨迹按钮依赖于加锁方式是数字密码还是手势密码
                if (digitalPassword) {
                    hideTrailView.setVisibility(View.VISIBLE);
                    // Example: FLAG_EIGHT and FLAG_FOUR set shows the row labelled show-trail;
                    // with FLAG_FOUR clear it reads hide-trail.
                    hideTrailView.setText(trailVisible ? R.string.dialog_unlock_show_trail : R.string.dialog_unlock_hide_trail);
                } else {
                    hideTrailView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void cancel() {

        }

        @Override
        public void dismiss() {

        }
    }

    public void setMenuListener(UnlockMoreMenuView.UnlockMoreMenuListener listener) {
        menuView.setListener(listener);
    }

    @Override
    protected void initListener(View rootView) {
        // This dialog becomes the listener that every menu click calls.
        menuView.setOnDismissListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Without arguments updateStatus never runs, so the layout's default visibility and texts
        // stay and all mode fields remain false.
        if (null == bundle) {
            return;
        }
        // Lock source goes in first because updateStatus reads it to pick analytics events.
        menuView.setLockFrom(bundle.getString("lock_from"));
        menuView.updateStatus(bundle.getInt("unlock_status"));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated with attachToRoot true into the given container.
        return menuView.createView(inflater, container, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_unlock_more_layout;
    }

    @Override
    protected void initView() {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves every key event, back included, to default handling.
        return false;
    }
}
