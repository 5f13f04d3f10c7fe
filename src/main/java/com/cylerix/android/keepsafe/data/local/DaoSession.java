/*
 * Session built by DaoMaster.newSession over one database. For each of the four entity tables it
 * clones the shared DAO config, gives the clone its own identity scope of the requested type,
 * creates the DAO on that clone and registers it under its entity class. The getters hand out
 * these DAO instances. clear empties the four identity scopes, so later loads read fresh rows from
 * the database instead of cached objects.
 */
package com.cylerix.android.keepsafe.data.local;

import com.cylerix.android.keepsafe.lock.data.model.HotApp;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.RecommendedApp;
import com.cylerix.android.keepsafe.lock.data.model.Scene;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies; each one holds this session's identity scope.
     */
    private final DaoConfig hotAppDaoConfig;
    private final DaoConfig localAppDaoConfig;
    private final DaoConfig recommendedAppDaoConfig;
    private final DaoConfig sceneDaoConfig;

    private final HotAppDao hotAppDao;
    private final LocalAppDao localAppDao;
    private final RecommendedAppDao recommendedAppDao;
    private final SceneDao sceneDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the master's template and from
        // other sessions. If HotAppDao was never registered, get returns null and this line
        // throws.
        hotAppDaoConfig = daoConfigMap.get(HotAppDao.class).clone();
        hotAppDaoConfig.initIdentityScope(type);

        localAppDaoConfig = daoConfigMap.get(LocalAppDao.class).clone();
        localAppDaoConfig.initIdentityScope(type);

        recommendedAppDaoConfig = daoConfigMap.get(RecommendedAppDao.class).clone();
        recommendedAppDaoConfig.initIdentityScope(type);

        sceneDaoConfig = daoConfigMap.get(SceneDao.class).clone();
        sceneDaoConfig.initIdentityScope(type);

        hotAppDao = new HotAppDao(hotAppDaoConfig, this);
        localAppDao = new LocalAppDao(localAppDaoConfig, this);
        recommendedAppDao = new RecommendedAppDao(recommendedAppDaoConfig, this);
        sceneDao = new SceneDao(sceneDaoConfig, this);

        // Maps each entity class to its DAO, which the base session's generic entity methods look
        // up.
        registerDao(HotApp.class, hotAppDao);
        registerDao(LocalApp.class, localAppDao);
        registerDao(RecommendedApp.class, recommendedAppDao);
        registerDao(Scene.class, sceneDao);
    }

    /**
     * Only empties the cached entities; nothing in the database changes.
     */
    public void clear() {
        hotAppDaoConfig.clearIdentityScope();
        localAppDaoConfig.clearIdentityScope();
        recommendedAppDaoConfig.clearIdentityScope();
        sceneDaoConfig.clearIdentityScope();
    }

    public HotAppDao getHotAppDao() {
        return hotAppDao;
    }

    public LocalAppDao getLocalAppDao() {
        return localAppDao;
    }

    public RecommendedAppDao getRecommendedAppDao() {
        return recommendedAppDao;
    }

    public SceneDao getSceneDao() {
        return sceneDao;
    }

}
