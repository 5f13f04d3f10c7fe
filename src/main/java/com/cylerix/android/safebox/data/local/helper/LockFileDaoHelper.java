/*
 * Reads and writes LockFile rows for the safe box and its recycle bin through the DaoManager
 * session, fetched afresh on each call. A row with DeleteTime 0 is treated as live, and a non-zero
 * DeleteTime marks it as binned, with LastDay holding the days it has left. updateDeletedFiles
 * loads the binned rows asynchronously and passes them to updateLastDays, which recomputes LastDay
 * and writes back only the rows that changed.
 */
package com.cylerix.android.safebox.data.local.helper;

import com.cylerix.android.safebox.data.local.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.TimeUtil;
import com.pelrivik.android.base.utils.L;

import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

import rx.schedulers.Schedulers;

public class LockFileDaoHelper {

    /**
     * Days a deleted file stays in the bin; updateLastDays subtracts the elapsed days from this
     * and floors the result at 0.
     */
    private int retentionDays = 7;//回收站保留天数


    private LockFileDao getLockFileDao(){
        return daoManager.getDaoSession().getLockFileDao();
    }

    private DaoManager daoManager;

    public LockFileDaoHelper() {
        daoManager = DaoManager.getInstance();
    }

    /**
     * Removes every row whose new or old path equals the given path in one delete statement;
     * entities already loaded in the session are not detached.
     */
    public void deleteByPath(String path){
        WhereCondition whereCondition = LockFileDao.Properties.NewPath.eq(path);
        WhereCondition whereCondition2 = LockFileDao.Properties.OldPath.eq(path);
        getLockFileDao().queryBuilder().whereOr(whereCondition,whereCondition2)
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public void saveFile(LockFile lockFile) {
        getLockFileDao().insertOrReplaceInTx(lockFile);
    }

    /**
     * 查询对应type下未删除的数据
     *
     * @param type
     * @return
     */
    public List<LockFile> queryByType(int type) {
        WhereCondition typeCon = LockFileDao.Properties.Type.eq(type);
        WhereCondition deleteCon = LockFileDao.Properties.DeleteTime.eq(0);
        Property orderProperty = LockFileDao.Properties.Time;
        return getLockFileDao().queryBuilder().where(typeCon, deleteCon)
                .orderDesc(orderProperty).build().list();


    }

    /**
     * Counts the same rows queryVisible returns: live rows whose type is none of 1, 2, 3 or 5.
     */
    public int countVisible() {
        WhereCondition _restore = LockFileDao.Properties.Type.notEq(1);
        WhereCondition _delete = LockFileDao.Properties.Type.notEq(2);
        WhereCondition _lock = LockFileDao.Properties.Type.notEq(3);
        WhereCondition _other = LockFileDao.Properties.Type.notEq(5);
        WhereCondition deleteCon = LockFileDao.Properties.DeleteTime.eq(0);
        return (int) getLockFileDao().queryBuilder().where(_restore, _delete, _lock, _other, deleteCon)
                .count();
    }

    /**
     * 查询已删除且剩余天数为lastDay的文件
     *
     * @param lastDay
     */
    public List<LockFile> queryExpiredByLastDay(int lastDay) {
        // Matches only binned rows, so a live row whose LastDay happens to equal lastDay is not
        // returned.
        WhereCondition _delete = LockFileDao.Properties.DeleteTime.notEq(0);
        WhereCondition _lastDay = LockFileDao.Properties.LastDay.eq(lastDay);
        return getLockFileDao().queryBuilder().where(_delete,_lastDay).list();
    }

    public int countByType(int type) {
        WhereCondition typeCon = LockFileDao.Properties.Type.eq(type);
        WhereCondition deleteCon = LockFileDao.Properties.DeleteTime.eq(0);
        return (int) getLockFileDao().queryBuilder().where(typeCon, deleteCon).count();
    }

    /**
     * Counts binned rows of one type that still have days left; rows whose LastDay has reached 0
     * are left out.
     */
    public int countDeletedByType(int type) {
        WhereCondition _delete = LockFileDao.Properties.DeleteTime.notEq(0);
        WhereCondition _lastDay = LockFileDao.Properties.LastDay.notEq(0);
        WhereCondition typeCon = LockFileDao.Properties.Type.eq(type);
        return (int) getLockFileDao().queryBuilder().where(_delete,_lastDay, typeCon).orderDesc(LockFileDao.Properties.DeleteTime).count();
    }


    public int countAll() {
        return (int) getLockFileDao().count();
    }

    public List<LockFile> queryFilesByType(int type) {
        List<LockFile> list ;
        // Type 4 is handled as a request for all visible rows, not only rows stored with type 4;
        // any other value filters on that exact type.
        if(4 != type){
            list = queryByType(type);
        }else{
            list = queryVisible();
        }

        return list;
    }

    /**
     * Broader than countVisible: only types 1 and 2 are excluded, so live rows of types 3 and 5
     * are counted too.
     */
    public int countRecyclable() {
        WhereCondition _restore = LockFileDao.Properties.Type.notEq(1);
        WhereCondition _delete = LockFileDao.Properties.Type.notEq(2);
        WhereCondition deleteCon = LockFileDao.Properties.DeleteTime.eq(0);
        return (int) getLockFileDao().queryBuilder().where(_restore, _delete, deleteCon)
                .count();
    }


    /**
     * 对文件进行了相关操作时 更新修改时间
     * @param data
     */
    public void markModified(List<LockFile> data) {
        // Each row gets its own timestamp read in the loop, and then all of them are written in a
        // single update transaction.
        for (LockFile f : data) {
            f.setTime(System.currentTimeMillis());
        }
        getLockFileDao().updateInTx(data);
    }

    /**
     * Ordered newest first by Time, which markModified refreshes, so files that were just touched
     * come first.
     */
    public List<LockFile> queryVisible(){
        WhereCondition _restore = LockFileDao.Properties.Type.notEq(1);
        WhereCondition _delete = LockFileDao.Properties.Type.notEq(2);
        WhereCondition _lock = LockFileDao.Properties.Type.notEq(3);
        WhereCondition _other = LockFileDao.Properties.Type.notEq(5);
        WhereCondition deleteCon = LockFileDao.Properties.DeleteTime.eq(0);
        Property orderProperty = LockFileDao.Properties.Time;
        return getLockFileDao().queryBuilder().where(_restore, _delete, _lock, _other, deleteCon)
                .orderDesc(orderProperty)
                .build()
                .list();
    }

    public List<LockFile> queryDeletedByType(int type){
        List<LockFile> list ;
        WhereCondition _delete = LockFileDao.Properties.DeleteTime.notEq(0);
        WhereCondition _lastDay = LockFileDao.Properties.LastDay.notEq(0);
        // Type 7 selects binned rows of types 3, 4, 5 and 6 together; any other value filters on
        // that exact type. Both branches skip rows whose LastDay is 0 and list the most recently
        // deleted first.
        if(7 != type){
            list = getLockFileDao().queryBuilder().where(_delete,_lastDay,LockFileDao.Properties.Type.eq(type))
                    .orderDesc(LockFileDao.Properties.DeleteTime)
                    .list();
        }else{
            list = getLockFileDao().queryBuilder().where(_delete,_lastDay)
                    .whereOr(LockFileDao.Properties.Type.eq(5),LockFileDao.Properties.Type.eq(4),LockFileDao.Properties.Type.eq(3),LockFileDao.Properties.Type.eq(6))
                    .orderDesc(LockFileDao.Properties.DeleteTime)
                    .list();
            L.log("Restore queryDeleteFileByType "+list.size());
        }

        return list;
    }

    public void updateDeletedFiles(final long now) {

        // Returns quietly when no session is available instead of building the query.
        if (daoManager == null || daoManager.getDaoSession() == null) {
            return;
        }

        // The query runs asynchronously and updateLastDays runs on the io scheduler, so this
        // method returns before any LastDay is written; errors are only logged.
        getLockFileDao().queryBuilder()
                .where(LockFileDao.Properties.DeleteTime.notEq(0)).rx().list()
                .observeOn(Schedulers.io())
                .subscribe(lockFiles -> updateLastDays(now, lockFiles),
                        e -> L.log("RecycleBinData init error >>> " + e.toString()));

    }

    public void updateFile(LockFile data) {
        if (daoManager == null ) {
            return;
        }
        daoManager.getDaoSession().update(data);
    }

    public void updateLastDays(long now , List<LockFile> lockFiles){
        for (LockFile data : lockFiles){
            // Example: if daysFromMillis gives 3, then lastDay is 7 - 3 = 4. Past the retention
            // period the value is held at 0.
            long delLong = now - data.getDeleteTime();
            int day = TimeUtil.daysFromMillis(delLong);
            int lastDay = Math.max(0, retentionDays - day);//剩余天数
            // Rows whose remaining days are unchanged are skipped, so a repeated call on the same
            // day writes nothing.
            if (lastDay != data.getLastDay()) {
                data.setLastDay(lastDay);
                L.log("RecycleBinData lastDay >>> "+lastDay);
                updateFile(data);
            }
        }
    }

    public void deleteFile(LockFile data) {
        getLockFileDao().delete(data);
    }

}
