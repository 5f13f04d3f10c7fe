/*
 * Lists stored notifications in a swipeable list, leaving out those from apps flagged as system
 * apps, and runs a one-tap clean that plays an animation, shows an interstitial ad and then opens
 * a result screen. loadNotifications reads the database on an io thread and hands the rows to
 * setListData on the main thread; setListData keeps them in sections, feeds the adapter and
 * recounts the header through updateHeader. A swipe deletes one row, and a tap fires the row's
 * stored PendingIntent (or launches the app) and then deletes every row of that package; both post
 * a NotificationDeleteEvent and reload the list when needed. A clean click deletes the listed rows
 * and starts the fan, percent and grain animations; the ad is shown when the percent animator
 * ends, and a CleanNotificationsAdFromHandler event leads to finishCleanup. While fanAnimation is
 * non-null, setListData ignores updates, so the list stays as it is during a clean.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.cylerix.android.keepsafe.data.model.NotificationSection;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsecure.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.pelrivik.android.base.utils.L;

import lib.app.core.main.events.AppExitEvent;
import app.ads.events.CleanNotificationsAdFromHandler;
import lib.app.core.main.events.NotificationCleanEvent;
import lib.app.core.main.events.NotificationDeleteEvent;
import lib.app.core.main.events.NotificationIntentEvent;
import lib.app.core.main.events.NotificationPauseEvent;
import lib.app.core.main.events.NotificationUpdateEvent;
import lib.app.core.main.ui.swipe.NotificationSwipeCallback;
import app.ads.interstitial.InterstitialAds;
import app.ads.interstitial.PlacementIds;
import app.ads.interstitial.ResultNavigator;
import app.base.AppContextHolder;
import com.pelrivik.android.base.EventBus;
import app.storage.AppUtils2;
import app.storage.KeyValueStore;
import app.toolkit.display.DimenUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.reactivex.schedulers.Schedulers;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class NotificationListActivity extends BaseActivity {

    public RecyclerView mRecyclerView;
    public View mLayoutContent;
    public TextView mDesc;
    public Button mBtnClean;

    public NotificationInfoAdapter adapter = null;

    public boolean shouldShowAd = true;

    public NotificationDaoHelper dbHelper;

    /**
     * Intent extra key; when it is true, initView logs the extra events for an entry made from a
     * notification.
     */
    public static String EXTRA_FROM_NOTIFICATION = "extra_from_notification";

    /**
     * Fetched lazily by isSystemApp from the application context, and then reused for every
     * lookup.
     */
    public PackageManager packageManager;

    public View emptyView;

    //动画相关
    public View cleanAnimView; // 动画覆盖view
    /**
     * Container inside the overlay that receives one grain view per startGrainAnimation step.
     */
    public RelativeLayout rotateView; // 旋转容器view
    public RotateAnimation fanAnimation; // 旋转动画
    public ValueAnimator percentAnimator; // 进度条
    /**
     * Shared by the fan rotation, the percent animator and each grain's zoom animation, so all of
     * them last 3000 ms.
     */
    public int animDuration = 3000; // 动画时长
    /**
     * One grain view is added per entry, 450 ms apart, so the sixth grain starts at 5 * 450 = 2250
     * ms, before the 3000 ms animations end.
     */
    public int[] animResIDs = new int[]{R.drawable.ic_notification_clean_grain1,
            R.drawable.ic_notification_clean_grain2,
            R.drawable.ic_notification_clean_grain3,
            R.drawable.ic_notification_clean_grain4,
            R.drawable.ic_notification_clean_grain5,
            R.drawable.ic_notification_clean_grain1,};

    /**
     * Keyed by notification id and replaced from the sticky NotificationIntentEvent; a tap looks
     * up the row's PendingIntent here.
     */
    public ArrayMap<Long, PendingIntent> pendingIntents = new ArrayMap<>();
    public PendingIntent pendingIntent;


    @Override
    public int getLayoutId() {
        return R.layout.activity_notification_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        trackEvent("Sum_Notificationbarcleanup_Use");
        // Preloads the interstitial here so that showCleanAd can show it once the clean animation
        // ends.
        InterstitialAds.INSTANCE.load(PlacementIds.INSTANCE.getInterstitialPosition());

        if (getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
            trackEvent("Notificationbar_Spamnotification_Clean_Show");
            trackEvent("Notification_Notification_Click");
            trackEvent("intoapp_fromnotification");
        }
        trackEvent("Notificationbarcleanup_MessageList_Show");
        // 打点
        trackEvent("Notification_MsgPage_Show");

        // 通知栏样式修改
        setStatusBarColor(R.color.gradient_blue_start);
        pageHelper.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start));
        pageHelper.setSubPageTitle(R.string.homepage_txt_blocknotifications);

        pageHelper.setPageRightBtn(this, R.drawable.ic_notification_clean_setting, -1);

        emptyView = LayoutInflater.from(this).inflate(R.layout.view_collect_empty, null);
        ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(R.string.PictureCleanup_None);
        adapter = new NotificationInfoAdapter(null);
        adapter.setEmptyView(emptyView);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));

        // 显示指引
        int intWithDefault = KeyValueStore.getInstance().getIntWithDefault("notification_clean_list_show_guide_count", 0);
        // The counter is stored before the dialog shows, so stored values 0 and 1 give the guide
        // on the first two visits only.
        if (intWithDefault <= 1) {
            KeyValueStore.getInstance().putIntMmkv("notification_clean_list_show_guide_count", intWithDefault + 1);
            trackEvent("Notificationbarcleanup_Guide_Show");
            NotificationCleanGuideDialog dialog = new NotificationCleanGuideDialog();
            dialog.show(getSupportFragmentManager());
        }
        // The overlay is added to the window's content frame so it covers the whole page; it stays
        // hidden until startCleanAnimation.
        FrameLayout contentView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        if (null != contentView) {
            cleanAnimView = LayoutInflater.from(this).inflate(R.layout.layout_notification_list_clean_ani, contentView, false);
            rotateView = cleanAnimView.findViewById(R.id.rotate_view);
            contentView.addView(cleanAnimView);
            cleanAnimView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        // Needs dbHelper, which initData creates. With an empty database, cleanRequested is set so
        // that onPause does not post NotificationPauseEvent.
        if (!dbHelper.hasMsg()) {
            cleanRequested = true;
        }
        OnItemSwipeListener onItemSwipeListener = new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
                BaseViewHolder holder = (BaseViewHolder) viewHolder;

            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
                BaseViewHolder holder = (BaseViewHolder) viewHolder;
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                // 左右滑删除相应位置的item
                postSetData(500);

                NotificationSection notificationSection = adapter.getItem(pos);
                NotificationInfo noteInfo = notificationSection.t;
                if (noteInfo == null) {
                    return;
                }
                // Deletes the row on an io thread. On success, on the main thread, it counts the
                // remaining rows of the same package in the same old or new group and reloads only
                // when that count is 0. For example, removing a package's last new row gives 0 and
                // rebuilds the list.
                Observable.create((Observable.OnSubscribe<Boolean>) e -> e.onNext(dbHelper.deleteOneById(noteInfo.getId()))).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                    if (result) {
                        EventBus.getDefault().post(new NotificationDeleteEvent());
                        // 是否需要刷新 先查询相应包名信息是否存在
                        if (noteInfo.getIsOld()) {
                            long cont = dbHelper.queryNoteCountByPkg(noteInfo.getPackageName(), true);
                            if (cont == 0) {
                                L.b("refreshData 3");
                                loadNotifications();
                            }
                        } else {
                            long cont = dbHelper.queryNoteCountByPkg(noteInfo.getPackageName(), false);
                            if (cont == 0) {
                                L.b("refreshData 4");
                                loadNotifications();
                            }
                        }
                    }
                }, throwable -> {
                    L.b("deleteOneById error >>> " + throwable.toString());
                });
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX,
                                          float dY, boolean isCurrentlyActive) {
                // Alpha falls linearly with horizontal travel: a drag of half the screen width
                // gives 0.5, and a full width gives 0.
                viewHolder.itemView.setAlpha(1 - Math.abs(dX) / screenWidth);
                canvas.drawColor(ContextCompat.getColor(NotificationListActivity.this, R.color.white));

            }
        };

        NotificationSwipeCallback swipeCallback = new NotificationSwipeCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(swipeCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // 开启滑动,touchHelper
        swipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        adapter.enableSwipeItem();
        adapter.setOnItemSwipeListener(onItemSwipeListener);

        // 设置item的点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                trackEvent("NotificationProtectNewNotificationClick");
                //intent跳转
                try {
                    NotificationSection valueItem = (NotificationSection) adapter.getItem(position);
                    // Header rows, or a missing item, leave noteInfo null.
                    NotificationInfo noteInfo = valueItem == null || valueItem.isHeader ? null : valueItem.t;
                    if (getPackageName().equals(noteInfo.getPackageName())) {
                        return;
                    }
                    if (valueItem == null || noteInfo == null) {
                        return;
                    }
                    // Prefers the PendingIntent stored for this notification id; when there is
                    // none, or sending it fails because it was cancelled, the app's launch intent
                    // is used.
                    if (pendingIntents != null) {
                        pendingIntent = pendingIntents.get(noteInfo.getId());
                        if (pendingIntent != null) {
                            L.b("note info pendingIntent not null");
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                L.b("note error: " + e.getMessage());
                                launchApp(noteInfo.getPackageName());
                            }
                        } else {
                            L.b("note info pendingIntent null");
                            launchApp(noteInfo.getPackageName());
                        }
                    } else {
                        launchApp(noteInfo.getPackageName());
                    }
                    final String packageName = noteInfo.getPackageName();
                    // After opening, every row of that package is deleted on an io thread; on
                    // success the list is reloaded and a delete event is posted.
                    Observable.create((Observable.OnSubscribe<Boolean>) e -> e.onNext(dbHelper.deleteByPackage(packageName))).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                        if (result) {
                            loadNotifications();
                            EventBus.getDefault().post(new NotificationDeleteEvent());
                        }
                    }, throwable -> {
                        L.b("deleteOneById error >>> " + throwable.toString());
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    L.b("note click error >>> " + e.toString());
                }
            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    public final void launchApp(String pkg) {
        // Apps with no launcher activity return null here, and then nothing is started.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkg);
        if (null != launchIntent) {
            startActivity(launchIntent);
            L.b("note info ");
        }
    }

    public final void postSetData(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the adapter's data at run time, so the count reflects changes made during
                // the delay.
                updateHeader(adapter.getData());
            }
        }, delay);
    }

    @Override
    public void bindEvents() {
        // The event is sticky, so intents posted before this subscription still arrive. A null map
        // in the event keeps the current one. An empty map, whether new or left over, removes the
        // sticky event and reloads the list.
        EventBus.getDefault().toObservableSticky(NotificationIntentEvent.class).compose(bindToLifecycle()).subscribe(event -> {
            if (event.pendingIntents != null) {
                pendingIntents = event.pendingIntents;
            }
            if (pendingIntents.size() == 0) {
                EventBus.getDefault().removeStickyEvent(NotificationIntentEvent.class);
                loadNotifications();
            }
        }, throwable -> {

        });
        // Any update posted elsewhere rebuilds the list; the result is delivered on the main
        // thread.
        EventBus.getDefault().toObservable(NotificationUpdateEvent.class).compose(bindToLifecycle()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(event -> {
            loadNotifications();
        }, throwable -> {
        });
        EventBus.getDefault().toObservable(AppExitEvent.class).compose(bindToLifecycle()).subscribe(aBoolean -> {
        }, throwable -> {
        });
        // Posted when the clean ad flow is done; it leads to the result page.
        EventBus.getDefault().toObservable(CleanNotificationsAdFromHandler.class).compose(bindToLifecycle()).subscribe(aBoolean -> {
            // 进入结果页
            finishCleanup();
        }, throwable -> {
        });
    }

    @Override
    public void initData() {
        // initListener, onCleanClick and loadNotifications all depend on this helper.
        dbHelper = new NotificationDaoHelper();
        loadNotifications();
    }

    @Override
    public void onRightClick() {
        trackEvent("Notificationbarcleanup_MessageList_Setting_Click");
        ResultNavigator.openNotificationSettings(this);
    }


    /**
     * 清理广告
     */
    public final void showCleanAd() {
        shouldShowAd = false;
        InterstitialAds.INSTANCE.preloadFor(PlacementIds.INSTANCE.getInterstitialPosition(), ADFrom.CleanNotifications_Clean_Insert);
        InterstitialAds.INSTANCE.showInterstitial(this, ADFrom.CleanNotifications_Clean_Insert);
    }


    /**
     * Set by a clean click or by an empty database; while it is set, onPause does not post
     * NotificationPauseEvent.
     */
    public boolean cleanRequested;
    public void onCleanClick(View btnView) {
        trackEvent("Notificationbarcleanup_MessageList_Clean_Click");
        // 打点
        trackEvent("Notification_MsgPage_OneClick_Click");

        cleanRequested = true;
        //清理数据库通知信息
        if (sections != null) {
            List<NotificationInfo> valueList = new ArrayList<>();
            for (NotificationSection section : sections) {
                if (section.t != null) {
                    valueList.add(section.t);
                }
            }
            io.reactivex.Observable.just(1).map(observableInteger -> dbHelper.delete(valueList)).subscribeOn(Schedulers.computation()).subscribe(result -> {

            }, throwable -> {

            });
        }
        startCleanAnimation();
    }

    public final void startCleanAnimation() {
        cleanAnimView.setVisibility(View.VISIBLE);
        ImageView fanImageView = cleanAnimView.findViewById(R.id.iv_fan);
        TextView percentTextView = cleanAnimView.findViewById(R.id.tv_percent);
        // The end angle is 360 * 3000 / 1000 = 1080 degrees, which is three turns about the view's
        // centre. Setting fanAnimation also makes setListData ignore further updates.
        fanAnimation = new RotateAnimation(0.0f, 360.0f * animDuration / 1000, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        fanAnimation.setDuration(animDuration);
        Interpolator fanInterpolator = new AccelerateInterpolator();
        fanAnimation.setInterpolator(fanInterpolator);
        fanImageView.startAnimation(fanAnimation);
        percentAnimator = new ValueAnimator();
        percentAnimator.setFloatValues(0.0f, 1.0f);
        Interpolator percentInterpolator = new AccelerateDecelerateInterpolator();
        percentAnimator.setInterpolator(percentInterpolator);
        percentAnimator.setDuration(animDuration);
        // The text follows the eased fraction, so a fraction of 0.505 shows "50%". Locale.ENGLISH
        // keeps the digits ASCII.
        percentAnimator.addUpdateListener((animation -> percentTextView.setText(String.format(Locale.ENGLISH, "%d%%",
                (int) (animation.getAnimatedFraction() * 100.0f)))));
        percentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel also delivers onAnimationEnd, so this check is what stops
                // the ad after a back press has already begun finishing the activity.
                if (isFinishing()) {
                    return;
                }
                showCleanAd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        percentAnimator.start();
        startGrainAnimation(0);
    }

    /**
     * Created when the activity object is built, on the main thread, so the grain steps run on the
     * main looper.
     */
    public Handler handler = new Handler();

    /**
     * 展示大颗粒动画
     *
     * @param index 下标
     */
    public final void startGrainAnimation(int index) {
        // The chain stops when finishCleanup has cleared fanAnimation, when the activity is
        // finishing, or after the last drawable. For example, index 6 equals the array length and
        // ends it.
        if (fanAnimation == null || isFinishing()) {
            return;
        }
        if (index >= animResIDs.length) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View itemView = inflater.inflate(R.layout.layout_add_photo_item, null);
        // Each grain is a 200 dp square centred in rotateView.
        int margin = AppUtils2.dp2px(200.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(margin, margin);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        itemView.setLayoutParams(params);
        ImageView picImageView = itemView.findViewById(R.id.iv_photo);
        picImageView.setImageResource(animResIDs[index]);
        Animation zoomAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.compose_notification_clean_rotation_scale);
        zoomAnimation.setDuration(animDuration);
        Interpolator itemViewInterpolator = new AccelerateInterpolator();
        zoomAnimation.setInterpolator(itemViewInterpolator);
        if (null != rotateView) {
            rotateView.addView(itemView);
        }
        // Keeps each grain at its final transformation instead of snapping back when its animation
        // ends.
        zoomAnimation.setFillAfter(true);
        itemView.startAnimation(zoomAnimation);
        // Schedules the next grain 450 ms later; the checks at the top end the chain.
        handler.postDelayed(() -> startGrainAnimation(index + 1), 450);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the new-notes flag and marks the stored messages old, then mirrors that in the
        // in-memory rows so the list redraws them as old.
        KeyValueStore.getInstance().putBooleanMmkv("flag_have_new_notes", false);
        // 标收到的通知为旧
        markMessagesOld();
        List<NotificationSection> data = adapter.getData();
        for (NotificationSection datum : data) {
            datum.t.setIsOld(true);
        }
        adapter.notifyDataSetChanged();
        // NotificationPauseEvent is posted only when no clean was requested and the database was
        // not empty at start.
        if (!cleanRequested) {
            EventBus.getDefault().post(new NotificationPauseEvent());
        }
    }

    @Override
    public void onDestroy() {
        if (shouldShowAd) {
            shouldShowAd = false;
        }
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
        cancelAnimations();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only during a clean, when fanAnimation is set, are the animations cancelled and the
        // activity finished explicitly.
        if (null != fanAnimation) {
            cancelAnimations();
            finish();
        }
    }

    public final void cancelAnimations() {
        if (null != fanAnimation) {
            fanAnimation.cancel();
        }
        if (null != percentAnimator) {
            percentAnimator.cancel();
        }
    }

    public final void finishCleanup() {
        trackEvent("Notificationbarcleanup_MessageList_Cleaned_Show");
        // 打点
        trackEvent("Notification_OverPage_Show");
        // Clearing fanAnimation lets setListData(null) below pass its guard and stops any pending
        // grain step.
        fanAnimation = null;
        percentAnimator = null;

        setListData(null);

        openActivity(NotificationCleanResultActivity.class);

        finish();
        EventBus.getDefault().post(new NotificationCleanEvent());
    }

    // 读取列表
    public final void loadNotifications() {
        // Builds the list on an io thread, drops rows from system-flagged apps, and ignores
        // errors, so a failed query leaves the list as it was.
        Observable.create((Observable.OnSubscribe<List<NotificationSection>>) e -> {
            List<NotificationSection> tempList = new ArrayList<>();
            List<NotificationInfo> notifications = dbHelper.queryAllNote();
            if (notifications != null) {
                for (NotificationInfo notification : notifications) {
                    if (!isSystemApp(notification.getPackageName())) {
                        tempList.add(new NotificationSection(notification));
                    }
                }
            }

            e.onNext(tempList);
            e.onCompleted();
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(notificationSections -> {
            setListData(notificationSections);
        }, throwable -> {

        });
    }

    public final void markMessagesOld() {
        dbHelper.setUpMsgIsOld();
    }

    public List<NotificationSection> sections;
    public final void setListData(List<NotificationSection> items) {
        // Updates are ignored before the adapter exists and while a clean animation is active.
        if (adapter == null || fanAnimation != null) {
            return;
        }
        this.sections = items;
        adapter.setNewData(items);
        updateHeader(items);
    }

    public int screenWidth = DimenUtil.getScreenWidth();

    /**
     * 判断是否为系统应用。
     */
    public final boolean isSystemApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // An empty package name counts as not being a system app, so its rows are kept.
            return false;
        }
        if (packageManager == null) {
            packageManager = AppContextHolder.getInstance().getContext().getPackageManager();
        }
        try {
            ApplicationInfo e = packageManager.getApplicationInfo(packageName, 0);
            // A package that is not installed also counts as not being a system app, because the
            // exception is swallowed and false is returned.
            return (e.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    public final void updateHeader(List<NotificationSection> msgList) {
        // A null list is treated as empty, which hides both the clean button and the description.
        int size = msgList == null ? 0 : msgList.size();
        if (size == 0) {
            mBtnClean.setVisibility(View.GONE);
            mDesc.setVisibility(View.GONE);
        } else {
            mBtnClean.setVisibility(View.VISIBLE);

            // 如果是fake message，则不显示
            long fakeId = KeyValueStore.getInstance().getLong("notification_fake_row_id", -1);
            // When the only row is the stored fake row (its id is kept under the
            // notification_fake_row_id key, and -1 means none), the description is hidden but the
            // button stays.
            if (fakeId != -1 && size == 1 && msgList.get(0).t != null && msgList.get(0).t.getId() == fakeId) {
                mDesc.setVisibility(View.GONE);
            } else {
                Set<String> apkSet = new HashSet<>();
                for (int i = 0; i < msgList.size(); i++) {
                    NotificationInfo msgEntity = msgList.get(i).t;
                    if (msgEntity != null) {
                        apkSet.add(msgEntity.getPackageName());
                    }
                }
                mDesc.setVisibility(View.VISIBLE);
                // Fills the two placeholders with red-highlighted counts: distinct packages, then
                // all list items. For example, 5 rows from 2 apps give 2 and 5. Rows without t add
                // no package but still count in the total.
                String text = String.format(getString(R.string.Notificationbarcleanup_Blocked_Msgs),
                        "<font color= '#ff2d2d'> " + apkSet.size() + " </font>", "<font color= '#ff2d2d'> " + msgList.size() + " </font>");
                mDesc.setText(Html.fromHtml(text));
            }
        }
    }
}
