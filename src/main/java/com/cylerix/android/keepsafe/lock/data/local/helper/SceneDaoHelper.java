/*
 * Stores and reads Scene rows through the shared DaoManager session. saveScene inserts or replaces
 * a row, updateScene overwrites an existing one, and getSceneByUid looks one up by uid.
 */
package com.cylerix.android.keepsafe.lock.data.local.helper;

import com.cylerix.android.keepsafe.data.local.SceneDao;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.lock.data.model.Scene;

import java.util.List;

public class SceneDaoHelper {
    private DaoManager daoManager = DaoManager.getInstance();

    public void saveScene(Scene scene) {
        daoManager.getDaoSession().insertOrReplace(scene);
    }

    public void updateScene(Scene scene) {
        daoManager.getDaoSession().update(scene);
    }

    public Scene getSceneByUid(int uid) {
        List<Scene> scenes = daoManager.getDaoSession()
                .queryBuilder(Scene.class).where(SceneDao.Properties.Uid.eq(uid)).list();
        // If several rows share a uid, the first in query order is returned; if none match, the
        // result is null.
        if (scenes != null && scenes.size() > 0) {
            return scenes.get(0);
        }
        return null;
    }
}
