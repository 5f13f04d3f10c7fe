/*
 * Builds the whitelist screen's data from stored TrashWhiteListInfo records and handles selection
 * and removal. loadCacheTrash runs getTrashGroups on an io thread and passes the groups to the
 * view on the main thread. Each record type becomes one TrashGroup titled with a string resource,
 * in this order: 1, 33, 4, 6, 9, 10, 8. Empty types add no group. The group and child handlers
 * keep each group's selection status, with 0 for none, 1 for some and 2 for all, in step with its
 * children.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.skyunion.language.LocalManageUtil;
import com.cylerix.android.keepsafe.data.local.helper.MulteLanguageDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.TrashWhiteListInfoDaoHelper;
import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.data.model.MulteLanguageConfig;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.data.model.TrashWhiteListInfo;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BasePresenter;
import com.blankj.utilcode.util.ConvertUtils;
import com.pelrivik.android.base.utils.L;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrashWhiteListPresenter extends BasePresenter<TrashWhiteListContract.View> implements TrashWhiteListContract.Presenter {

    public TrashWhiteListPresenter(Context context, TrashWhiteListContract.View view) {
        super(context, view);
    }

    /**
     * Counts selected children. For example 2 of 3 selected returns 1; an empty list returns 0
     * because the first check matches before the size comparison.
     */
    private int getSelectStatus(List<TrashChild> list) {
        List<TrashChild> selectlt = new ArrayList<TrashChild>();
        for (TrashChild child : list) {
            if (child.isSelect) {
                selectlt.add(child);
            }
        }
        if (selectlt.size() == 0) {
            return 0;
        } else if (selectlt.size() == list.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Emits only onNext and never completes; the single list is all the subscriber in
     * loadCacheTrash needs.
     */
    public void emitGroups(ObservableEmitter emitter) {
        emitter.onNext(getTrashGroups());
    }

    /**
     * 获取白名单列表
     */
    public List<TrashGroup> getTrashGroups() {
        List<TrashGroup> list = new ArrayList<>();
        // Loads translations for the current language into a key-to-value map used to name cache
        // entries below.
        String lang = LocalManageUtil.getSelectedLanguageModel().getUploadLocal();
        MulteLanguageDaoHelper multeLanguageDaoHelper = new MulteLanguageDaoHelper();
        List<MulteLanguageConfig> mulList = multeLanguageDaoHelper.queryByLanguage(lang);
        Map<String, String> mutledMap = new HashMap<>();
        for (MulteLanguageConfig config : mulList) {
            mutledMap.put(config.getKey(), config.getValue());
        }
        Context context = BaseApp.getInstance().getContext();
        PackageManager packageManager = context.getPackageManager();
        List<TrashWhiteListInfo> cacheInfos = TrashWhiteListInfoDaoHelper.getInstance().query(1);
        if (cacheInfos != null && cacheInfos.size() > 0) {
            List<TrashChild> childs = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setName(context.getString(R.string.whitelist_Cache));
            group.setExpand(false);
            // Groups start collapsed and checked, and every child starts selected.
            group.setChecked(true);
            for (TrashWhiteListInfo whiteListInfo : cacheInfos) {
                TrashChild child = new TrashChild();
                // The child's size field holds the record id, as in every group built here.
                child.setSize(whiteListInfo.getId());
                child.setTrashType(1);
                //缓存路径
                child.setPath(whiteListInfo.getPath());
                //包名
                child.setPackageName(whiteListInfo.getPackageName());
                child.setSelect(true);
                // An app that is no longer installed throws NameNotFoundException and its child is
                // skipped, so the group can still be added with fewer or no children.
                try {
                    //应用图标
                    child.setIcon(ConvertUtils.drawable2Bytes(packageManager.getApplicationInfo(whiteListInfo.getPackageName(), 0).loadIcon(context.getPackageManager()), Bitmap.CompressFormat.PNG, 100));
                    // Naming falls back in steps: translated cache type, then the raw cache type,
                    // then the generic cache title when empty or "Unknown_Cache".
                    String mulValue = mutledMap.get(whiteListInfo.getCacheType());
                    if (TextUtils.isEmpty(mulValue)) {
                        mulValue = whiteListInfo.getCacheType();
                    }
                    //名称
                    if (TextUtils.isEmpty(mulValue) || "Unknown_Cache".equals(mulValue)) {
                        mulValue = context.getString(R.string.whitelist_Cache);
                    }
                    child.setName(mulValue);
                    childs.add(child);
                } catch (PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }
            }
            group.setChildList(childs);
            group.setType(1);
            list.add(group);
        }
        // The type 33 group goes between the cache and APK groups, which fixes its position in the
        // list.
        addCacheTypeGroup(list, context.getString(R.string.JunkFiles_ADJunk));
        List<TrashWhiteListInfo> apkInfos = TrashWhiteListInfoDaoHelper.getInstance().query(4);
        if (apkInfos != null && apkInfos.size() > 0) {
            List<TrashChild> childs = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setName(context.getString(R.string.Largefile_apk));
            group.setExpand(false);
            group.setChecked(true);
            for (TrashWhiteListInfo whiteListInfo : apkInfos) {
                TrashChild child = new TrashChild();
                File file = new File(whiteListInfo.getPath());
                child.setSize(whiteListInfo.getId());
                child.setPath(whiteListInfo.getPath());
                child.setPackageName(whiteListInfo.getPackageName());
                child.setSelect(true);
                child.setTrashType(whiteListInfo.getTrashType());
                // APK name falls back from the app name read from the file, to the stored name, to
                // the file name.
                ApkInfo apkInfo = CleanUtils.getApkInfoFromFile(packageManager, file);
                if (apkInfo != null && !TextUtils.isEmpty(apkInfo.getAppName())) {
                    child.setName(apkInfo.getAppName());
                } else if (!TextUtils.isEmpty(whiteListInfo.getName())) {
                    child.setName(whiteListInfo.getName());
                } else {
                    child.setName(file.getName());
                }
                child.setApkInfo(apkInfo);
                childs.add(child);
            }
            group.setChildList(childs);
            group.setType(4);
            list.add(group);
        }
        // These four calls fix the display order of the remaining groups.
        addGroup(list, context.getString(R.string.WhiteList_Largefile_others), 6);
        addGroup(list, context.getString(R.string.WhiteList_Largefile_video), 9);
        addGroup(list, context.getString(R.string.WhiteList_Largefile_vioce), 10);
        addGroup(list, context.getString(R.string.WhiteList_Largefile_Picture), 8);
        return list;
    }


    public void loadCacheTrash() {

        // Errors are only printed, so the view receives nothing when loading fails.
        Observable.<List>create(this::emitGroups).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onCacheScanned, Throwable::printStackTrace);
    }

    public void onCacheScanned(List list) {
        L.debug("scanCacheCompleted");
        viewRef.get().showTrashGroups(list);
    }

    static void onCacheScanError(Throwable e) {
        L.debug("scanCacheTrash err : " + e.getMessage());
    }

    /**
     * Builds a plain group for one record type with names taken directly from the records, without
     * lookups.
     */
    private void addGroup(List<TrashGroup> list, String groupName, int type) {
        List<TrashWhiteListInfo> pics = TrashWhiteListInfoDaoHelper.getInstance().query(type);
        if (pics != null && pics.size() > 0) {
            List<TrashChild> childs = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setName(groupName);
            group.setExpand(false);
            group.setChecked(true);
            for (TrashWhiteListInfo whiteListInfo : pics) {
                TrashChild child = new TrashChild();
                child.setSize(whiteListInfo.getId());
                //文件路径
                child.setPath(whiteListInfo.getPath());
                //文件包名
                child.setPackageName(whiteListInfo.getPackageName());
                child.setSelect(true);
                child.setTrashType(whiteListInfo.getTrashType());
                child.setName(whiteListInfo.getName());
                childs.add(child);
            }
            group.setChildList(childs);
            group.setType(type);
            list.add(group);
        }
    }

    /**
     * Keeps only the first record for each cache type; for example records of types A, A, B give
     * two children.
     */
    private void addCacheTypeGroup(List<TrashGroup> list, String groupName) {
        Map<String, String> cacheMap = new HashMap<>();
        List<TrashWhiteListInfo> caches = TrashWhiteListInfoDaoHelper.getInstance().query(33);
        if (caches != null && caches.size() > 0) {
            List<TrashChild> childs = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setName(groupName);
            group.setExpand(false);
            group.setChecked(true);
            for (TrashWhiteListInfo whiteListInfo : caches) {
                if (cacheMap.containsKey(whiteListInfo.getCacheType())) {
                    continue;
                }
                cacheMap.put(whiteListInfo.getCacheType(), whiteListInfo.getCacheType());
                TrashChild child = new TrashChild();
                child.setSize(whiteListInfo.getId());
                //应用缓存路径
                child.setPath(whiteListInfo.getPath());
                //应用缓存的包名
                child.setPackageName(whiteListInfo.getPackageName());
                child.setSelect(true);
                child.setCacheType(whiteListInfo.getCacheType());
                child.setTrashType(whiteListInfo.getTrashType());
                child.setName(whiteListInfo.getName());
                childs.add(child);
            }
            group.setChildList(childs);
            group.setType(33);
            list.add(group);
        }
    }

    public void removeWhiteListItem(String packageName, String path, String cacheType, int type) {
        // Type 33 removes every record sharing the cache type, matching the de-duplication in
        // addCacheTypeGroup; other types remove by package name and path.
        if (type == 33) {
            TrashWhiteListInfoDaoHelper.getInstance().removeAllByCacheType(cacheType, type);
        } else {
            TrashWhiteListInfoDaoHelper.getInstance().remove(packageName, path);
        }
    }

    public void onChildChanged(int groupPostion, int childPostion, boolean isChildSelected, TrashGroup group, TrashChild child) {
        // Recomputes the group's status from all its children after any single child changes.
        group.setStatus(getSelectStatus(group.childList));
    }

    public void onGroupCheckChanged(int postion, boolean isSelected, TrashGroup group) {
        // The passed isSelected is replaced when the status is 0, 1 or 2: none or some selects
        // all, and all clears all. Any other status keeps the passed value.
        switch (group.getStatus()) {
            case 0:
            case 1:
                group.setStatus(2);
                isSelected = true;
                break;
            case 2:
                group.setStatus(0);
                isSelected = false;
                break;
            default:
                break;
        }
        setAllSelect(isSelected, group.childList);
    }

    /**
     * Sets the same selection on every child.
     */
    private void setAllSelect(boolean select, List<TrashChild> list) {
        for (TrashChild child : list) {
            child.setSelect(select);
        }
    }

}
