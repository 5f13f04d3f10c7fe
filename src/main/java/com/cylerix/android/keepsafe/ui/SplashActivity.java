/*
 * Runs the launch screen. It counts launcher entries, picks a temperature unit from the device
 * country when none is stored, and requests a user record when none is saved. It then shows the
 * terms and privacy consent panel or starts a one-second countdown that waits for the opening ad
 * before going to the home screen. The choice is made in initData's first layout pass, and every
 * countdown exit goes through goToNextStep, which stops the timer and progress bar and calls
 * toHome. checkLauncherIntent runs in onCreate before super.onCreate and sets
 * needDisplaySplashAds, which toHome reads to switch the app-open ad manager on or off.
 * timerStopped and countdownDisposable are shared by the tick callback and disposeTimer, so ticks
 * that arrive after the hand-off do nothing.
 */
package com.cylerix.android.keepsafe.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.cylerix.android.keepsafe.SafeApplication;
import com.cylerix.android.keepsafe.provider.AccelerateProviderLong;
import com.cylerix.android.keepsafe.provider.TrashCleanProvider;
import com.cylerix.android.keepsafe.service.KeepLiveService;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.browser.BrowserWebActivity;
import com.cylerix.android.keepsafe.ui.view.ProgressView;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.common.UserModel;

