/*
 * Drives the lock setup guide. loadApps syncs installed apps into the database, creates the DAO
 * helper, pre-selects recommended apps and hands the list to the view. applyRecommended and
 * lockSelectedApps set each app's lock flag and write the list through saveApps. The helper exists
 * only after loadApps has run. Before that, applyRecommended and saveApps do nothing, and
 * lockSelectedApps changes flags in memory without saving them.
 */
package com.cylerix.android.keepsafe.lock.ui.guide;

import android.content.Context;

import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.service.LoadLocalAppService;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BasePresenter;

import java.util.List;

public class LockGuidePersenter extends BasePresenter<LockGuideView> {
    /**
     * 已安装应用数据库管理器
     */
    private LocalAppDaoHelper localAppDao;

    public LockGuidePersenter(Context context, LockGuideView view) {
        super(context, view);
    }

    /**
     * 添加推荐加锁应用
     */
    public void applyRecommended(List<LocalApp> apps) {
        if (localAppDao == null) {
            return;
        }
        //默认锁推荐应用
        for (LocalApp app : apps) {
            // Recommended apps become locked and all other apps unlocked.
            app.setIsLocked(app.getIsRecommended());
        }
        saveApps(apps);
    }

    /**
     * 保存已安装应用
     */
    public void saveApps(List<LocalApp> apps) {
        if (localAppDao == null) {
            return;
        }
        localAppDao.updateApps(apps);
    }

    /**
     * 加载已安装应用
     */
    public void loadApps() {
        // The installed apps reach the lock database through LoadLocalAppService's sync.
        LoadLocalAppService loader = new LoadLocalAppService();
        loader.onCreate();
        loader.syncLocalApps();
        localAppDao = new LocalAppDaoHelper(BaseApp.getInstance().getContext());
        List<LocalApp> apps = localAppDao.getAppsSortedByRecommend();
        for (LocalApp app : apps) {
            // Selection starts from the recommended flag, so recommended apps appear already
            // ticked.
            app.setSelected(app.getIsRecommended());
        }
        //显示已安装应用
        if (apps != null && apps.size() > 0) {
            viewRef.get().showApps(apps);
        }
    }

    /**
     * Locks the apps the user ticked and stores them.
     */
    public void lockSelectedApps(List<LocalApp> apps) {
        for (LocalApp app : apps) {
            app.setIsLocked(true);
        }
        saveApps(apps);
    }
}
