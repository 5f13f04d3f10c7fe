/*
 * Runs a two-step screen for setting or changing the app-lock password, using either the number
 * pad or the gesture pattern view. The two unlock views report progress through onStateChanged;
 * each status code updates the tip text, the step indicator and the reset/switch buttons. When the
 * second entry matches (code 2), onPasswordSaved stores the chosen lock type and branches on the
 * shared "is_first_setlock" flag in KeyValueStore. On a first setup it locks every available app
 * in the background and plays a loading animation before finishing the activity. On a change it
 * posts ServiceStopEvent, may open another activity, shows a toast and finishes; either way the
 * flag is then cleared.
 */
package com.cylerix.android.keepsafe.lock.ui.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import app.analytics.EventTracker;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.applock.event.LockEvent;
import com.cylerix.android.keepsafe.applock.event.LockSetFinishEvent;
import com.cylerix.android.keepsafe.applock.event.ResetPasswordEvent;
import com.cylerix.android.keepsafe.applock.event.ServiceStopEvent;
import com.pelrivik.android.base.utils.ApkUtil;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.ui.LockCallBack;
import com.cylerix.android.keepsafe.lock.ui.applock.AppLockActivity;
import com.cylerix.android.keepsafe.lock.widget.GestureUnLockView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.common.PropertiesModel;
import com.pelrivik.android.base.utils.CollectionUtils;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;

import com.cylerix.android.keepsafe.ui.home.MainActivity;
import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * The view fields stay null until SettingLockFragment_ViewBinding fills them, and they are nulled
 * again on unbind, which is why several methods check them before use.
 */
public class SettingLockFragment extends BaseFragment implements LockCallBack {

    TextView mTextTip;
    ImageView mSwitchLockType;
    TextView  mResetButton;
    TextView mStep1;
    ImageView mStep2;
    TextView stepLine;

    ImageView icon;

    NumberUnLockView mNumberUnLockView;
    GestureUnLockView  mGestureUnLockView;
    /**
     * Lock type read from storage in initLockMode; saveLockModelIfChanged compares lockType
     * against it to decide whether the properties need rewriting.
     */
    int savedLockType;
    /**
     * Type currently on screen (5 or 6); the switch button and initLockMode change it, and it is
     * stored when the password is saved.
     */
    int lockType;
    /**
     * Copied from "is_first_setlock" in initView; it chooses between the Guide… and Sidebar… event
     * names and blocks the custom back action.
     */
    boolean isFirstSetting = true;
    String fragmentTag;
    ImageView icProgress;
    RelativeLayout lyLoading;
    LottieAnimationView anim;

    /**
     * Replaced by the SET_LOCK_KEY argument; only "RESET_PASSWORD" makes the change path start a
     * new activity before finishing.
     */
    public String setLockKey = "normal";
    Animation shakeAnim;

    /**
     * True between onAttach and onDetach; onStateChanged drops callbacks outside that window so
     * they do not touch views or resources.
     */
    boolean attached;

    private Animation rotateAnim;

    public void onBackClick(View view) {
        closePage();
    }


    private void setTipNormalColor() {
        mTextTip.setTextColor(getContext().getResources().getColor(R.color.unlock_tip_text_color));
    }


