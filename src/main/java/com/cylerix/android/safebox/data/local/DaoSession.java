/*
 * greenDAO session that owns one LockFileDao. The constructor clones the LockFile configuration
 * from the shared map, so this session has its own identity scope. It then initialises that scope
 * with the given type, builds the DAO and registers it for LockFile.
 */
package com.cylerix.android.safebox.data.local;

import com.cylerix.android.safebox.data.model.LockFile;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lockFileDaoConfig;

    private final LockFileDao lockFileDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a LockFileDao entry; if get returns null, the clone call throws.
        lockFileDaoConfig = daoConfigMap.get(LockFileDao.class).clone();
        lockFileDaoConfig.initIdentityScope(type);

        lockFileDao = new LockFileDao(lockFileDaoConfig, this);

        registerDao(LockFile.class, lockFileDao);
    }
    
    public LockFileDao getLockFileDao() {
        return lockFileDao;
    }

}
