package com.cylerix.android.safebox.data.local.dao;

import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.LockFile;

import java.util.List;

/**
 * The vault screens' and services' view of the LOCK_FILE table (the greenDAO
 * data.local.LockFileDao is a different class): each call goes through LockFileDaoHelper.
 * Types: 1 image, 2 video, 3 audio, 5 apk, 6 archive, 4 anything else.
 */
public class LockFileDao {
    private final LockFileDaoHelper helper = new LockFileDaoHelper();

    public int count() {
        return helper.countAll();
    }

    public int countAll() {
        return helper.countAll();
    }

    public int countByType(int type) {
        return helper.countByType(type);
    }

    public int countOtherFiles() {
        return helper.countByType(4) + helper.countByType(6);
    }

    /** Rows not in the recycle bin that are neither image, video, audio nor apk. */
    public int getLockCount() {
        return helper.countVisible();
    }

    public List<LockFile> queryByType(int type) {
        return helper.queryByType(type);
    }

    public void insert(LockFile lockFile) {
        helper.saveFile(lockFile);
    }

    public void delete(LockFile lockFile) {
        helper.deleteFile(lockFile);
    }

    /**
     * The vault's delete: moves the rows to the recycle bin (stamped with the delete time, 7 days
     * left). RecycleBinService deletes them for good through delete(LockFile).
     */
    public void delete(List<LockFile> lockFiles) {
        for (LockFile lockFile : lockFiles) {
            lockFile.setDeleteTime(System.currentTimeMillis());
            lockFile.setLastDay(7);
            helper.updateFile(lockFile);
        }
    }

    public void deleteByPath(String path) {
        helper.deleteByPath(path);
    }

    /** Recomputes the days left of every recycle-bin row at the given time. */
    public void updateTime(long now) {
        helper.updateDeletedFiles(now);
    }

    /** Recycle-bin rows of a type, newest deletion first; 7 means every file type (3, 4, 5, 6). */
    public List<LockFile> queryRecycleFiles(int type) {
        return helper.queryDeletedByType(type);
    }

    /** Recycle-bin rows with the given number of days left. */
    public List<LockFile> queryRecycleFilesByDay(int lastDay) {
        return helper.queryExpiredByLastDay(lastDay);
    }

    /** Takes a row out of the recycle bin: a delete time of 0 puts it back in the vault. */
    public void restoreFile(LockFile lockFile) {
        lockFile.setDeleteTime(0L);
        helper.updateFile(lockFile);
    }

    public void updateFile(LockFile lockFile) {
        helper.updateFile(lockFile);
    }
}
