/*
 * Wraps the greenDAO HotApp table. Each call fetches the DAO again from the shared DaoManager
 * session. replaceHotApps swaps the whole table for a new list of package names, and
 * getHotAppByPackage and getAllHotApps read rows back. markHotAppsNotified copies a notified mark
 * from entities the caller holds onto the stored rows, through updateHotApp.
 */
package com.cylerix.android.keepsafe.lock.data.local.helper;

import com.cylerix.android.keepsafe.data.local.HotAppDao;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.lock.data.model.HotApp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 热点应用表Dao操作封装类
 */
public class HotAppDaoHelper {
    private DaoManager daoManager = DaoManager.getInstance();

    private HotAppDao getHotAppDao() {
        return daoManager.getDaoSession().getHotAppDao();
    }

    public void replaceHotApps(List<String> list) {
        // Every new row starts with notified false, so a replace also clears earlier notification
        // marks.
        final List<HotApp> hotApps = new ArrayList<>();
        for (String packageName : list) {
            HotApp hotApp = new HotApp();
            hotApp.setPkgName(packageName);
            hotApp.setNotified(false);
            hotApps.add(hotApp);
        }
        daoManager.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // The delete and the insert run in one transaction. Readers never see a
                // half-replaced table, and if either step throws, both roll back.
                getHotAppDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
                getHotAppDao().insertOrReplaceInTx(hotApps);
            }
        });
    }

    public void markHotAppsNotified(List<HotApp> boostEntities) {
        if (boostEntities == null || boostEntities.isEmpty()) {
            return;
        }
        for (HotApp boostEntity : boostEntities) {
            // Only entities whose own flag is already true are written. The stored row is read
            // again by package name so that the persisted entity is the one updated. Packages that
            // have no row are skipped, as are null entries.
            if (boostEntity != null && boostEntity.isNotified()) {
                HotApp entity = getHotAppByPackage(boostEntity.getPkgName());
                if (entity != null) {
                    entity.setNotified(true);
                    updateHotApp(entity);
                }
            }
        }
    }

    public HotApp getHotAppByPackage(String packageName) {
        WhereCondition whereCondition = HotAppDao.Properties.PkgName.eq(packageName);
        List<HotApp> list = getHotAppDao().queryBuilder().where(
                whereCondition
        ).build().list();
        // When several rows share the package name, the first row of this unordered query is
        // returned. An empty result gives null.
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public List<HotApp> getAllHotApps() {
        return getHotAppDao().queryBuilder().build().list();
    }

    public void updateHotApp(HotApp app) {
        getHotAppDao().update(app);
    }
}
