package app.battery.core.module.monitor.data.manager;

import java.util.List;

import app.battery.core.module.monitor.data.BatteryRecord;
import com.cylerix.android.battery.data.local.BatteryRecordDao;

/**
 * The charge-session records: stored by the battery receiver, listed by the health screens.
 */
public class BatteryHealthHelper {
    private BatteryRecordDao dao;

    /**
     * Opens the record store (BatteryDataManager must have been initialised).
     */
    public void start() {
        if (dao == null) {
            dao = BatteryDataManager.getInstance().getDaoSession().getBatteryRecordDao();
        }
    }

    public long insert(BatteryRecord record) {
        start();
        return dao.insert(record);
    }

    /**
     * Oldest first.
     */
    public List<BatteryRecord> queryRecords() {
        start();
        return dao.queryBuilder().orderAsc(BatteryRecordDao.Properties.Time).list();
    }
}
