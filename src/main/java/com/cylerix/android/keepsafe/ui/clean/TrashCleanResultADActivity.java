/*
 * Shows a second junk-clean result screen: the cleaned size passed in the intent, one image-clean
 * card picked from cached scan results, and a list section. The list section shows up to three
 * obsolete APK files when any exist. Otherwise it shows recently installed apps, whose rows arrive
 * later through the presenter callbacks. refreshData and onResume both rebuild the list through
 * refreshTrashList. appTrashChecked records that the app branch was taken, and it decides what the
 * shared action button does.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.data.model.UselessApk;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.widget.ImageCleanItemView;
import com.cylerix.android.keepsecure.R;

import app.storage.FileSizeFormatter;
import app.storage.model.Measurement;
import app.ads.interstitial.AnalyticsHelper;
import com.cylerix.android.keepsafe.util.GameUtil;
import app.ads.interstitial.ResultNavigator;
import app.ads.interstitial.SizeFormatter;

import com.pelrivik.android.base.EventBus;
import core.app.safe.main.event.ApkDeleteEvent;
import core.app.safe.main.manager.ImageScanCache;
import core.app.safe.main.ui.result.TrashCleanADPresenter;
import core.app.safe.main.ui.result.TrashCleanADView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TrashCleanResultADActivity extends BaseActivity implements TrashCleanADView {

    /**
     * Created in initPresenter with this activity as its view, so onAppListLoaded and
     * onAppSizeChanged are the view callbacks it answers through.
     */
    public TrashCleanADPresenter cleanPresenter;

    /**
     * Defaults to 0 when the extra is absent; initView splits it into a number and a unit for the
     * two header text views.
     */
    public long trashResultSize;

    //junk
    public TextView mTvTrashSize;
    public TextView mTvTrashSizeSuffix;
    public View mLayoutAppTrash;
    public TextView mTvAppCleanTitle;
    public ViewGroup mLayoutAppCleanList;
    public TextView mTvAppCleanMore;
    public TextView mTvAppCleanSize;
    public ViewGroup mVgImageClean;
    public RelativeLayout layoutAd;
    public TextView mTvDelete;

    /**
     * Set to true the first time bindAppList passes its guard, even if it then hides the section.
     * It is never reset here, so later refreshes skip bindAppList, and the button keeps acting as
     * "show all".
     */
    public boolean appTrashChecked = false;
    /**
     * Running total fed only by onAppSizeChanged; it starts at 0 and is only ever added to in this
     * class.
     */
    private long appListSize;


    @Override
    public void onAppListLoaded(@Nullable List<? extends AppInfo> appInfos, long totalSize, boolean refresh, boolean ispower) {
        // Callbacks can land after the user has left, so a finishing activity ignores them.
        if (isFinishing()) {
            return;
        }
        // bindAppList makes the section visible before requesting the list, so a hidden section
        // means the app branch was abandoned and the result is dropped.
        if (mLayoutAppTrash.getVisibility() != View.VISIBLE) {
            return;
        }
        if (appInfos == null || appInfos.isEmpty()) {
            mLayoutAppTrash.setVisibility(View.GONE);
            return;
        }
        mLayoutAppTrash.setVisibility(View.VISIBLE);
        mTvAppCleanTitle.setText(R.string.Softwaremanagement_installed1);
        mLayoutAppCleanList.removeAllViews();
        // The header shows the total passed in here until onAppSizeChanged overwrites it with its
        // own running sum.
        setAppCleanSize(totalSize);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Caps the rows at three; five apps give three rows.
        int childCount = Math.min(appInfos.size(), 3);

        for (int i = 0; i < childCount; i++) {
            AppInfo app = appInfos.get(i);
            View cleanItem = createAppItem(inflater, app.getAppName(), app.getSize(), AppInstallReceiver.getAppIcon(app.getPackageName()));
            // The row is tagged with the AppInfo instance itself, so onAppSizeChanged can find it
            // by reference.
            cleanItem.setTag(app);
            ImageView tvChoose = cleanItem.findViewById(R.id.iv_choose);
            // App rows get no checkbox because deleteSelectedApks only acts on rows tagged with
            // ApkInfo.
            tvChoose.setVisibility(View.GONE);
            mLayoutAppCleanList.addView(cleanItem);
        }
    }

    @Override
    public void onAppSizeChanged(AppInfo appInfo, long appSize) {
        if (isFinishing()) {
            return;
        }
        if (mLayoutAppTrash.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < mLayoutAppCleanList.getChildCount(); i++) {
            View cleanItem = mLayoutAppCleanList.getChildAt(i);
            // Matches by object identity, so only the same AppInfo instance that onAppListLoaded
            // tagged will match.
            if (cleanItem.getTag() == appInfo) {
                setItemSize(cleanItem, appInfo.getSize());
                // The header shows the sum of the sizes reported so far. For example, reports of
                // 10 and then 20 show 10 and then 30.
                appListSize += appInfo.getSize();
                setAppCleanSize(appListSize);
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_trash_clean_result_ad;
    }

    /**
     * Runs before initView, which shows trashResultSize.
     */
    @Override
    public void initPresenter() {
        trashResultSize = getIntent().getLongExtra("intent_trash_result_size", 0);
        cleanPresenter = new TrashCleanADPresenter<>(this, this);
    }

    @Override
    public void refreshData() {
        AnalyticsHelper.INSTANCE.trackPageShow();
        // 如果有卸载的apk，更新数据
        UselessApk apk = TrashCleanGlobalManager.getInstance().getUselessApk();
        // Clears every APK's selected flag in the shared list, so rows rebuilt by bindApkList
        // start unchecked.
        if (apk != null && apk.getApkList() != null) {
            for (ApkInfo apkInfo : apk.getApkList()) {
                apkInfo.setSelected(false);
            }
        }
        refreshTrashList();
        refreshAd();
    }

    public final void refreshAd() {
    }

    @Override
    public void registerEvents() {
        // The subscription is tied to the activity lifecycle through bindToLifecycle, and each
        // ApkDeleteEvent calls refreshAd.
        EventBus.getDefault().observe(ApkDeleteEvent.class)
                .compose(bindToLifecycle())
                .subscribe(event -> refreshAd(), error -> {
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list each time the screen returns to the foreground, so changes made
        // elsewhere (for example in the app manager) show up.
        refreshTrashList();
    }

    public void toAppManager() {
        // The analytics name follows the list currently shown. The "more" link in the view binding
        // also calls this method.
        if (appTrashChecked) {
            trackEvent("Sum_CleaningResult2_APP_Seeall");
        } else {
            trackEvent("Sum_CleaningResult2_APK_Seeall");
        }
        ResultNavigator.openAppManager(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        trackEvent("Sum_CleaningResult2_Show");
        innerSetActionBarColor(R.color.gradient_blue_start);
        pageHelper.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        pageHelper.setSubPageTitle(R.string.Home_JunkFiles);
        // The number and the unit go into separate text views here, while setAppCleanSize and
        // setItemSize join them into one string.
        Measurement measurement = FileSizeFormatter.toMeasurement(trashResultSize);
        mTvTrashSize.setText(SizeFormatter.format(measurement));
        mTvTrashSizeSuffix.setText(measurement.unit);
        setupImageClean();
    }

    public final void setupImageClean() {
        ArrayList<File> screenShots = ImageScanCache.INSTANCE.getScreenShots();
        ArrayList<File> bigPictures = ImageScanCache.INSTANCE.getBigPictures();
        HashMap<String, ArrayList<String>> similarPictures = ImageScanCache.INSTANCE.getSimilarPictures();
        ArrayList<File> blurPictures = ImageScanCache.INSTANCE.getBlurPictures();
        ArrayList<File> thumbnails = ImageScanCache.INSTANCE.getThumbnails();

        ImageCleanItemView itemView = null;
        // Categories are tried in a fixed order: screenshots, big, similar, blur, thumbnails. Only
        // the first non-empty one gets a card, with mode 0, 1, 2, 3 or 5.
        if (!screenShots.isEmpty()) {
            trackEvent("Sum_CleaningResult2_ScreenShot_Show");
            itemView = new ImageCleanItemView(this, 0, screenShots);
        } else if (!bigPictures.isEmpty()) {
            trackEvent("Sum_CleaningResult2_BigPicture_Show");
            itemView = new ImageCleanItemView(this, 1, bigPictures);
        } else if (!similarPictures.isEmpty()) {
            itemView = new ImageCleanItemView(this, 2, similarPictures);
        } else if (!blurPictures.isEmpty()) {
            trackEvent("Sum_CleaningResult2_BlurPicture_Show");
            itemView = new ImageCleanItemView(this, 3, blurPictures);
        } else if (!thumbnails.isEmpty()) {
            trackEvent("Sum_CleaningResult2_suoluepicture_Show");
            itemView = new ImageCleanItemView(this, 5, thumbnails);
        }

        // If every category is empty, the container is left untouched.
        if (itemView != null) {
            mVgImageClean.addView(itemView);
            itemView.setClickCallback(view -> {
                // Mode 2 (similar pictures) has no case here, so it sends no click event, just as
                // it sends no show event above.
                switch (view.getMode()) {
                    case 0:
                        trackEvent("Sum_CleaningResult2_ScreenShot_Click");
                        break;
                    case 1:
                        trackEvent("Sum_CleaningResult2_BigPicture_Click");
                        break;
                    case 3:
                        trackEvent("Sum_CleaningResult2_BlurPicture_Click");
                        break;
                    case 5:
                        trackEvent("Sum_CleaningResult2_suoluepicture_Click");
                        break;
                }
                return null;
            });
        }
    }

    public void deleteApkOrApp() {
        // When the app list is shown, bindAppList has relabeled this button "show all", so it
        // navigates instead of deleting.
        if (appTrashChecked) {
            toAppManager();
        } else {
            deleteSelectedApks();
        }
    }


    public final void deleteSelectedApks() {
        int deleteCount = 0;
        for (int i = 0; i < mLayoutAppCleanList.getChildCount(); i++) {
            View cleanItem = mLayoutAppCleanList.getChildAt(i);
            // Only the rows on screen (at most three) are scanned, and rows tagged with AppInfo
            // are skipped.
            if (cleanItem.getTag() instanceof ApkInfo) {
                ApkInfo app = (ApkInfo) cleanItem.getTag();
                if (app.isSelected()) {
                    deleteCount++;
                    trackEvent("Sum_CleaningResult2_APK_Delete");
                    TrashCleanGlobalManager.getInstance().cleanApk(app.getPath());
                }
            }
        }

        // Rebuilds only if something was removed. For example, two selected APKs give two cleanApk
        // calls and then one refresh.
        if (deleteCount > 0) {
            refreshTrashList();
        }
    }

    /**
     * Returns true only when a non-empty APK list was bound; on false the section is left as it
     * was, so the caller can fall back to apps.
     */
    public final boolean bindApkList() {
        UselessApk apk = TrashCleanGlobalManager.getInstance().getUselessApk();
        if (apk == null) {
            return false;
        }
        List<ApkInfo> apkList = apk.getApkList();
        if (apkList == null || apkList.isEmpty()) {
            return false;
        }
        mLayoutAppTrash.setVisibility(View.VISIBLE);
        mTvAppCleanTitle.setText(R.string.JunkFiles_ObsoleteApkFiles);
        mLayoutAppCleanList.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        int childCount = Math.min(apkList.size(), 3);
        // Four APKs give three rows plus a visible "more" link, and three or fewer hide it.
        mTvAppCleanMore.setVisibility(apkList.size() > 3 ? View.VISIBLE : View.GONE);
        // The header uses the total of the whole APK list, not just the rows shown.
        setAppCleanSize(apk.getTotalSize());

        for (int i = 0; i < childCount; i++) {
            ApkInfo apkInfo = apkList.get(i);
            View cleanItem = createAppItem(inflater, apkInfo.getAppName(), apkInfo.getSize(), apkInfo.getIcon());
            cleanItem.setTag(apkInfo);
            ImageView tvChoose = cleanItem.findViewById(R.id.iv_choose);
            // Restores each row's check mark from the model, which refreshData clears beforehand.
            tvChoose.setSelected(apkInfo.isSelected());
            cleanItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model flag and the icon state are toggled together, because
                    // deleteSelectedApks reads the model flag, not the icon.
                    if (tvChoose.isSelected()) {
                        apkInfo.setSelected(false);
                        tvChoose.setSelected(false);
                    } else {
                        apkInfo.setSelected(true);
                        tvChoose.setSelected(true);
                    }
                }
            });
            mLayoutAppCleanList.addView(cleanItem);
        }

        return true;
    }

    public final void bindAppList() {
        if (appTrashChecked) {
            return;
        }

        // Set before the permission and empty checks, so even a hidden outcome blocks later calls.
        appTrashChecked = true;
        List<String> deniedPermissions = GameUtil.getMissingPermissions(this);
        // Any missing permission hides the whole section.
        if (deniedPermissions.size() != 0) {
            //没权限，不展示
            mLayoutAppTrash.setVisibility(View.GONE);
            return;
        }
        List<AppInfo> appInfos = AppInstallReceiver.getRecentInstalledApps();

        if (appInfos == null || appInfos.isEmpty()) {
            mLayoutAppTrash.setVisibility(View.GONE);
            return;
        }
        mLayoutAppTrash.setVisibility(View.VISIBLE);
        mTvDelete.setText(R.string.AD_showall);
        mTvAppCleanMore.setVisibility(View.GONE);
        mLayoutAppCleanList.removeAllViews();

        // No rows are built here; onAppListLoaded fills them, and its visibility check relies on
        // the section being made visible above.
        cleanPresenter.requestAppList();
    }

    public final void refreshTrashList() {
        // APKs take priority, and the app list is only a fallback that runs at most once.
        if (bindApkList()) {
            return;
        }
        bindAppList();
    }

    public final View createAppItem(LayoutInflater inflater, String appName, long size, Drawable icon) {
        // Inflated with the list as parent for its layout params but not attached; the caller adds
        // it.
        View itemView = inflater.inflate(R.layout.item_trash_clean_result_ad_app_list, mLayoutAppCleanList, false);
        TextView tvName = itemView.findViewById(R.id.tv_name);
        tvName.setText(appName);
        setItemSize(itemView, size);

        ImageView ivIcon = itemView.findViewById(R.id.iv_icon);
        ivIcon.setImageDrawable(icon);
        return itemView;
    }

    public final void setAppCleanSize(long trashSize) {
        Measurement measurement = FileSizeFormatter.toMeasurement(trashSize);
        // The number and the unit are joined with no space between them.
        mTvAppCleanSize.setText(SizeFormatter.format(measurement) + measurement.unit);
    }

    public final void setItemSize(View item, long size) {
        TextView tvSize = item.findViewById(R.id.tv_size);
        Measurement measurement = FileSizeFormatter.toMeasurement(size);
        tvSize.setText(SizeFormatter.format(measurement) + measurement.unit);
    }


}
