/*
 * Holds the DAO objects for one database session. The constructor clones the BatteryRecordDao
 * config from the master's map, gives the clone its own identity scope, builds the DAO on it, and
 * registers that DAO for the entity class.
 */
package app.battery.core.module.monitor.data;

import com.cylerix.android.battery.data.local.BatteryRecordDao;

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

    private final DaoConfig batteryRecordDaoConfig;

    private final BatteryRecordDao batteryRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same master.
        batteryRecordDaoConfig = daoConfigMap.get(BatteryRecordDao.class).clone();
        batteryRecordDaoConfig.initIdentityScope(type);

        batteryRecordDao = new BatteryRecordDao(batteryRecordDaoConfig, this);

        registerDao(BatteryRecord.class, batteryRecordDao);
    }

    /**
     * Empties only the in-memory record cache; rows in the database stay.
     */
    public void clear() {
        batteryRecordDaoConfig.clearIdentityScope();
    }

    public BatteryRecordDao getBatteryRecordDao() {
        return batteryRecordDao;
    }

}
