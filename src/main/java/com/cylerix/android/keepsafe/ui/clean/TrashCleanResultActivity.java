/*
 * Shows the first screen after a junk clean: an icon and a message fading in, a grade view, a
 * recommendation view, and a native ad that appears after delays. initView reads fromPage from the
 * intent and schedules the delayed work. refreshData uses fromPage to choose the message and the
 * analytics names, and it registers for TrashResultCloseEvent. finish may open the next result
 * page when something was cleaned, unless skipAdOnFinish is set.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.SafeApplication;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.widget.GradeView;
import com.cylerix.android.keepsafe.widget.ResultRecommendView;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.L;

import app.ads.interstitial.AppUtilsKt;
import app.ads.interstitial.AppendAdHelper;
import com.cylerix.android.keepsafe.util.GradeViewUtils;
import app.ads.interstitial.InterstitialAds;
import app.ads.interstitial.ResultNavigator;
import app.ads.interstitial.RiskManager;
import app.ads.interstitial.SizeFormatter;
import app.storage.FileSizeFormatter;
import app.storage.KeyValueStore;
import app.storage.model.Measurement;
import app.ui.dialog.RatePopDialog;

import app.base.AppContextHolder;
import com.pelrivik.android.base.EventBus;
import app.analytics.EventTracker;
import core.app.safe.main.event.CleanResultEvent;
import app.config.AppCache2;
import core.app.safe.main.manager.TrashResultCloseEvent;
import app.toolkit.display.DimenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrashCleanResultActivity extends BaseActivity implements TrashCleanResultContract.View {
    public FrameLayout commonNativeAdView;

    public TextView tvCleanedSize;
    public GradeView mGradeView;
    public long trashResultSize;

    public ResultRecommendView resultRecommendView;
    public ImageView ivCleanIcon;
    /**
     * When true, finish closes without opening the next result page.
     */
    public boolean skipAdOnFinish = false;
    /**
     * Read from "extra_from" in initView, -1 if absent. Values 0 to 5 choose titles and event
     * names, and 4 is the notification bar cleanup.
     */
    public int fromPage;
    public boolean isFirstRiskScan;
    public List<PackageInfo> packageInfos = new ArrayList<>();
    /**
     * Becomes true once loadNativeAd runs, so onDestroy reports only when no load was attempted.
     */
    public boolean adRequested = false;
    /**
     * Appended to an event name in initView.
     */
    public String pageTag = AppCache2.defaultPageTag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_trash_clean_result;
    }

    @Override
    public void initData() {
    }

    @Override
    public void refreshData() {
        isFirstRiskScan = getIntent().getBooleanExtra("is_first_risk_scaning", false);
        if (isFirstRiskScan) {
            trackEvent("Home_Ball_Risk_Result_Show");
        }
        // greenrobot EventBus throws when an object registers twice, and refreshData may run more
        // than once, so registration is checked first.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        // Notification bar cleanup shows fixed text and skips the size and the size events.
        if (fromPage == 4) {
            tvCleanedSize.setText(R.string.Notificationbarcleanup_cleaned);
            return;
        }
        trashResultSize = getIntent().getLongExtra("intent_trash_result_size", 0);
        // A size below 1, including a missing extra, counts as already clean.
        if (trashResultSize < 1) {
            EventTracker.track("Sum_CleaningResult_Excellent_Show", this);
            tvCleanedSize.setText(R.string.Home_CleanResult_Content1);
            if (fromPage == 1) {
                trackEvent("Oneclick_CleaningResult_Excellent_Show");
            } else if (fromPage == 0) {
                trackEvent("Scan_CleaningResult_Excellent_Show");
            } else if (fromPage == 2) {
                trackEvent("JunkFiles_CleaningResult_Excellent_Show");
            } else if (fromPage == 3) {
                trackEvent("Notification_CleaningResult_Excellent_Show");
            } else if (fromPage == 5) {
                trackEvent("Home_Ball_Best_Junk_BestResult_Show");
            }
        } else {
            // Any other fromPage, such as -1, sends no source-specific event.
            if (fromPage == 1) {
                trackEvent("Oneclick_CleaningResult_Show");
            } else if (fromPage == 0) {
                trackEvent("Scan_CleaningResult_Show");
            } else if (fromPage == 2) {
                trackEvent("JunkFiles_CleaningResult_Show");
            } else if (fromPage == 3) {
                trackEvent("Notification_CleaningResult_Show");
            } else if (fromPage == 5) {
                trackEvent("Home_Ball_Junk_Result_Show");
            }
            Measurement measurement = FileSizeFormatter.toMeasurement(trashResultSize);
            // Builds the label, a space, and then the number directly followed by its unit.
            tvCleanedSize.setText(String.format(Locale.ENGLISH, "%s %s%s", getString(R.string.JunkFiles_CleaningResultContent), SizeFormatter.format(measurement), measurement.unit));
            L.debug("Clean tag  cleantrash cleantrash set LAST_HOME_BALL_EXECUTION_STATUS= 1");
            KeyValueStore.getInstance().putIntMmkv("last_home_ball_execution_status", 1);
        }
    }

    @Override
    public void registerEvents() {
        // Each CleanResultEvent triggers loadNativeAd for as long as the lifecycle binding allows.
        EventBus.getDefault().observe(CleanResultEvent.class)
                .compose(bindToLifecycle())
                .subscribe(event -> loadNativeAd(), error -> {
                });
    }

    public final boolean isAdEnabled() {
        return InterstitialAds.INSTANCE.canShow(100710071);
    }

    public final void showRecommendView() {
        // Refreshes after a 1000 ms delay; the null check covers a view gone by then.
        AppContextHolder.postDelayed(() -> {
            if (resultRecommendView != null) {
                resultRecommendView.refresh(ResultRecommendView.PageFrom.TRASH_CLEAN, 0, isAdEnabled());
            }
        }, 1000);
    }

    public final void showRiskDialog() {
        // The dialog appears only when a risk exists, but the ad load below is scheduled either
        // way.
        if (RiskManager.INSTANCE.isRiskExist()) {
            RatePopDialog dialog = new RatePopDialog();
            dialog.setHostActivity(this);
            dialog.show(getSupportFragmentManager(), RatePopDialog.class.getName());
        }
        // loadNativeAd can therefore run both from this timer and from a CleanResultEvent.
        AppContextHolder.postDelayed(() -> {
            if (isFinishing()) {
                return;
            }
            loadNativeAd();
        }, 1000);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ivCleanIcon = findViewById(R.id.iv_clean_icon);
        tvCleanedSize = findViewById(R.id.tv_cleaned_size);
        mGradeView = findViewById(R.id.grade_view);
        resultRecommendView = findViewById(R.id.result_recommend_view);
        commonNativeAdView = findViewById(R.id.common_native_ad_view);
        AppUtilsKt.markPushCleanTime();
        this.packageInfos.addAll(AppUtilsKt.getAllInstalledPackageInfos(this));
        innerSetActionBarColor(R.color.gradient_blue_start);
        pageHelper.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        trackEvent("JunkFiles_CleaningResult_FeedBack_Show");
        // Must be read here, because refreshData branches on fromPage.
        fromPage = getIntent().getIntExtra("extra_from", -1);
        if (fromPage == 4) {
            pageHelper.setSubPageTitle(R.string.Notificationbarcleanup_name);
        } else {
            // Source 1 gets the Home title, and every other source gets Junk Files.
            pageHelper.setSubPageTitle(fromPage == 1 ? R.string.Home : R.string.Home_JunkFiles);
        }
        showRiskDialog();

        showRecommendView();
        // Both views start fully transparent so they do not show before playEntranceAnimation
        // fades them in.
        ivCleanIcon.setAlpha(0.0f);
        tvCleanedSize.setAlpha(0.0f);
        playEntranceAnimation();
        EventTracker.track("Sum_CleaningResult_Show", this);
        EventTracker.track("Clean_Overpage_Show", this);
        EventTracker.track("Clean_Overpage_Show" + pageTag, this);
        RiskManager.INSTANCE.startRiskScan();


        InterstitialAds.INSTANCE.onAdStatusChanged(100710071);
        if (SafeApplication.isNewInstall()) {
            trackEvent("Homepage_newuser_clean_overpage");
        }

        GradeViewUtils.setupGradeView(mGradeView, this);
    }

    public final void loadNativeAd() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        // Set before the request, so onDestroy skips its report even if no ad arrives.
        adRequested = true;
        InterstitialAds.INSTANCE.loadBannerAd(ADFrom.Junk_Done_Mix, commonNativeAdView, getLifecycle(), () -> {
            if (!isFinishingOrDestroyed()) {
                if (commonNativeAdView != null) {
                    // Waits another second, then centers the first ad child and fades the
                    // container in over 500 ms. This happens only if a child was added.
                    commonNativeAdView.postDelayed(() -> {
                        if (!isFinishingOrDestroyed()) {
                            if (commonNativeAdView != null
                                    && commonNativeAdView != null
                                    && commonNativeAdView.getChildCount() > 0) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) commonNativeAdView.getChildAt(0).getLayoutParams();
                                layoutParams.gravity = Gravity.CENTER;
                                commonNativeAdView.setVisibility(View.VISIBLE);
                                ObjectAnimator animator = ObjectAnimator.ofFloat(commonNativeAdView, View.ALPHA, 0f, 1f);
                                animator.setDuration(500);
                                animator.start();
                            }
                        }
                    }, 1000);
                }
            }
            return null;
        });
    }

    public final void playEntranceAnimation() {
        // After 500 ms, eight animators run together for 500 ms: the icon and the text fade and
        // scale from 0 to 1 while rising from 200 dp below. Any exception is only printed.
        AppContextHolder.postDelayed(() -> {
            try {
                if (ivCleanIcon == null || tvCleanedSize == null) {
                    return;
                }
                //透明动画
                ObjectAnimator alpha1 = ObjectAnimator.ofFloat(ivCleanIcon, "alpha", 0f, 1f);
                ObjectAnimator alpha2 = ObjectAnimator.ofFloat(tvCleanedSize, "alpha", 0f, 1f);
                //放大动画
                ObjectAnimator scaleXa1 = ObjectAnimator.ofFloat(ivCleanIcon, View.SCALE_X, 0f, 1f);
                ObjectAnimator scaleYa1 = ObjectAnimator.ofFloat(ivCleanIcon, View.SCALE_Y, 0f, 1f);
                ObjectAnimator scaleXa2 = ObjectAnimator.ofFloat(tvCleanedSize, View.SCALE_X, 0f, 1f);
                ObjectAnimator scaleYa2 = ObjectAnimator.ofFloat(tvCleanedSize, View.SCALE_Y, 0f, 1f);
                //向上移动
                ObjectAnimator translationAnimator1 = ObjectAnimator.ofFloat(ivCleanIcon, View.TRANSLATION_Y, DimenUtil.dpToPx(200f), 0f);
                ObjectAnimator translationAnimator2 = ObjectAnimator.ofFloat(tvCleanedSize, View.TRANSLATION_Y, DimenUtil.dpToPx(200f), 0f);
                //新建一个动画集
                AnimatorSet animSet = new AnimatorSet();
                //设置同时播放动画
                animSet.playTogether(alpha1, alpha2, scaleXa1, scaleYa1, scaleXa2, scaleYa2, translationAnimator1, translationAnimator2);
                //设置时长
                animSet.setDuration(500);
                //启动动画
                animSet.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 500);
    }


    @Override
    public void finish() {
        // The guard stops a second navigation when finish is called again on an activity that is
        // already finishing.
        if (!this.isFinishingOrDestroyed()) {
            if (!this.skipAdOnFinish) {
                // Only a positive size (at least 1) leads to the next result page.
                if (trashResultSize >= 1) {
                    ResultNavigator.openResultPage(this, trashResultSize);
                }
            }
        }
        super.finish();
    }


    @Override
    public void onBackPressed() {
        // The ad is shown if allowed before the default back handling, which finishes through the
        // overridden finish.
        AppendAdHelper.INSTANCE.showAdIfAllowed(this, ADFrom.Junk_BackEnd_Insert);
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClose(TrashResultCloseEvent event) {
        finish();
    }


    @Override
    public void onDestroy() {
        // Reports at most once, and only when no ad load was attempted during the screen's life.
        if (!adRequested) {
            adRequested = true;
            InterstitialAds.INSTANCE.onAdEventReport(100710071, ADFrom.Junk_Done_Mix);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