    private void lockAllApps() {
        // The whole read-and-update loop runs on the RxJava io scheduler, not the main thread.
        final LocalAppDaoHelper lockManager = new LocalAppDaoHelper(null);
        Observable.create((ObservableOnSubscribe<List<LocalApp>>) emitter -> {
            List<LocalApp> list = lockManager.getAvailableApps();
            // With an empty or null list nothing is emitted, but the stream still completes.
            if (CollectionUtils.isNotEmpty(list)) {
                for (LocalApp app :
                        list) {
                    app.setIsLocked(true);
                    lockManager.updateApp(app);
                }
                emitter.onNext(list);
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(list -> {
                }, throwable -> {
                });
    }

    private void onPasswordSaved() {

        // Storing the type must come first; saveLockModelIfChanged then compares it with
        // savedLockType, which was read before any change.
        KeyValueStore.getInstance().putInt("current_lock_model_key", lockType);
        saveLockModelIfChanged();

        if (KeyValueStore.getInstance().getBoolean("is_first_setlock", true)) {
            EventBus.getInstance().post(new LockEvent());
            L.log(" 设置密码成功");
            logEvent("Applock_DrawPassWord_Over");
            if (lockType == 6) {
                if (mNumberUnLockView != null) {
                    mNumberUnLockView.setClickable(true);
                }
            }

            playSuccessAnimation();
        } else {
            L.log(" 修改密码成功");
            EventBus.getInstance().post(new ServiceStopEvent(lockType));
            if (setLockKey.equals("RESET_PASSWORD")) {
                if ("entry_applock".equals(Constants.entrySource)) {
                    startActivity(new Intent(getContext(), AppLockActivity.class));
                } else {
                    startActivity(new Intent(getContext(), MainActivity.class));
                }
            }
            ToastUtils.show(R.string.dialog_reset_psw_success);
            // Finishing the activity does not end this method, so the flag is still cleared and
            // the safebox check below still runs.
            getActivity().finish();
        }
        KeyValueStore.getInstance().putBoolean("is_first_setlock", false);
        if ("entry_safebox".equals(fragmentTag)) {
            startActivity(new Intent(getContext(), MainActivity.class));
        }
    }

    private void playSuccessAnimation() {
        try {
            // Starts the background locking and does not wait for it; the animation runs at the
            // same time.
            lockAllApps();
            lyLoading.setVisibility(View.VISIBLE);

            anim.setAnimation("loading_lock.json");
            anim.setRepeatCount(0);
            rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
            rotateAnim.setInterpolator(new LinearInterpolator());
            icProgress.startAnimation(rotateAnim);


            // After 500 ms the Lottie animation plays once (repeat count 0), and its end listener
            // tears everything down.
            BaseApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // anim is null if the views were unbound during the delay, or after an earlier
                    // run ended, so nothing plays then.
                    if (anim != null) {
                        anim.playAnimation();
                        anim.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (rotateAnim != null) {
                                    rotateAnim.cancel();
                                }
                                rotateAnim = null;
                                // getActivity() can be null if the fragment was detached while the
                                // animation ran; then nothing is posted or finished.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    if (!"entry_safebox".equals(fragmentTag)) {
                                        EventBus.getInstance().postSticky(new LockSetFinishEvent());
                                    }
                                    activity.finish();
                                }
                                if (anim != null) {
                                    anim.removeAllAnimatorListeners();
                                }
                                // The listener is removed and the field cleared so that a later
                                // delayed run cannot play again or add a second listener.
                                anim = null;
                            }
                        });
                    }

                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResetButton() {
        // The reset and switch buttons are never both visible, so the lock type can only be
        // switched while no confirmation is pending.
        mResetButton.setVisibility(View.VISIBLE);
        mSwitchLockType.setVisibility(View.GONE);
    }

    private void hideResetButton() {
        mResetButton.setVisibility(View.GONE);
        mSwitchLockType.setVisibility(View.VISIBLE);
    }

