/*
 * Runs a junk-file screen: scans storage, lists the results by category, lets the user trim the
 * list, then hands off to a clean action and a result page. The activity is the view for
 * TrashPresenter, and initData dereferences the presenter unchecked, so initPresenter must run
 * first. After a short delay initData starts the scan, and the presenter calls back through
 * updateScanState (0 = permission needed, 1 = scanning, 2 = results), the per-category finished
 * callbacks and updateTrashSize. Results go into a HeaderRecyclerAdapter that wraps a
 * TrashCleanExpandAdapter; check and remove events go to the presenter, while the activity trims
 * the group/child/detail model and recomputes the total. The bestCompleted and isAdShown flags
 * survive recreation, and skipInit then bypasses the setup.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.SafeApplication;
import com.cylerix.android.keepsafe.adapter.TrasjChildDetailsAdapter;
import com.cylerix.android.keepsafe.adapter.holder.TrashChildItemViewHolder;
import com.cylerix.android.keepsafe.adapter.holder.TrashGroupItemViewHolder;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.data.model.TrasjChildDetails;
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.RemoteType;
import com.cylerix.android.keepsafe.util.RemoteViewManager;
import com.cylerix.android.keepsafe.widget.CommonAdContainerView;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.recycler.HFFrameLayout;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;

import com.cylerix.android.keepsafe.adapter.TrashCleanExpandAdapter;
import app.config.AppCache2;
import lib.app.module.feature.command.AdLoadCommand;
import com.cylerix.android.keepsafe.command.ScanningCommand;
import lib.app.module.feature.command.SelectChangeCommand;
import lib.app.module.feature.command.TrashScanResultEvent;
import core.app.safe.main.manager.TrashResultCloseEvent;
import app.push.PushTipNotifier;
import lib.app.module.feature.ui.clean.GuideViewHideListener;
import app.cache.registry.TrashItemAnimator;
import com.pelrivik.android.base.utils.model.StorageSize;
import app.ads.interstitial.AbTestManager;
import app.ads.interstitial.AnalyticsHelper;
import app.ads.interstitial.AppendAdHelper;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.IntentUtil;
import app.ads.interstitial.InterstitialAds;
import app.ads.interstitial.PermissionCheckKt;
import app.ads.interstitial.ResultNavigator;
import app.ads.interstitial.SizeFormatter;
import app.ads.interstitial.ThemeHelper;
import lib.app.module.feature.util.ad.NativeAdHandle;
import app.base.AppContextHolder;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.CommonUtil;
import app.storage.FileSizeFormatter;
import app.storage.KeyValueStore;
import app.storage.model.Measurement;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.pelrivik.android.base.coustom.view.recycler.HeaderRecyclerAdapter;
import app.analytics.EventTracker;
import app.toolkit.display.DimenUtil;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

import org.greenrobot.eventbus.EventBus;

public class TrashListActivity extends BaseActivity implements TrashContract.View {

    /**
     * Bundle key that onSaveInstanceState and initView use to carry bestCompleted across
     * recreation; KEY_IS_SHOW_AD does the same for isAdShown.
     */
    public static String KEY_IS_OVER = "trash_list_is_over";
    public static String KEY_IS_SHOW_AD = "trash_list_is_show_ad";
    /**
     * Name of the string extra that handleIntent compares with the two notification constants
     * below to choose which click event to log.
     */
    public static String EXTRA_FROM = "intent_param_from";
    public static String EXTRA_FROM_NOTIFICATION = "intent_param_from_notification";
    public static String EXTRA_FROM_NOTIFICATION_STATUS = "intent_param_from_notification_status";
    /**
     * Number of dots the next dotsRunnable pass writes; it cycles 1, 2, 3, 1.
     */
    public int dotCount = 1;
    /**
     * Bound to the main looper, so dotsRunnable can touch mTvFuncLoading directly.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read from the int extra "extra_from" by handleIntent and -1 when that extra is absent. It is
     * passed to the presenter and to the result page, and in scan state 2 it picks the result
     * event (0, 2 and 3 each log their own).
     */
    public int fromType = -1;
    public LinearLayoutManager layoutManager;
    public int trashCount;

    public ValueAnimator animator;
    public TrashItemAnimator itemAnimator;
    public HeaderRecyclerAdapter headerAdapter;
    public TrashPresenter presenter;
    public TrashCleanExpandAdapter groupAdapter;
    public RecyclerView trashRecyclerView;
    public ViewGroup lyTopHead;
    public ViewGroup lyScanItemList;
    public ProgressBar pb;
    public ViewGroup mLayoutMain;
    public ViewGroup lyTrashSize;
    public TextView mScanPath;
    public Timer timer;
    public View mLayoutFunc;
    public TextView mTvFuncLoading;
    public TextView funcButton;
    public TextView trashSizeView;
    public TextView trashSizeType;
    /**
     * Measurement from totalSizeX in updateTrashSize, shown in the size views; extraSizeResult
     * comes from totalSizeY and feeds the button label.
     */
    public Measurement sizeResult;
    public Measurement extraSizeResult;
    /**
     * Each scan category has a ProgressBar/Lottie pair; its finished callback hides the spinner
     * and plays the checkmark.
     */
    public LottieAnimationView mScanCacheCompleted;
    public LottieAnimationView mScanUninstallCompleted;
    public LottieAnimationView mScanAdCompleted;
    public LottieAnimationView mScanApkCompleted;
    public ProgressBar mScanCacheLoading;
    public ProgressBar mScanUninstallLoading;
    public ProgressBar mScanAdLoading;
    public ProgressBar mScanApkLoading;
    public View mLayoutTopInfo;
    public View titleDivider;
    /**
     * Holds only the SelectChangeCommand subscription, which onDestroy disposes; the other
     * subscriptions rely on bindToLifecycle alone.
     */
    public io.reactivex.disposables.Disposable disposable;
    /**
     * Set by onBestCompleted and saved in the Bundle. When it is restored as true, initView sets
     * skipInit and returns early.
     */
    public boolean bestCompleted = false;
    public boolean isAdShown = false;
    /**
     * When true, bindEvents and initData return at once and onResume takes the completed-page
     * path. It is set only when bestCompleted is true, either in initView on restore or in
     * onPause.
     */
    public boolean skipInit = false;
    public CommonAdContainerView commonAdContainerView;
    /**
     * Writes dotCount dots, then reposts itself every 400 ms until updateScanState(2) or finish
     * removes it. For example, at dotCount 3 it writes "..." and the counter goes to 4, which
     * wraps back to 1.
     */
    public Runnable dotsRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < dotCount; i++) {
                sb.append(".");
            }

            if (mTvFuncLoading != null) {
                mTvFuncLoading.setText(sb.toString());
            }
            dotCount++;
            if (dotCount > 3) {
                dotCount = 1;
            }
            handler.postDelayed(dotsRunnable, 400);
        }
    };
    /**
     * Captured once when the activity is constructed and appended to many analytics event names.
     */
    public String pageSuffix = AppCache2.eventSuffix;
    /**
     * Measured in playLayoutAnimation; topHeadHeight is read on the first global layout after
     * setupRecyclerAdapter.
     */
    public int headHeight;
    public int topHeadHeight;
    /**
     * The scan-result subscription only marks the scan complete while this is null; onDestroy
     * destroys it when it is a NativeAdHandle.
     */
    public Object nativeAd;
    /**
     * True when the last clean was under ten minutes ago or the presenter reports one;
     * updateTrashSize then skips the result list and triggers the presenter action directly.
     */
    public boolean recentlyCleaned;
    /**
     * Set by showScanResult. It gates the scan-result subscription and decides whether onNewIntent
     * restarts the whole page.
     */
    public boolean isScanStarted;
    /**
     * Set when the overlay permission screen is launched; the next checkOverlayAnimation on resume
     * reads it and clears it.
     */
    public boolean waitingOverlayPermission;
    public Object scanFlag;
    /**
     * Non-null only after addGuideView has added the header, so checkOverlayAnimation does nothing
     * without it.
     */
    public View guideView;
    /**
     * Set by onBestCompleted; it lets finishIfNeeded close the page even while an ad is ready.
     */
    public boolean cleanFinished = false;
    /**
     * Cleared by onBestCompleted, or by onStop while finishing when the clean finished or an ad is
     * ready.
     */
    public boolean needsReset = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_trash_layout;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Runs on every init, including the re-init that onNewIntent triggers, so the ad count
        // starts over with each scan.
        AppendAdHelper.INSTANCE.resetAdCount();


        L.debug("adasdsad:initView");
        // On recreation the presenter restores its own state before the flags are read. If the
        // clean had already completed, the title bar, list and scan setup are all skipped, and
        // onResume decides what to show. restoreState only runs if the presenter already exists at
        // this point.
        if (savedInstanceState != null) {
            L.debug("adasdsad:initView1");
            if (presenter != null) {
                presenter.restoreState(savedInstanceState);
            }
            bestCompleted = savedInstanceState.getBoolean(KEY_IS_OVER, false);
            isAdShown = savedInstanceState.getBoolean(KEY_IS_SHOW_AD, false);
            if (bestCompleted) {
                L.debug("adasdsad:initView2");
                skipInit = true;
                return;
            }
        }

        AppCache2.trashPageOpened = true;
        // 10 * 60000 ms is ten minutes. If the last clean was five minutes ago, fi is 300000 and
        // the page is treated as recently cleaned. With no stored time the default 0 makes fi the
        // full current epoch value, so the flag is false.
        long fi = System.currentTimeMillis() - KeyValueStore.getInstance().getLong("last_clean_trash_time", 0);
        recentlyCleaned = fi < 10 * 60000;

        initTitleBar();
        titleBar.setSubPageTitle(R.string.Home_JunkFiles);
        initRecyclerView();
        InterstitialAds.INSTANCE.load(100710072);
        if (SafeApplication.isNewInstall()) {
            trackEvent("Homepage_newuser_clean_start");
        }

        // The theme colour goes on the window, divider, title bar and header; scan state 2 later
        // switches these to t7_new.
        getWindow().setBackgroundDrawable(new ColorDrawable(ThemeHelper.INSTANCE.getThemeColor()));

        titleDivider.setBackgroundColor(ThemeHelper.INSTANCE.getThemeColor());
        titleBar.setBackgroundColorResource(ThemeHelper.INSTANCE.getThemeColor());
        lyTopHead.setBackgroundColor(ThemeHelper.INSTANCE.getThemeColor());
    }

    @Override
    public void bindEvents() {
        if (skipInit) {
            return;
        }
        // Marks the scan complete only when no native ad is held and showScanResult has already
        // run. Errors are swallowed.
        RxBus.getDefault().toObservable(TrashScanResultEvent.class)
                .compose(bindToLifecycle())
                .subscribe(trashScanResultEvent -> {
                    if (nativeAd == null && isScanStarted) {
                        setScanCompleted();
                    }
                }, throwable -> {
                });

        // Observed on the main thread because each event writes the current scan path into a
        // TextView.
        RxBus.getDefault().toObservable(ScanningCommand.class)
                .compose(bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(scanningCommand -> {
                    if (mScanPath != null) {
                        mScanPath.setText(scanningCommand.getScanPath());
                    }
                }, throwable1 -> L.debug("ScanningCommand err " + throwable1.getMessage()));


        // The presenter first adjusts its selected total by the event size, and only then is
        // getTrashSize formatted into the size views, so this order keeps the displayed value
        // current.
        disposable = RxBus.getDefault().toObservable(SelectChangeCommand.class)
                .compose(bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(selectChangeCommand -> {
                    if (presenter != null
                            && selectChangeCommand != null
                            && selectChangeCommand.isChanged()) {
                        presenter.onSelectChanged(selectChangeCommand.getSize());

                        if (trashSizeView != null) {
                            Measurement measurement = FileSizeFormatter.convertBytesToMeasure(presenter.getTrashSize());
                            System.out.println("===================decimal:" + SizeFormatter.convertMeasureToString(measurement) + "=========:" + presenter.getTrashSize());
                            trashSizeView.setText(SizeFormatter.convertMeasureToString(measurement));
                            trashSizeType.setText(measurement.unit);
                        }
                    }
                }, throwable2 -> L.debug(throwable2.getMessage()));

        // scanFlag holds the loaded ad object here. setScanCompleted writes Boolean true only
        // when no ad is held. onStop destroys it only while it is a NativeAdHandle.
        RxBus.getDefault().toObservable(AdLoadCommand.class).compose(bindToLifecycle()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(isAdLoadCommand -> scanFlag = isAdLoadCommand.getAd(), throwable -> L.debug(throwable.getMessage()));
    }

    @Override
    public void initData() {
        L.debug("adasdsad:initData");
        if (skipInit) {
            return;
        }
        L.debug("adasdsad:initData1");
        // The presenter is dereferenced without a null check here and in the delayed startScan
        // below.
        presenter.readIntent(getIntent());

        AnalyticsHelper.INSTANCE.onCleanPageStart();

        EventBus.getDefault().post(new TrashResultCloseEvent());
        handleIntent(getIntent());
        EventTracker.logEvent("Clean_Scanning_Show", this);
        EventTracker.logEvent("Clean_Scanning_Show" + pageSuffix, this);
        EventTracker.logEvent("Clean_Mainpage_Show" + pageSuffix, this);
        // Reports at most once per more than 24 whole hours, because the integer division
        // truncates: 25.9 h elapsed gives 25 and reports, while 24.9 h gives 24 and does not. With
        // no stored time the result is huge, so the first run reports.
        long time = KeyValueStore.getInstance().getLong("similar_data_stasrt_time", 0);
        long resut = (System.currentTimeMillis() - time) / (1000 * 60 * 60);
        if (resut > 24) {
            AnalyticsHelper.INSTANCE.reportSimilarData();
            KeyValueStore.getInstance().putLong("similar_data_stasrt_time", System.currentTimeMillis());
        }
        // Starts the scan 100 ms later on a Handler tied to the calling thread's looper.
        new Handler().postDelayed(() -> presenter.startScan(), 100);
    }

    @Override
    public void onScanFinished() {
    }

    @Override
    public void onRecentlyCleaned() {
        recentlyCleaned = true;
    }

    @Override
    public void requestStoragePermission() {
        requestPermission();
    }

    public void requestPermission() {
        // Asks for both storage permissions together; the outcome arrives in onPermissionResult.
        PermissionsHelper.requestPermissions(this, this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }


    @Override
    public void initPresenter() {
        presenter = new TrashPresenter(TrashListActivity.this.getApplication(), this);
    }

    /**
     * Adds the guide header only while usage-stats permissions are still missing. A tap requests
     * the overlay permission and, when background pop-ups are allowed, starts the one-second
     * polling timer that waits for the grant.
     */
    public final void addGuideView() {
        if (PermissionCheckKt.getUsageStatsPermissionNeeded(this).size() > 0) {
            guideView = LayoutInflater.from(this).inflate(R.layout.item_trash_hend_guide_view, trashRecyclerView, false);

            headerAdapter.addHeaderView(guideView);
            trackEvent("JunkFile_ScanningResult_Powerfulcleanup_Show");


            final View viewById = guideView.findViewById(R.id.layout_item);
            viewById.setOnClickListener((view) -> {
                trackEvent("JunkFile_ScanningResult_Powerfulcleanup_Click");
                requestOverlayPermission();
                if (PermissionCheckKt.isBackgroundPopAllowed(this)) {
                    startFloatWindowTimer();
                }
            });
        }


    }

    /** Nothing to clean: the result page opens with 0 bytes freed. */
    @Override
    public void showNoTrash() {
        finishWithResult();
    }

    /**
     * Opens the result page with fromType and 0 bytes, sets RESULT_OK and finishes; finish also
     * stops the dots and cancels the scan. onBestCompleted reaches the result page through here as
     * well.
     */
    public final void finishWithResult() {
        IntentUtil.openTrashCleanResult(this, fromType, 0L);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sums sizes at the most detailed level present: the group total when a group has no child
     * list, the child size when a child has no details, otherwise each detail. Example: group A
     * (no children, 500) plus group B with child X (no details, 300) and child Y (details 100 +
     * 50) gives 950, and Y's own size is ignored. groupAdapter must already exist, and an empty
     * data list gives 0.
     */
    public long calculateTotalSize() {
        long totalSize = 0L;
        for (TrashGroup group :
                groupAdapter.getDataGroup()) {
            if (group.getChildList() == null) {
                totalSize += group.getTotalSize();
                continue;
            }
            for (TrashChild child :
                    group.getChildList()) {
                if (child.getDetails() == null) {
                    totalSize += child.getSize();
                    continue;
                }
                for (TrasjChildDetails details :
                        child.getDetails()
                ) {
                    totalSize += details.getSize();
                }
            }
        }
        return totalSize;
    }

    @Override
    public void onNewIntent(Intent intent) {
        L.debug("adasdsad:onNewIntent");
        super.onNewIntent(intent);
        handleIntent(intent);
        if (isScanStarted) {
            initView((Bundle) null);
            initData();
        }
    }

    public final void initRecyclerView() {

        layoutManager = new LinearLayoutManager(this);
        if (trashRecyclerView != null) {
            trashRecyclerView.setLayoutManager(layoutManager);

            // The orientation value 1 is LinearLayout.VERTICAL. The count check stops a re-init
            // through onNewIntent from stacking a second divider.
            DividerItemDecoration divider = new DividerItemDecoration(this, 1);
            divider.setDrawable(getDrawableById(R.drawable.h_divider_between_group2));
            if (trashRecyclerView.getItemDecorationCount() == 0) {
                trashRecyclerView.addItemDecoration(divider);
            }

            headerAdapter = new HeaderRecyclerAdapter();
            // mLayoutTopInfo is detached from any current parent first, because ViewGroup.addView
            // throws for a child that already has one.
            if (mLayoutMain != null) {
                //去掉view原有的父级
                mLayoutMain.removeView(mLayoutTopInfo);
            }
            if (mLayoutTopInfo != null && mLayoutTopInfo.getParent() instanceof ViewGroup) {
                ((ViewGroup) mLayoutTopInfo.getParent()).removeView(mLayoutTopInfo);
            }
            headerAdapter.addHeaderView(mLayoutTopInfo);
            trashRecyclerView.setAdapter(headerAdapter);
            // A fresh animator on each init; setupRecyclerAdapter relies on it being non-null.
            itemAnimator = new TrashItemAnimator();
            trashRecyclerView.setItemAnimator(itemAnimator);
        }

    }

    public final boolean isAdLoaded() {
        return AbTestManager.PlacementFlags.isAdReady();
    }

    public final void setupRecyclerAdapter() {
        if (trashRecyclerView != null) {
            // One-shot listener: it records lyTopHead's height after the next layout, then
            // unregisters itself.
            trashRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (lyTopHead != null) {
                        topHeadHeight = lyTopHead.getHeight();
                    }

                    if (trashRecyclerView != null) {
                        trashRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            // After a change animation the whole list is refreshed, delayed by the change duration
            // so the refresh does not cut the animation short.
            itemAnimator.setOnChangeFinishedListener(() -> trashRecyclerView.postDelayed(() -> groupAdapter.notifyDataSetChanged(), itemAnimator.getChangeDuration()));

            // A new adapter is built on each call, bound to presenter.getTrashGroups(); later
            // removals edit the adapter's data list.
            groupAdapter = new TrashCleanExpandAdapter();
            groupAdapter.setDataGroup(presenter.getTrashGroups());
            groupAdapter.setOnGroupCheckListener((TrashGroupItemViewHolder.OnGroupCheckListener) (groupPosition, checked, trashGroup) -> presenter.toggleGroup(groupPosition, checked, trashGroup, groupAdapter.getDataGroup()));
            groupAdapter.setOnChildCheckListener(new TrashChildItemViewHolder.OnChildActionListener() {
                @Override
                public void onChildChecked(int groupPosition, int childPosition, boolean checked, TrashGroup trashGroup, TrashChild trashChild) {
                    presenter.toggleChild(groupPosition, childPosition, checked, trashGroup, trashChild);
                }

                @Override
                public void onChildRemoved(int groupPosition, int childPosition, TrashGroup trashGroup, TrashChild trashChild, boolean isDetailShow) {
                    if (trashChild.isSelect()) {
                        presenter.toggleChild(groupPosition, childPosition, false, trashGroup, trashChild);
                    }

                    if (isDetailShow) {
                        presenter.ignoreChild(trashChild, trashGroup);
                    } else {
                        presenter.removeTrashItem(trashGroup, trashChild, null);
                    }

                    trashGroup.setTotalSize(trashGroup.getTotalSize() - trashChild.getSize());
                    removeChild(trashGroup, trashChild, groupPosition, childPosition);
                    refreshTrashSizeView();
                }
            });

            groupAdapter.setOnChildDetailCheckListener(new TrasjChildDetailsAdapter.EachChildDetailsListener() {

                @Override
                public void onDetailsChecked(boolean checked, @org.jetbrains.annotations.NotNull TrashGroup trashGroup,
                              @org.jetbrains.annotations.NotNull TrashChild trashChild,
                              @org.jetbrains.annotations.NotNull TrasjChildDetails trasjChildDetails) {
                    // Detail callbacks carry objects rather than positions, so both indices are
                    // recovered with indexOf; an object not found gives -1.
                    int groupPosition = groupAdapter.getDataGroup().indexOf(trashGroup);

                    int childPosition = trashGroup.childList.indexOf(trashChild);
                    presenter.toggleDetail(groupPosition, childPosition, checked, trashGroup, trashChild, trasjChildDetails);
                }

                @Override
                public void onDetailsRemoved(@org.jetbrains.annotations.NotNull TrashGroup trashGroup,
                              @org.jetbrains.annotations.NotNull TrashChild trashChild,
                              @org.jetbrains.annotations.NotNull TrasjChildDetails trasjChildDetails, boolean isDetailShow, Runnable showRunnable) {
                    int groupPosition = groupAdapter.getDataGroup().indexOf(trashGroup);
                    int childPosition = trashGroup.childList.indexOf(trashChild);
                    if (trashChild.isSelect()) {
                        presenter.toggleDetail(groupPosition, childPosition, false, trashGroup, trashChild, trasjChildDetails);
                    }

                    if (isDetailShow) {
                        presenter.ignoreDetails(trashChild, trashGroup, trasjChildDetails);
                    } else {
                        presenter.removeTrashItem(trashGroup, trashChild, trasjChildDetails);
                    }
                    trashChild.getDetails().remove(trasjChildDetails);
                    trashChild.setSize(trashChild.getSize() - trasjChildDetails.getSize());
                    trashGroup.setTotalSize(trashGroup.getTotalSize() - trasjChildDetails.getSize());

                    // The caller's runnable runs only after the model has been updated.
                    if (showRunnable != null) {
                        showRunnable.run();
                    }

                    if (trashChild.getDetails().size() > 0) {
                        refreshTrashSizeView();
                    } else {
                        removeChild(trashGroup, trashChild, groupPosition, childPosition);
                        refreshTrashSizeView();
                    }


                }

            });

            // The inner adapter is attached under the header adapter before the refresh and the
            // slide-in animation.
            headerAdapter.setInnerAdapter(groupAdapter);
            groupAdapter.notifyDataSetChanged();
            playLayoutAnimation();
        }
    }

    /**
     * Triggers the slide-from-right layout animation for the list rows. The header's HFFrameLayout
     * has setCanAniamte(false) applied, so the header itself does not take part. It also records
     * lyTopHead's measured height.
     */
    public final void playLayoutAnimation() {
        Context context = this.getApplicationContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_right);
        if (trashRecyclerView != null) {
            trashRecyclerView.setLayoutAnimation(controller);
            trashRecyclerView.getAdapter().notifyDataSetChanged();
            if (mLayoutTopInfo != null) {
                ViewParent parent = mLayoutTopInfo.getParent();
                if (parent instanceof HFFrameLayout) {
                    ((HFFrameLayout) parent).setCanAniamte(false);
                }
            }
            trashRecyclerView.scheduleLayoutAnimation();
        }
        if (lyTopHead != null) {
            headHeight = lyTopHead.getMeasuredHeight();
        }
        L.debug("headHeight = " + headHeight);
    }

    /**
     * 完成页面
     */
    public final void finishIfNeeded() {
        // Leaves the page open only while the clean is unfinished and an ad is ready; otherwise it
        // goes to the result page.
        if (cleanFinished || !isAdLoaded()) {
            finishWithResult();
        }
    }

    @Override
    public void finish() {
        // Every exit path, including back, the dialogs and the result page, passes through here.
        // That stops the dot animation and cancels any scan still running.
        super.finish();
        if (handler != null) {
            handler.removeCallbacks(dotsRunnable);
        }
        if (presenter != null) {
            presenter.cancelScan();
        }
    }

    /**
     * Called both from showScanResult and from the scan-result event subscription.
     */
    public final void setScanCompleted() {
        if (!(scanFlag instanceof NativeAdHandle)) {
            scanFlag = true;
        }
    }


    public final void confirmExit() {
        try {
            // Scan state 1 (scanning) asks before quitting: confirming copies the stored "last"
            // home-ball status into "current" (default 0) and finishes, while cancel stays. State
            // 2 offers to keep cleaning (confirm calls onActionClick) or quit (cancel restores the
            // status and finishes). Any other state finishes at once. No dialog is shown while the
            // activity is already finishing.
            if (presenter != null && presenter.getScanState() == 1) {
                if (!isFinishing()) {
                    new CommonDialog()
                            .setContent(getString(R.string.InterruptScanCheckContent))
                            .setConfirm(getString(R.string.InterruptScan))
                            .setOnDialogClickListener(new CommonDialog.OnDialogClickListener() {
                                @Override
                                public void onCancel(@org.jetbrains.annotations.Nullable Integer value) {

                                }

                                @Override
                                public void onConfirm(@org.jetbrains.annotations.Nullable Integer value) {
                                    KeyValueStore.getInstance().putIntMmkv("current_home_ball_execution_status",KeyValueStore.getInstance().getIntWithDefault("last_home_ball_execution_status",0));
                                    finish();
                                }
                            }).show(getSupportFragmentManager(), "");
                }
                return;
            }

            if (presenter != null && presenter.getScanState() == 2) {
                if (!isFinishing()) {
                    new CommonDialog()
                            .setContent(getString(R.string.InterruptCleanCheckContent))
                            .setConfirm(getString(R.string.WhatsAppCleaning_Result_ButtonCleaning))
                            .setCancel(getString(R.string.InterruptClean))
                            .setOnDialogClickListener(new CommonDialog.OnDialogClickListener() {
                                @Override
                                public void onCancel(@org.jetbrains.annotations.Nullable Integer value) {
                                    KeyValueStore.getInstance().putIntMmkv("current_home_ball_execution_status",KeyValueStore.getInstance().getIntWithDefault("last_home_ball_execution_status",0));
                                    finish();
                                }

                                @Override
                                public void onConfirm(@org.jetbrains.annotations.Nullable Integer value) {
                                    presenter.onActionClick();
                                }
                            }).show(getSupportFragmentManager(), "");
                }
                return;
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the clean complete. From then on onPause sets skipInit, so later resumes take the
     * completed path.
     */
    public void onBestCompleted() {
        L.debug("adasdsad:isBestCompleted");
        cleanFinished = true;
        bestCompleted = true;
        needsReset = false;
        finishWithResult();
    }


    public final void startFloatWindowTimer() {
        // Only one timer runs at a time. It checks every second from the start on the Timer thread
        // and returns while any usage-stats permission is still missing. Once none is missing it
        // posts to the main thread, which cancels the delayed permission view and stops and clears
        // the timer.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (PermissionCheckKt.getUsageStatsPermissionList(TrashListActivity.this).size() != 0) {
                        //未授予
                        return;
                    }

                    AppContextHolder.post(() -> {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        FloatWindow.INSTANCE.cancelDelayedPermissionShow(TrashListActivity.this);

                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * 申请悬浮窗权限
     */
    public final void requestOverlayPermission() {
        // Sets the waiting flag so checkOverlayAnimation reacts on the next resume. After 500 ms
        // the floating permission hint is shown with the application context, unless the activity
        // is finishing.
        PermissionsHelper.requestDrawOverlays(getActivity(), 10086);
        waitingOverlayPermission = true;
        AppContextHolder.postDelayed(() -> {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            FloatWindow.INSTANCE.showPermissionView(AppContextHolder.getInstance().getContext(), true);
        }, 500);
    }

    /**
     * Runs on every normal resume. It cancels any pending permission hint, then checks a pending
     * overlay request: if the usage-stats permissions are now all granted, the guide header slides
     * left by its own width and fades out over 320 ms, starting 300 ms later. With x = 0 and width
     * 1080 that is translationX -1080. The waiting flag is cleared whether or not the grant
     * happened.
     */
    public final void checkOverlayAnimation() {
        if (guideView == null) {
            return;
        }
        FloatWindow.INSTANCE.cancelDelayedPermissionShow(this);
        if (waitingOverlayPermission) {
            if (PermissionCheckKt.getUsageStatsPermissionList(this).size() == 0) {
                trackEvent("JunkFile_ScanningResult_Powerfulcleanup_AppaccessOpened");
                guideView.postDelayed(() -> {
                    final View animateView = guideView;
                    final ViewPropertyAnimator animator = animateView.animate();
                    float x = animateView.getX();
                    animator.setDuration(320).alpha(0);
                    animator.translationX(x - (float) (animateView.getWidth()));
                    animator.setListener(new GuideViewHideListener(this, animator, animateView));
                    animator.start();
                }, 300);
            }
            waitingOverlayPermission = false;
        }
    }

    public final void refreshTrashSizeView() {
        // Recomputes from the adapter's model rather than from the presenter; both size views are
        // used without null checks.
        final Measurement retVal = FileSizeFormatter.convertBytesToMeasure(calculateTotalSize());
        trashSizeView.setText(SizeFormatter.convertMeasureToString(retVal));
        trashSizeType.setText(retVal.unit);

    }

    @Override
    public void onResume() {
        L.debug("adasdsad:onResume");
        super.onResume();
        // After a completed clean, the presenter is told the page resumed. If an ad was shown the
        // page may finish; otherwise any pending result is displayed. This path returns before
        // setForeground, the RAM refresh and the overlay check.
        if (skipInit) {
            L.debug("adasdsad:onResume1");
            if (bestCompleted) {
                L.debug("adasdsad:onResume2");
                if (presenter != null) {
                    L.debug("adasdsad:onResume3");
                    presenter.onPageResumed();
                    if (isAdShown) {
                        finishIfNeeded();
                    } else if (presenter.hasPendingResult()) {
                        presenter.showPendingResult();
                    }
                }
                return;
            }
        }
        presenter.setForeground(true);
        CleanUtils.getInstance().refreshRam();
        checkOverlayAnimation();
    }

    @Override
    public void onPause() {
        // Once the clean has completed, later resumes take the skipInit path in onResume.
        if (bestCompleted) {
            skipInit = true;
        }
        L.debug("adasdsad:onPause");

        if (presenter != null) {
            presenter.setForeground(false);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The presenter's state is saved before the two flags that initView reads back.
        if (presenter != null) {
            presenter.saveState(outState);
        }
        outState.putBoolean(KEY_IS_OVER, bestCompleted);
        outState.putBoolean(KEY_IS_SHOW_AD, isAdShown);
        super.onSaveInstanceState(outState);
    }

    public void onClick(View v) {
        // Fast repeated taps are dropped. Only the clean button is handled: it logs, cancels the
        // trash remote notification and calls presenter.onActionClick, which acts according to the
        // scan state.
        if (CommonUtil.isFastTouch()) {
            return;
        }
        if (v.getId() == R.id.layout_func) {
            EventTracker.logEvent("Clean_Mainpage_Click", this);
            EventTracker.logEvent("Clean_Mainpage_Click" + pageSuffix, this);
            EventTracker.logEvent("Sum_ScanResult_ButtonClean_Click" + pageSuffix, this);
            RemoteViewManager.Companion.cancelRemoteNotification(RemoteType.TRASH);
            if (presenter != null) {
                presenter.onActionClick();
            }
            AppCache2.lastFunction = "Clean";
            AppCache2.lastFunctionType = "Clean";


        }

    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while finishing; otherwise confirmExit decides whether to ask
        // first.
        if (isFinishing()) {
            return;
        }
        confirmExit();
    }

    @Override
    public void onDestroy() {
        // Disposes the selection subscription, stops the polling timer and destroys a held native
        // ad; errors from the ad are only logged.
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            L.debug("onDestroy native start");
            if (nativeAd != null) {
                if (nativeAd instanceof NativeAdHandle) {
                    ((NativeAdHandle) nativeAd).destroy();
                } else if (nativeAd instanceof NativeAdHandle) {
                    ((NativeAdHandle) nativeAd).destroy();
                }
            }
        } catch (Exception e) {
            L.debug("onDestroy 异常" + e);
        }
    }

    @Override
    public void onStop() {
        L.debug("adasdsad:onStop");
        super.onStop();
        // Cleanup runs only when the activity is really finishing. Listeners are removed before
        // cancel, because ValueAnimator.cancel would otherwise call onAnimationCancel and
        // onAnimationEnd. The ad in scanFlag is destroyed when it is a NativeAdHandle, and the
        // timer is cancelled and purged.
        if (isFinishing()) {
            try {
                if (animator != null) {
                    animator.removeAllListeners();
                    animator.cancel();
                }

                if (scanFlag != null) {
                    try {
                        L.debug("onDestroy native start");
                        if (scanFlag != null && scanFlag instanceof NativeAdHandle) {
                            ((NativeAdHandle) scanFlag).destroy();
                        }
                    } catch (Exception e) {
                        L.debug("onDestroy 异常" + e);
                    }
                }
                if (needsReset && (cleanFinished || isAdLoaded())) {
                    needsReset = false;
                }

                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResidualScanFinished() {
        if (mScanUninstallLoading != null) {
            mScanUninstallLoading.setVisibility(View.GONE);
        }
        if (mScanUninstallCompleted != null) {
            mScanUninstallCompleted.setVisibility(View.VISIBLE);
            mScanUninstallCompleted.playAnimation();
        }
    }

    public final Drawable getDrawableById(int id) {
        // Uses Resources.getDrawable(int), which resolves without a theme.
        return getResources().getDrawable(id);
    }

    @Override
    public void onApkScanFinished() {
        if (mScanApkLoading != null) {
            mScanApkLoading.setVisibility(View.GONE);
        }
        if (mScanApkCompleted != null) {
            mScanApkCompleted.setVisibility(View.VISIBLE);
            mScanApkCompleted.playAnimation();
        }
    }

    @Override
    public void onAdScanFinished() {
        if (mScanAdLoading != null) {
            mScanAdLoading.setVisibility(View.GONE);
        }
        if (mScanAdCompleted != null) {
            mScanAdCompleted.setVisibility(View.VISIBLE);
            mScanAdCompleted.playAnimation();
        }
    }

    @Override
    public void onCacheScanFinished() {
        if (mScanCacheLoading != null) {
            mScanCacheLoading.setVisibility(View.GONE);
        }
        if (mScanCacheCompleted != null) {
            mScanCacheCompleted.setVisibility(View.VISIBLE);
            mScanCacheCompleted.playAnimation();
        }
    }


    /**
     * Turns on the remove animation before the child leaves the list. Removing the emptied group
     * is posted, so the child-removal notification is handled first; position is the group's index
     * in the adapter data.
     */
    public final void removeChild(@NotNull TrashGroup trashGroup, @NotNull TrashChild trashChild,
                             int position, int childPosition) {
        // 在删除子项时执行动画播放
        itemAnimator.setPlayRemoveAnimation(true);
        trashGroup.childList.remove(trashChild);
        groupAdapter.notifyChildRemoved(position, childPosition);
        trashRecyclerView.post(() -> {
            if (trashGroup.childList.size() == 0) {
                groupAdapter.getDataGroup().remove(trashGroup);
                groupAdapter.notifyItemRemoved(position);
            }
        });
    }

    public final void handleIntent(Intent intent) {
        // The int extra "extra_from" sets the source type, while the string extra EXTRA_FROM only
        // chooses the analytics event. Neither event is logged for other values.
        fromType = intent.getIntExtra("extra_from", -1);
        if (presenter != null) {
            presenter.setSourceType(fromType);
        }
        if (EXTRA_FROM_NOTIFICATION.equals(intent.getStringExtra(EXTRA_FROM))) {
            trackEvent("Notificationbar_Junkfiles_Click" + pageSuffix);
        } else if (EXTRA_FROM_NOTIFICATION_STATUS.equals(intent.getStringExtra(EXTRA_FROM))) {
            trackEvent("Notificationbar_JunkFilesClick" + pageSuffix);
        }
    }

    @Override
    public void updateTrashSize(final long totalSize, int trashCount, StorageSize totalSizeX, StorageSize totalSizeY) {
        // When a clean ran recently, the result list is skipped and the presenter action is
        // triggered directly. Returning here also leaves isScanStarted false.
        if (recentlyCleaned) {
            presenter.onActionClick();
            return;
        }
        this.trashCount = trashCount;
        this.sizeResult = FileSizeFormatter.convertBytesToMeasure(totalSizeX.bytes);
        this.extraSizeResult = FileSizeFormatter.convertBytesToMeasure(totalSizeY.bytes);

        // The list interstitial is offered before the results are drawn.
        AppendAdHelper.INSTANCE.showAdIfAllowed(this, ADFrom.Junk_List_Insert);

        showScanResult(this.trashCount, sizeResult, extraSizeResult);
    }

    /**
     * 显示扫描结果
     */
    public final void showScanResult(int trashCount, Measurement sizeResult, Measurement extraSizeResult) {
        EventTracker.logEvent("Clean_Mainpage_Show", this);
        isScanStarted = true;
        EventTracker.logEvent("Sum_ScanResult_Show" + pageSuffix, this);
        // With no items, the scan time is stored and the presenter is told nothing was found. With
        // items, the clean button is enabled only for a non-zero amount, so a count of 3 with an
        // amount of 0.0 still disables it.
        if (trashCount == 0) {
            KeyValueStore.getInstance().putLong("last_scanning_time", System.currentTimeMillis());
            if (presenter != null) {
                presenter.onNoTrashFound();
            }
        } else {
            L.debug("scanFinish trashSize.value = " + sizeResult.amount);
            if (mLayoutFunc != null) {
                mLayoutFunc.setEnabled(sizeResult.amount != 0.0);
            }

            if (trashSizeView != null) {
                trashSizeView.setText(SizeFormatter.convertMeasureToString(sizeResult));
            }
            if (trashSizeType != null) {
                trashSizeType.setText(sizeResult.unit);
            }
            if (funcButton != null) {
                // Builds the label, a space, the amount string and the unit with no gap between
                // the last two: an amount string "1.2" with unit "GB" gives "<label> 1.2GB".
                funcButton.setText(String.format(Locale.ENGLISH, "%s%s%s", getString(R.string.JunkFiles_ResultButtonJunkFiles), " " + SizeFormatter.convertMeasureToString(extraSizeResult), extraSizeResult.unit));
            }

        }
        PushTipNotifier.INSTANCE.notifyCleanDone();
        setScanCompleted();
        // Slides the list up from screen height to 0. The start of the animation reveals the list
        // and header; the end reveals the clean button.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(trashRecyclerView, View.TRANSLATION_Y, new float[]{DimenUtil.getScreenHeight(), 0});
        translationY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                trashRecyclerView.setVisibility(View.VISIBLE);
                mLayoutTopInfo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mLayoutFunc != null) {
                    mLayoutFunc.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        translationY.start();

        titleBar.setBackgroundColor(ThemeHelper.INSTANCE.getThemeColor());

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 权限申请处理
     */
    @Override
    public void onPermissionResult(int requestCode, List<String> perms) {
        super.onPermissionResult(requestCode, perms);
        if (presenter != null) {
            // Only the first entry is examined, so the list must hold at least one. The scan
            // restarts whichever permission came back.
            String perm = perms.get(0);
            if (perm.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                presenter.reportStoragePermission();
            }
            presenter.startScan();
        }
    }

    @Override
    public void updateScanState(int scanState) {
        if (presenter == null) {
            return;
        }
        // State 0 (permission needed): shows the category list, hides the size, relabels the
        // button to request permission, hides every spinner and leaves the button enabled.
        if (scanState == 0) {
            trackEvent("Garbage_Cleanup_Authorization_Page" + pageSuffix);
            if (lyScanItemList != null) {
                lyScanItemList.setVisibility(View.VISIBLE);
            }
            if (lyTrashSize != null) {
                lyTrashSize.setVisibility(View.GONE);
            }
            if (mScanPath != null) {
                mScanPath.setVisibility(View.INVISIBLE);
            }
            if (funcButton != null) {
                funcButton.setText(getString(R.string.JunkFiles_PermissionApplication));
            }
            if (mScanCacheLoading != null) {
                mScanCacheLoading.setVisibility(View.GONE);
            }
            if (mScanUninstallLoading != null) {
                mScanUninstallLoading.setVisibility(View.GONE);
            }
            if (mScanAdLoading != null) {
                mScanAdLoading.setVisibility(View.GONE);
            }
            if (mScanApkLoading != null) {
                mScanApkLoading.setVisibility(View.GONE);
            }
            if (mLayoutFunc != null) {
                mLayoutFunc.setEnabled(true);
            }
        } else if (scanState == 1) {
            if (lyScanItemList != null) {
                lyScanItemList.setVisibility(View.VISIBLE);
            }
            if (lyTrashSize != null) {
                lyTrashSize.setVisibility(View.VISIBLE);
            }
            if (mScanPath != null) {
                mScanPath.setVisibility(View.VISIBLE);
            }
            if (funcButton != null) {
                funcButton.setText(getString(R.string.JunkFiles_ButtonScanning));
            }

            if (mTvFuncLoading != null) {
                mTvFuncLoading.setVisibility(View.VISIBLE);
            }

            if (handler != null) {
                handler.post(dotsRunnable);
            }

            if (mLayoutFunc != null) {
                mLayoutFunc.setEnabled(false);
            }
            if (mScanCacheLoading != null) {
                mScanCacheLoading.setVisibility(View.VISIBLE);
            }
            if (mScanUninstallLoading != null) {
                mScanUninstallLoading.setVisibility(View.VISIBLE);
            }
            if (mScanAdLoading != null) {
                mScanAdLoading.setVisibility(View.VISIBLE);
            }
            if (mScanApkLoading != null) {
                mScanApkLoading.setVisibility(View.VISIBLE);
            }
        } else if (scanState == 2) {
            if (fromType == 0) {
                trackEvent("Scan_ScanResult_Show" + pageSuffix);
            } else if (fromType == 2) {
                trackEvent("JunkFiles_ScanResult_Show" + pageSuffix);
            } else if (fromType == 3) {
                trackEvent("Notification_ScanResult_Show" + pageSuffix);
            }

            if (mTvFuncLoading != null) {
                mTvFuncLoading.setVisibility(View.GONE);
            }
            if (handler != null) {
                handler.removeCallbacks(dotsRunnable);
            }

            if (mLayoutFunc != null) {
                mLayoutFunc.setEnabled(true);
            }

            if (lyScanItemList != null) {
                lyScanItemList.setVisibility(View.GONE);
            }
            if (lyTrashSize != null) {
                lyTrashSize.setVisibility(View.VISIBLE);
            }
            if (mScanPath != null) {
                mScanPath.setVisibility(View.INVISIBLE);
            }
            if (pb != null) {
                pb.setVisibility(View.INVISIBLE);
            }
            setupRecyclerAdapter();
            if (titleBar != null) {
                titleBar.setBackgroundColorResource(getResources().getColor(R.color.t7_new));
            }

            if (titleDivider != null) {
                titleDivider.setBackgroundColor(getResources().getColor(R.color.t7_new));
            }
            if (lyTopHead != null) {
                lyTopHead.setBackgroundResource(R.color.t7_new);
            }
            addGuideView();
        }
    }


    @Override
    public void updateSelectedSize(int position, int newSize, String trashSize) {

        if (presenter != null && presenter.pathsToClean != null) {
            L.debug("trashlist >>  mFileList.size = " + presenter.pathsToClean.size());
        }

        if (presenter != null && presenter.fileListsByType != null) {
            L.debug("trashlist >> mSparseArray.size = " + presenter.fileListsByType.size());
        }

        // An exact match on "0B" gives the disabled-style background, while any other text such as
        // "12KB" gives the active one. Only the background changes here, not the enabled state.
        if (trashSize.equals("0B")) {
            if (mLayoutFunc != null) {
                mLayoutFunc.setBackground(getResources().getDrawable(R.drawable.bg_button_clean_disable));
            }
        } else {
            if (mLayoutFunc != null) {
                mLayoutFunc.setBackground(getResources().getDrawable(R.drawable.bg_button_clean));
            }
        }

        if (funcButton != null) {
            funcButton.setText(String.format(Locale.ENGLISH, "%s%s%s", getString(R.string.JunkFiles_ResultButtonJunkFiles), " ", trashSize));
        }

        String.format(Locale.ENGLISH, "%s%s", getString(R.string.JunkFiles_ResultSelected), " " + trashSize);

        // The group refresh is posted so it runs after the current call returns; position is the
        // index of the group to redraw.
        new Handler().post(() -> {
            if (groupAdapter != null) {
                groupAdapter.notifyGroupChanged(position);
            }
        });
    }
}
