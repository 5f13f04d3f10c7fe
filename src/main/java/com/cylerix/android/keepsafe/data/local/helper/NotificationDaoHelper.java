/*
 * Stores intercepted notifications in notification_info of the shared notification-clean database
 * and reads them back newest first by time. Each row carries an autoincrement _id, which insert
 * copies onto the model, and the deletes by id depend on it. is_old marks notifications already
 * seen: setUpMsgIsOld sets it on every row, and per-package counts can separate old notifications
 * from new ones.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cylerix.android.keepsafe.data.model.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Intercepted notifications, newest first.
 */
public class NotificationDaoHelper {
    private final NotificationDb db = NotificationDb.get();

    /** Stores the notification and sets its new row id on it. */
    public long insert(NotificationInfo info) {
        ContentValues values = new ContentValues();
        values.put("package_name", info.getPackageName());
        values.put("title", info.getTitle());
        values.put("content", info.getContent());
        values.put("time", info.getTime());
        values.put("is_old", info.getIsOld() ? 1 : 0);
        // Android's insert returns -1 on failure, and that -1 is then set on the model as its id.
        long id = db.getWritableDatabase().insert("notification_info", null, values);
        info.setId(id);
        return id;
    }

    public long queryCount() {
        // Counts every row, old and new.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "notification_info");
    }

    public boolean hasMsg() {
        return queryCount() > 0;
    }

    public List<NotificationInfo> queryAllNote() {
        List<NotificationInfo> list = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().query("notification_info", null, null, null, null, null, "time DESC")) {
            while (c.moveToNext()) {
                // Columns are read by position, matching the CREATE TABLE order in NotificationDb:
                // _id, package_name, title, content, time, is_old.
                NotificationInfo info = new NotificationInfo(c.getString(1), c.getString(2), c.getString(3), c.getLong(4));
                info.setId(c.getLong(0));
                info.setIsOld(c.getInt(5) != 0);
                list.add(info);
            }
        }
        return list;
    }

    public long queryNoteCountByPkg(String packageName, boolean isOld) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "notification_info",
                "package_name = ? AND is_old = ?", new String[]{packageName, isOld ? "1" : "0"});
    }

    public boolean deleteOneById(long id) {
        return db.getWritableDatabase().delete("notification_info", "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteByPackage(String packageName) {
        return db.getWritableDatabase().delete("notification_info", "package_name = ?", new String[]{packageName}) > 0;
    }

    public boolean delete(List<NotificationInfo> list) {
        SQLiteDatabase w = db.getWritableDatabase();
        int count = 0;
        for (NotificationInfo info : list) {
            // One delete per item, outside any transaction; ids that are no longer in the table
            // add nothing to the count.
            count += w.delete("notification_info", "_id = ?", new String[]{String.valueOf(info.getId())});
        }
        // True when at least one row was removed.
        return count > 0;
    }

    public void setUpMsgIsOld() {
        ContentValues values = new ContentValues();
        values.put("is_old", 1);
        // With no where clause, every stored notification is marked old.
        db.getWritableDatabase().update("notification_info", values, null, null);
    }
}