    private void playShakeAnimation() {
        // The animation is built once and reused; onStop drops it, so it is rebuilt the next time
        // it is needed.
        if (shakeAnim == null) {
            shakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            shakeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the shake ends, the tip goes back to the confirm-step text and the
                    // number input is cleared with its animation.
                    resetInputState(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mNumberUnLockView.startAnimation(shakeAnim);
    }

    public static void startResetPassword(FragmentActivity activity) {
        Bundle bundle = new Bundle();
        // Marks the page as a password change; onPasswordSaved then reopens AppLockActivity or
        // MainActivity after saving.
        bundle.putString("SET_LOCK_KEY", "RESET_PASSWORD");
        SettingLockFragment fragment = new SettingLockFragment();
        fragment.setArguments(bundle);
        fragment.showInActivity(activity, activity.getString(R.string.change_password));
    }

    @Override
    public void initListener() {}

    private void showMismatchError() {
        mTextTip.setTextColor(getContext().getResources().getColor(R.color.set_gesture_lock_error_line));
        L.log("Event update  isFirstSetting = " + isFirstSetting);
        if (lockType == 6) {
            mTextTip.setText(getString(R.string.first_set_psw_diff_fail));
        } else if (lockType == 5) {
            mTextTip.setText(getString(R.string.first_set_ges_diff_fail));
        }
        clearInput();

        // Only the number pad shakes; a gesture mismatch just shows the error text.
        if (lockType == 6) {
            playShakeAnimation();
        }
    }

    private void initLockMode() {
        mStep2.setImageResource(R.drawable.setp_btn_selector);
        // Turns on the fingerprint switch each time the page sets up its mode.
        KeyValueStore.getInstance().putBoolean("switch_fingerprint_status", true);
        // Defaults to 6 when nothing is stored. For example, a stored 5 shows the gesture view,
        // sets lockType to 5 and gives the switch button the digital icon.
        savedLockType = KeyValueStore.getInstance().getInt("current_lock_model_key", 6);

        hideResetButton();

        // 5 is the gesture lock, 6 (and -2) the number lock
        switch (savedLockType) {
            case 5:
                if (isFirstSetting) {
                    logEvent("GuideGesturepasswordFirstShow");
                } else {
                    logEvent("SidebarGesturepasswordFirstShow");
                }
                mSwitchLockType.setImageResource(R.drawable.ic_digital);
                lockType = 5;
                mTextTip.setText(R.string.set_ges_lock_tip);
                mGestureUnLockView.setVisibility(View.VISIBLE);
                mGestureUnLockView.resetSelection();
                break;

            case -2:
            case 6:
                if (isFirstSetting) {
                    logEvent("GuideNumpasswordFirstShow");
                } else {
                    logEvent("SidebarNumpasswordFirstShow");
                }
                mSwitchLockType.setImageResource(R.drawable.ic_gesture);
                lockType = 6;
                mTextTip.setText(R.string.set_lock_pin_psw);
                mNumberUnLockView.setVisibility(View.VISIBLE);
                mNumberUnLockView.resetInput();
                break;
        }
    }

    @Override
    public void onStateChanged(int what) {
        if (!attached) {
            return;
        }
        // status codes reported by the unlock views while a password is being set
        switch (what) {
            // 9 only restores the normal tip colour, for example after an error.
            case 9:
                setTipNormalColor();
                break;
            case 11:
                showGestureFirstStep();
                break;
            // 1 means the first entry was accepted: step 1 is marked finished, step 2 is selected
            // and the reset button replaces the switch button.
            case 1:
                mStep1.setBackground(getResources().getDrawable(R.drawable.ic_step1_finish));

                mStep2.setSelected(true);
                stepLine.setBackgroundColor(getResources().getColor(R.color.unlock_tip_text_color));
                showResetButton();
                mNumberUnLockView.resetInput();
                if (lockType == 6) {
                    mTextTip.setText(getString(R.string.input_password_two));
                    if (isFirstSetting) {
                        logEvent("GuideNumpasswordConfirmShow");
                    } else {
                        logEvent("SidebarNumpasswordConfirmShow");
                    }
                } else if (lockType == 5) {
                    mTextTip.setText(getString(R.string.pattern_again));
                    if (isFirstSetting) {
                        logEvent("GuideGesturepasswordConfirmShow");
                    } else {
                        logEvent("SidebarGesturepasswordConfirmShow");
                    }
                }
                break;
            case 2:
                // 2 means the confirmation matched; 3 means it did not.
                onPasswordSaved();
                break;
            case 3:
                showMismatchError();
                break;
            case 4:
                // 4 shows the too-short error in the error colour.
                mTextTip.setTextColor(getContext().getResources().getColor(R.color.set_gesture_lock_error_line));
                mTextTip.setText(getString(R.string.first_set_psw_length_fail));
                clearInput();
                break;
            case 10:
                showConfirmStep();
                break;
            default:
                break;
        }
    }

    private void onSettingEvent() {

    }

    private void clearInput() {

    }

    private void showGestureFirstStep() {
        // Returns the gesture screen to its first-step tip and clears the drawn pattern.
        mTextTip.setTextColor(getContext().getResources().getColor(R.color.unlock_tip_text_color));
        mTextTip.setText(getString(R.string.set_ges_lock_tip));
        mGestureUnLockView.resetSelection();
    }

    private void showConfirmStep() {
        // Tip for retrying the confirmation; both views are cleared whichever type is active.
        mTextTip.setTextColor(getContext().getResources().getColor(R.color.unlock_tip_text_color));
        if (lockType == 6) {
            mTextTip.setText(getString(R.string.input_password_two));
        } else {
            mTextTip.setText(getString(R.string.pattern_again));
        }
        mGestureUnLockView.resetSelection();
        mNumberUnLockView.resetInput();
    }

    private void resetToFirstStep() {
        // Puts the step indicator back to step 1 so the next entry counts as a new first entry.
        mStep2.setSelected(false);
        mStep1.setBackground(getResources().getDrawable(R.drawable.ic_step_1_select));
        stepLine.setBackgroundColor(getResources().getColor(R.color.white));

        if (lockType == 6) {
            if (isFirstSetting) {
                logEvent("GuideNumpasswordResetPasswordClick");
            } else {
                logEvent("SidebarNumpasswordFirstShow");
                logEvent("SidebarNumpasswordResetPasswordClick");
            }
            mNumberUnLockView.clearAll();
            resetInputState(false);
            // Set after resetInputState, which writes the confirm-step text; in the other order
            // the tip would still ask for the second entry.
            mTextTip.setText(getString(R.string.set_lock_pin_psw));
        } else if (lockType == 5) {
            if (isFirstSetting) {
                logEvent("GuideGesturepasswordResetPatternClick");
            } else {
                logEvent("SidebarGesturepasswordFirstShow");
                logEvent("SidebarGesturepasswordResetPatternClick");
            }
            mGestureUnLockView.resetAll();
            resetInputState(false);
            mTextTip.setText(getString(R.string.set_ges_lock_tip));
        }
    }

    private void resetInputState(boolean showAnim) {
        // mTextTip is null once the views are unbound, for example when onStop or the shake end
        // runs late.
        if (mTextTip == null) {
            return;
        }
        // Uses the application context for the colour rather than the fragment's context.
        mTextTip.setTextColor(BaseApp.getInstance().getContext().getResources().getColor(R.color.unlock_tip_text_color));
        if (lockType == 6) {
            mTextTip.setText(getString(R.string.input_password_two));
        } else {
            mTextTip.setText(getString(R.string.pattern_again));
        }
        mGestureUnLockView.resetSelection();
        mNumberUnLockView.clearInput(showAnim);
    }

    @Override
    public void onComplete() {
        try {
            // The exception catch covers calls made while getContext() returns null.
            mStep1.setBackground(getContext().getResources().getDrawable(R.drawable.ic_step_1_select));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting_lock_layout;
    }

    @Override
    public void registerEvents() {

        // Both views report to this fragment; setting mode puts them in the enter-and-confirm flow
        // instead of unlocking.
        mGestureUnLockView.setCallBack(this);
        mGestureUnLockView.setSettingMode(true);

        mNumberUnLockView.setCallBack(this);
        mNumberUnLockView.setSettingMode(true);


        // Subscription ends with the fragment lifecycle; events are delivered on the main thread
        // and errors are ignored.
        EventBus.getInstance().toObservable(ResetPasswordEvent.class)
                .compose(this.bindToLifecycle()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::handleResetEvent, throwable -> {
                });
    }

    public void handleResetEvent(ResetPasswordEvent event) throws Exception {
        onSettingEvent();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attached = true;
    }

    public void onClick(View view) {
        // Reached through the binding class's debounced listeners on reset_psw and
        // switch_lock_type.
        switch (view.getId()) {
            case R.id.reset_psw:
                resetToFirstStep();
                hideResetButton();
                break;
            case R.id.switch_lock_type:
                hideResetButton();
                mTextTip.setTextColor(getContext().getResources().getColor(R.color.t5));
                // The visible view decides the direction: gesture switches to number (6),
                // otherwise number switches to gesture (5); the hidden view's input is reset
                // first.
                if (mGestureUnLockView.getVisibility() == View.VISIBLE) {
                    mSwitchLockType.setImageResource(R.drawable.ic_gesture);
                    mTextTip.setText(getString(R.string.set_lock_tip));
                    if (isFirstSetting) {
                        logEvent("GuideNumpasswordFirstShow");
                    }
                    mGestureUnLockView.resetSelection();
                    lockType = 6;
                    mGestureUnLockView.setVisibility(View.GONE);
                    mNumberUnLockView.setVisibility(View.VISIBLE);
                    mTextTip.setText(R.string.set_lock_pin_psw);

                    // Event names here depend on "is_first_install", not on isFirstSetting.
                    if (KeyValueStore.getInstance().getBooleanValue("is_first_install", true)) {
                        logEvent("GuideNumpassword");
                    } else {
                        logEvent("ChangePasswordNum");
                    }
                } else {
                    mSwitchLockType.setImageResource(R.drawable.ic_digital);
                    if (isFirstSetting) {
                        logEvent("GuideGesturepasswordFirstShow");
                    }
                    mNumberUnLockView.resetInput();
                    lockType = 5;
                    mGestureUnLockView.setVisibility(View.VISIBLE);
                    mNumberUnLockView.setVisibility(View.GONE);
                    mTextTip.setText(R.string.set_ges_lock_tip);

                    if (KeyValueStore.getInstance().getBooleanValue("is_first_install", true)) {
                        logEvent("Guidegesturepassword");
                    } else {
                        logEvent("ChangePasswordgesture");
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onBackPressedCustom() {
        // During a first setup the custom back action does nothing, so the page stays until a
        // password is saved.
        if (!isFirstSetting) {
            closePage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        this.attached = false;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        logEvent("Applock_DrawPassWord_Enter");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        if (shakeAnim != null) {
            shakeAnim.cancel();
            shakeAnim = null;
        }

        // Analytics are uploaded only during a first setup and only when the screen is on.
        if (!DeviceUtils.isScreenOff()) {
            if (isFirstSetting) {
                L.log("SettingLockFragment onStop Click Event update");
                EventTracker.upload();
            }
        }

        super.onStop();

        // Clears input while the page is stopped; this leaves the confirm-step tip.
        resetInputState(false);
        // If step 2 is not selected (still on the first entry), the first-step tip is put back;
        // for example, number mode shows set_lock_pin_psw again.
        if (mTextTip != null && mStep2 != null && !mStep2.isSelected()) {
            mTextTip.setText(lockType == 6 ? R.string.set_lock_pin_psw : R.string.set_ges_lock_tip);
        }
    }

    /**
     * 保存锁类型，如果发生了变化
     */
    public void saveLockModelIfChanged() {
        // Properties are written only when the type differs from the one read in initLockMode. For
        // example, saved 6 and now 5 gives FUNC_PATTERN_LOCK "Y" and FUNC_PASSWORD_LOCK "N";
        // exactly one flag is ever "Y".
        PropertiesModel model = ApkUtil.getProperties();
        if (lockType != savedLockType) {
            model.FUNC_PATTERN_LOCK = lockType == 5 ? "Y" : "N";
            model.FUNC_PASSWORD_LOCK = lockType == 6 ? "Y" : "N";
            ApkUtil.saveProperties(model);
        }
    }

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        setStatusBarBackground(R.color.accent);
        if (mPTitleBarView != null) mPTitleBarView.setBackgroundResource(R.color.accent);

        icon.setImageResource(R.drawable.ic_back);
        icon.setOnClickListener(this::onBackClick);


        // getArguments() must be non-null, so every caller must set a Bundle, as
        // startResetPassword does.
        fragmentTag = getArguments().getString("FRAGMENT_TAG_KEY");
        setLockKey = getArguments().getString("SET_LOCK_KEY", setLockKey);
        // The guides open this page with RESET_PASSWORD for the first setup too, so only the
        // stored flag tells a first setup from a change of password.
        isFirstSetting = KeyValueStore.getInstance().getBoolean("is_first_setlock", true);
        initTitleBar();
        // Must follow the isFirstSetting assignment, because initLockMode picks its event names
        // from it.
        initLockMode();


    }

    /**
     * Shows this page over the activity's content (pages are stacked with add), titled title.
     */
    public void showInActivity(FragmentActivity activity, String title) {
        activity.setTitle(title);
        // commitAllowingStateLoss lets this run after the activity's state is saved, at the risk
        // of losing the transaction.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, this, SettingLockFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /** Takes this page off its activity. */
    public void closePage() {
        // The isAdded check keeps a second close, or a close before adding, from queuing another
        // removal.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