import app.base.AppContextHolder;
import lib.base.core.app.ActivityStack;
import com.pelrivik.android.base.utils.TimeUtil;
import com.pelrivik.android.base.utils.CommonUtil;
import app.storage.AppUtils2;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.push.PushManage;
import app.ads.interstitial.AnalyticsHelper;
import app.ads.interstitial.AutoStartChecker;
import app.ads.interstitial.UserLevelManager;
import app.ads.interstitial.InterstitialAds;
import app.ads.interstitial.PlacementIds;
import lib.app.android.core.adcontrol.open.AppOpenManager;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
    /** The home screen, by name: the splash only starts it and looks for it in the stack. */
    static final String MAIN_ACTIVITY = "com.cylerix.android.keepsafe.ui.home.MainActivity";

    /**
     * Root layout. initData waits for its first layout pass before it starts the title fade and
     * makes the consent or countdown choice.
     */
    @BindView(R.id.ly_splash)
    public RelativeLayout lySplash;

    /**
     * showPrivacyPolicy inflates this at most once, and privacyPolicyView holds the result.
     */
    @BindView(R.id.view_privacy_policy)
    public ViewStub mPrivacyPolicyViewStub;
    @BindView(R.id.tv_app_name)
    public TextView mTvAppName;
    /**
     * Its run length follows the countdown. goToNextStep ends its animator and onDestroy cancels
     * it.
     */
    @BindView(R.id.proLayoutView)
    public ProgressView proLayoutView;


    /**
     * Null until the first showPrivacyPolicy call. It is reused on later calls so the stub is
     * inflated only once.
     */
    public View privacyPolicyView;
    /**
     * Holds the panel fade-in and the endless button pulse. onStop cancels it and clears it.
     */
    public AnimatorSet pulseAnimator;

    /**
     * 冷启动标记是否已处理
     */
    public boolean coldStartReported = false;
    /**
     * 是否是第一次冷启动
     */
    public boolean firstReportSplash = true;
    /**
     * Subscription for the one-second tick. It is null before startCountdown and after
     * disposeTimer.
     */
    public Disposable countdownDisposable;

    /**
     * Seconds before moving on when the splash ad slot is not ready. startCountdown always
     * overwrites both wait values from isOldUser.
     */
    public long maxWaitTime = 20;
    /**
     * Last tick at which a ready slot still waits for the open ad to load. Any later tick moves on
     * regardless.
     */
    public long readyWaitTime = 12;


    /**
     * Set by disposeTimer. Any tick still delivered after that returns at once.
     */
    public boolean timerStopped = false;

    /**
     * Extras of the launching intent. toHome passes them unchanged to the home screen.
     */
    public Bundle launchExtras;


    /**
     * Cached result of isOldUser. Null means it has not been computed yet.
     */
    public Boolean oldUser = null;
    public Runnable pendingResumeTask; // 待处理的恢复任务

    /**
     * Applies the orientation reset only on API level 26 and only for translucent or floating
     * themes.
     */
    @Override
    public void onAfterInit() {
        super.onAfterInit();
        if (Build.VERSION.SDK_INT == 26) {
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }
    }

    /** True when the window theme is translucent or floating (windowIsTranslucent / windowIsFloating). */
    public final boolean isTranslucentOrFloating() {
        // Indexes 0 and 1 of the TypedArray follow the order of this attribute array.
        android.content.res.TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return a.getBoolean(0, false) || a.getBoolean(1, false);
        } finally {
            a.recycle();
        }
    }

    /**
     * Android 8.0 refuses a fixed orientation on a translucent window: the orientation is left to
     * the system instead.
     */
    public final void fixOrientation() {
        try {
            // Reflects into the Activity's private ActivityInfo. Any failure is swallowed, and the
            // declared orientation then stays.
            java.lang.reflect.Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((android.content.pm.ActivityInfo) field.get(this)).screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Throwable ignored) {
        }
    }

    /** The consent animations are skipped once the screen is on its way out. */
    public final boolean isAppVisibleOrReady() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Starts the open-ad preload before anything else, then records a launcher entry. It also puts
     * a transparent status bar over a full-screen layout and prepares the hidden bold italic title
     * for its fade-in.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        InterstitialAds.INSTANCE.preloadOpenAd(this.getApplication());
        SafeApplication.isLogEnabled = true;
        checkform();


        Window window = this.getWindow();

        // On API 21 and above, content is laid out behind a transparent status bar instead of a
        // translucent overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        titleBarView.setVisibility(View.GONE);
        mTvAppName.setAlpha(0);
        mTvAppName.setTypeface(null, Typeface.BOLD_ITALIC);
        // Runs only when no unit is stored yet, so an existing value is kept.
        if (KeyValueStore.getInstance().getString("Temperature_setting", null) == null) {
            Locale locale = getResources().getConfiguration().locale;
            // Both two- and three-letter country forms select Fahrenheit. For example, country US
            // lowercases to "us" and stores Temperature_F, while DE falls to the default and
            // stores Temperature_C. An empty country also takes the default.
            switch (locale.getCountry().toLowerCase()) {
                case "us":
                case "usa":
                case "pw":
                case "plw":
                case "ky":
                case "cym":
                case "blz":
                case "bz":
                case "bhs":
                case "bs":
                    KeyValueStore.getInstance().putString("Temperature_setting", "Temperature_F");
                    break;
                default:
                    KeyValueStore.getInstance().putString("Temperature_setting", "Temperature_C");
                    break;
            }
        }
    }

    /**
     * Counts launches whose intent has the launcher category: LAUNCH_COUNT goes from 0 to 1 on the
     * first such launch, and an event is tracked. Returning after the first match keeps one launch
     * from counting twice. An intent with no categories changes nothing.
     */
    private void checkform() {
        Set<String> categorySet = getIntent() != null ? getIntent().getCategories() : null;
        if (null != categorySet) {
            Iterator it = categorySet.iterator();
            while (it.hasNext()) {
                if ("android.intent.category.LAUNCHER".equals(it.next())) {
                    long launchCount = KeyValueStore.getInstance().getLong("LAUNCH_COUNT", 0);
                    KeyValueStore.getInstance().putLong("LAUNCH_COUNT", launchCount + 1);
                    trackEvent("intoapp_fromicon");
                    return;
                }
            }
        }
    }

    /**
     * Makes sure the shared context holder has a context, preferring the application singleton. It
     * stores the launch extras, starts the user fetch, and defers the consent or countdown choice
     * until the root view is laid out.
     */
    @Override
    public void initData() {
        if (AppContextHolder.getInstance().getContext() == null) {
            if (SafeApplication.instance != null) {
                AppContextHolder.getInstance().init(SafeApplication.instance);
            } else {
                AppContextHolder.getInstance().init(this.getApplication());
            }
        }
        Intent intent = getIntent();
        if (intent != null) {
            launchExtras = intent.getExtras();
        }
        fetchUserInfo();
        UserLevelManager.setEnabled(true);
        // Read once here. The start button handler later uses this in-memory value, so first-run
        // events still fire even though the stored flag is cleared in the listener below.
        firstReportSplash = KeyValueStore.getInstance().getBoolean("is_first_report_splash", true);

        lySplash.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the animation and the decision run on the first layout
                        // pass only.
                        lySplash.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ObjectAnimator app_name_anim = ObjectAnimator.ofFloat(mTvAppName,
                                "alpha", 0, 1);
                        app_name_anim.setDuration(800);
                        AnimatorSet set = new AnimatorSet();
                        // The title fades in over 800 ms after a 600 ms delay.
                        set.play(app_name_anim).after(600);
                        set.start();
                        if (firstReportSplash) {
                            trackEvent("Install_SplashScreen_Show");
                            AutoStartChecker.check();
                            // Cleared as soon as the policy is shown, not when it is accepted. A
                            // later launch shows the policy again until agreement is stored.
                            KeyValueStore.getInstance().putBoolean("is_first_report_splash", false);
                            SplashActivity.this.showPrivacyPolicy();
                        } else {
                            trackEvent("Start_SplashScreen_Show");
                            // A returning user who has stored agreement goes straight to the
                            // countdown. One who has not sees the panel again.
                            if (KeyValueStore.getInstance().getBoolean("is_agreed_privacy_policy", false)) {
                                startCountdown();
                            } else {
                                SplashActivity.this.showPrivacyPolicy();
                            }
                        }
                    }
                });

    }

    /**
     * Picks the wait limits by install age, runs the progress bar for one second less than the
     * timeout, and subscribes to a one-second tick. Each tick (0, 1, 2, ...) checks the splash
     * slot. When canShow is true, the countdown moves on as soon as the open ad loads, or on the
     * first tick past readyWaitTime. When it is false, it moves on only at the tick equal to
     * maxWaitTime. For a new user (12 and 8), a ready slot with no ad hands off at tick 9, about
     * ten seconds in. A never-ready slot hands off at tick 12, about thirteen seconds in, with the
     * bar set to 11 seconds.
     */
    public final void startCountdown() {
        if (isOldUser()) {
            maxWaitTime = 20;
            readyWaitTime = 12;
        } else {
            maxWaitTime = 12;
            readyWaitTime = 8;
        }
        //显示progressview的动画
        showProgress(maxWaitTime - 1);
        Log.e("SplashActivity_TAG", "getWaitTime=" + maxWaitTime);
        // bindToLifecycle ties the tick stream to the activity lifecycle. Observing on the main
        // thread lets the callbacks change views and start the home activity.
        this.countdownDisposable = Observable.interval(1L, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                aLong -> {
                    // A tick already queued when disposeTimer ran is ignored here.
                    if (timerStopped) {
                        Log.e("SplashActivity_TAG", "定时器 停止 aLong : " + aLong);
                        return;
                    }
                    if (isConfigReady()) {
                        // 开屏广告位已就绪：等待时间内广告加载完成即跳转，超过等待时间直接跳转
                        if (aLong <= readyWaitTime) {
                            if (isAppReady()) {
                                Log.e("SplashActivity_TAG", "定时器 aLong : " + aLong + " All_Ready = true 进行下一步");
                                goToNextStep();
                            }
                        } else {
                            Log.e("SplashActivity_TAG", "定时器 aLong : " + aLong + " All_Ready = false 进行下一步");
                            goToNextStep();
                        }
                    } else {
                        // Uses equality, so only one tick triggers this branch. If the slot
                        // becomes ready earlier, the branch above decides instead.
                        if (aLong == maxWaitTime) {
                            // 超时直接进入下一步
                            Log.e("SplashActivity_TAG", "定时器 aLong : " + aLong + "等待时间耗尽 进行下一步");
                            goToNextStep();
                        } else {
                            Log.e("SplashActivity_TAG", "定时器 aLong : " + aLong);
                        }
                    }
                }, throwable -> {
                    // An error in the tick stream also moves on, so the splash never waits forever
                    // on a failed timer.
                    Log.e("SplashActivity_TAG", "throwable 进入toHome");
                    goToNextStep();
                });
    }

    /**
     * Single exit from the countdown. It stops the timer first so no later tick calls this again,
     * then ends the progress animation. The bar is hidden 500 ms later, but the home screen starts
     * at once.
     */
    public final void goToNextStep() {
        disposeTimer();
        cancelProgressAnimation();
        AppContextHolder.postDelayed(() -> {
            hideProgress();
        }, 500L);
        toHome();
    }

    /**
     * True when the ad for the splash placement is ready to show.
     */
    public final boolean isConfigReady() {
        return InterstitialAds.INSTANCE.canShow(PlacementIds.INSTANCE.getSplashPosition());
    }

    /**
     * Runs only when no user is stored or its user_id is empty. The request runs on an IO thread.
     * On a non-empty user_id, the callback stores the user, sets the analytics user id and uploads
     * the stored push token as read, null if absent. Results arrive on a new thread rather than
     * the main thread, and the callback touches no views. Stream errors go to onSnidError, and a
     * throw while building the call is only printed.
     */
    public final void fetchUserInfo() {
        UserModel user = KeyValueStore.getInstance().getObject("user_bean_key", UserModel.class);
        if (user == null || TextUtils.isEmpty(user.user_id)) {
            Log.e("SplashActivity_TAG", "net getSnid");
            try {
                DataManager.getInstance().getSnid().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(
                        response -> {
                            if (response.data != null && !TextUtils.isEmpty(response.data.user_id)) {
                                KeyValueStore.getInstance().putObject("user_bean_key", response.data);
                                AnalyticsHelper.setUserId(response.data.user_id);
                                String token = KeyValueStore.getInstance().getString("push_token", null);
                                PushManage.getInstance().uploadFcmToken(token);
                            }
                        }, this::onSnidError);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final void hideProgress() {
        if (proLayoutView != null) {
            proLayoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the panel transparent so playSplashAnimations can fade it in, and wires the two link
     * texts and the start button. Each handler ignores taps that CommonUtil reports as fast
     * repeats. The start button stores agreement, hides the panel and starts the countdown, so on
     * this path the countdown begins only after consent.
     */
    public final void showPrivacyPolicy() {
        if (privacyPolicyView == null) {
            this.privacyPolicyView = mPrivacyPolicyViewStub.inflate();
        }
        privacyPolicyView.setAlpha(0);
        FrameLayout startBtn = privacyPolicyView.findViewById(R.id.start_btn);
        TextView tv_Service = privacyPolicyView.findViewById(R.id.tv_service);
        TextView tv_Privacy = privacyPolicyView.findViewById(R.id.tv_privacy);
        tv_Service.setOnClickListener(view -> {
            if (CommonUtil.isFastClick()) {
                return;
            }
            trackEvent("Welcome_TermsOfService_Click");
            // Opens the terms page in BrowserWebActivity using the shared holder's context rather
            // than this activity.
            BrowserWebActivity.openBrowser(AppContextHolder.getInstance().getContext(), getString(R.string.TermsOfService), "https://publisher.example/terms-service.html", true, false);
        });
        tv_Privacy.setOnClickListener(view -> {
            if (CommonUtil.isFastClick()) {
                return;
            }
            trackEvent("First_loadingpage_protocol_click");
            BrowserWebActivity.openBrowser(AppContextHolder.getInstance().getContext(), getString(R.string.PrivatePolicy), "https://apps.example/security/privacy-policy.html", true, false);
        });
        startBtn.setOnClickListener(view -> {
            if (CommonUtil.isFastClick()) {
                return;
            }
            trackEvent("Welcome_ExperienceNow_Click");
            KeyValueStore.getInstance().putBoolean("is_agreed_privacy_policy", true);

            // Uses the in-memory first-run value from initData, so these two events fire only on
            // the first launch that showed the panel.
            if (firstReportSplash) {
                trackEvent("First_loadingpage_continue_click");
                trackEvent("First_homepage_show");
            }
            privacyPolicyView.setVisibility(View.GONE);
            startCountdown();
        });
        playSplashAnimations(privacyPolicyView, startBtn);
    }

    /**
     * Readiness means only that the open ad has loaded. startCountdown asks this only while the
     * splash slot can show.
     */
    public final boolean isAppReady() {


        return InterstitialAds.INSTANCE.isOpenAdLoaded();
    }

    /**
     * Computed once per activity and cached in oldUser. Both tests must pass: daysBetween above
     * zero and more than 4 whole hours since first_install_time_key. For an install 3 hours ago,
     * hours is 3, so the result is false whatever daysBetween returns. A missing install time
     * reads as 0, so the hour test passes and the result rests on daysBetween.
     */
    public final boolean isOldUser() {
        if (oldUser == null) {
            long firstInstallTime = KeyValueStore.getInstance().getLong("first_install_time_key", 0L);
            long curTime = System.currentTimeMillis();
            int days = TimeUtil.daysBetween(firstInstallTime, curTime);
            // There are 3,600,000 ms per hour. Integer division truncates, so 4 h 59 min gives 4
            // and fails hours > 4.
            long hours = (curTime - firstInstallTime) / 3600000;
            oldUser = days > 0 && hours > 4;
            Log.e("SplashActivity_TAG", "isOldUser : " + oldUser);
        }
        return oldUser;
    }


    //取消进度条动画
    public final void cancelProgressAnimation() {
        if (proLayoutView != null && !isFinishing()
                && proLayoutView.getAnimator() != null
                && proLayoutView.getAnimator().isRunning()) {
            proLayoutView.getAnimator().end();
        }
    }

    //显示进度条
    public final void showProgress(long time) {
        if (proLayoutView != null) {
            proLayoutView.setVisibility(View.VISIBLE);
            proLayoutView.setColor(getResources().getColor(R.color.color_08d888));
            proLayoutView.setRadius(AppUtils2.dp2px(10f));
            proLayoutView.setProgress(AppUtils2.dp2px(234f));
            proLayoutView.setDuration(time * 1000);
            proLayoutView.startProgress();
        }
    }

    /**
     * 主动刷新桌面小部件
     */
    public final void refreshWidgets() {
        try {
            Intent refreshIntent = new Intent("android.appwidget.action.APPWIDGET_REFRESH");
            refreshIntent.setClassName(getApplicationContext(), "com.cylerix.android.keepsafe.provider.AccelerateProvider");
            sendBroadcast(refreshIntent);

            // setClass replaces the component set above, so each broadcast reaches only one
            // provider.
            refreshIntent.setClass(getApplicationContext(), TrashCleanProvider.class);
            sendBroadcast(refreshIntent);

            refreshIntent.setClass(getApplicationContext(), AccelerateProviderLong.class);
            sendBroadcast(refreshIntent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        ActivityStack.getInstance().remove(this);
        AppContextHolder.getInstance().release(this);
        super.finish();
    }


    /**
     * Only logs. No user is stored, so the next fetchUserInfo call requests one again.
     */
    public void onSnidError(Throwable throwable) {
        Log.e("SplashActivity_TAG", "getSnid err = " + throwable.getMessage());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initListener() {

    }

    /**
     * Fades the panel in over 1.5 s and pulses the start button in an endless loop until
     * cancelAnimations. Nothing happens when the activity is finishing or destroyed or when either
     * view is null, and any animation error is swallowed.
     */
    public final void playSplashAnimations(View privacyPolicyView, View startBtn) {
        if (isAppVisibleOrReady()) {
            return;
        }
        if (privacyPolicyView == null || startBtn == null) {
            return;
        }
        try {
            // The keyframes are spread evenly over 1000 ms. The scale reaches 1.1 by about 333 ms,
            // is back to 1.0 by about 667 ms, then holds, which leaves a pause between pulses.
            float[] scale = {1.0F, 1.1F, 1.0F, 1.0F};
            pulseAnimator = new AnimatorSet();
            ObjectAnimator privacyAnime = ObjectAnimator.ofFloat(privacyPolicyView, View.ALPHA, new float[]{0.0F, 1.0F});
            privacyAnime.setDuration(1500);
            pulseAnimator.play(privacyAnime);

            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(startBtn, View.SCALE_X, scale);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(startBtn, View.SCALE_Y, scale);
            objectAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimatorX.setDuration(1000);
            objectAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimatorY.setDuration(1000);
            // after(2500) delays the pulse 2.5 s from the start of the set, one second after the
            // fade ends.
            pulseAnimator.play(objectAnimatorX).with(objectAnimatorY).after(2500);
            pulseAnimator.start();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sets needDisplaySplashAds, which later decides whether the app-open ad is allowed. A MAIN
     * plus LAUNCHER intent sets it when MainActivity is absent from the stack or is the current
     * activity. A null intent, a non-launcher intent, or MainActivity present but not current
     * leaves it false. It returns false only in that last case, and onCreate ignores the result.
     */
    public final boolean checkLauncherIntent(Intent intent) {
        if (intent == null) {
            return true;
        }
        String action = intent.getAction();
        Log.e("SplashActivity_TAG","action:" + action );
        boolean isFromLauncher =  intent.hasCategory(Intent.CATEGORY_LAUNCHER) && TextUtils.equals(Intent.ACTION_MAIN, action);
        Log.e("SplashActivity_TAG","isFromLauncher:" + isFromLauncher);

        if (!isFromLauncher) {
            return true;
        }
        boolean isMainActiivtyExist = ActivityStack.getInstance().hasActivity(MAIN_ACTIVITY);
        Log.e("SplashActivity_TAG","是否存在MainActivity：isMainActiivtyExist:" + isMainActiivtyExist);
        if (!isMainActiivtyExist) {
            needDisplaySplashAds = true;
            return true;
        }

        Activity topActivity = ActivityStack.getInstance().currentActivity();
        boolean isTopMainActivity = false;
        // A null current activity counts as not MainActivity, so the method returns false.
        if (topActivity != null) {
            isTopMainActivity = TextUtils.equals(topActivity.getClass().getName(), MAIN_ACTIVITY);
        }
        Log.e("SplashActivity_TAG","MainActivity 是否在最上面：isTopMainActivity:" + isTopMainActivity);
        if (isTopMainActivity) {
            needDisplaySplashAds  = true;
            return true;
        }
        return false;
    }

    /**
     * Read by toHome. It stays false, and the open-ad manager is disabled, unless
     * checkLauncherIntent sets it.
     */
    public boolean needDisplaySplashAds = false;

    /**
     * checkLauncherIntent runs before super.onCreate, so needDisplaySplashAds is settled before
     * the base class's creation work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("SplashActivity_TAG", "onCreate");
        SafeApplication.checkInteractLaunch(this);
        checkLauncherIntent(getIntent());
        Log.e("OmAds","SplashActivity 设置为 needPreLoad true");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // After the base teardown, stops the timer. The progress animator loses its listeners
        // before the cancel, so the cancel notifies no one.
        super.onDestroy();
        disposeTimer(); // 销毁倒计时
        System.out.println("AppOpenManager onDestroy");
        try {
            if (proLayoutView != null && proLayoutView.getAnimator() != null) {
                proLayoutView.getAnimator().removeAllListeners();
                proLayoutView.getAnimator().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 销毁计时器
     */
    public void disposeTimer() {
        this.timerStopped = true;
        if (this.countdownDisposable != null) {
            Log.e("SplashActivity_TAG", "开始销毁计时器");
            this.countdownDisposable.dispose();
            this.countdownDisposable = null;
            Log.e("SplashActivity_TAG", "销毁计时器成功");
        }
    }

    /**
     * Starts MainActivity by class name with the saved extras. It switches the app-open manager on
     * or off just before the start, then finishes the splash.
     */
    public final void toHome() {

        Log.e("SplashActivity_TAG", "toHome");
        Intent intent = new Intent();
        intent.setClassName(this, MAIN_ACTIVITY);
        if (launchExtras != null) {
            intent.putExtras(launchExtras);
        }
        Log.e("SplashActivity_TAG","是否需要展示开屏广告：mNeedDisplaySplashAds:" + needDisplaySplashAds);
        if (needDisplaySplashAds) {
            AppOpenManager.getInstance().enable();
        }else{
            AppOpenManager.getInstance().disable();
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onResume() {
        // The service start, the widget refresh and any pending task all run on every resume, not
        // only the first.
        super.onResume();
        Log.e("SplashActivity_TAG", "onResume");
        // The keep-alive service start is skipped when CommonUtil reports a fast repeat.
        if (!CommonUtil.isFastClick()) {
            KeepLiveService.Companion.start(this);
        }
        refreshWidgets();

        // The task runs once and is cleared, so a later resume does not repeat it.
        if (pendingResumeTask != null) {
            pendingResumeTask.run();
            pendingResumeTask = null; // 清除
        }
    }


    /**
     * On the first start of this instance only, copies the application's created flag into
     * isAppVisible and clears it. A later splash in the same process therefore reads false and
     * logs a warm start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!coldStartReported) {
            SafeApplication.isAppVisible = SafeApplication.appCreated;
            SafeApplication.appCreated = false;
            coldStartReported = true;
        }
        Log.e("SplashActivity_TAG", "---是否是冷启动：" + (SafeApplication.isAppVisible ? "是冷启动" : "非冷启动"));
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelAnimations();
    }


    /**
     * Cancelling stops the endless pulse, and nulling makes a later onStop do nothing. Nothing
     * here restarts the pulse.
     */
    public void cancelAnimations() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

}
