/*
 * Keeps the per-app intercept flag in the notification_clean_app table of the shared
 * notification-clean database, one row per package. The flag is stored as 1, 0 or NULL. loadAll
 * reads it back as Boolean true, false or null, while isNotified gives false for a missing row.
 * The NotificationDb instance is captured once, when the helper is built.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylerix.android.keepsafe.data.model.NotificationCleanApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The per-app notification-clean choice (isNotified true: the app's notifications are
 * intercepted). The context argument is not needed; callers may pass null.
 */
public class NotificationCleanAppDaoHelper {
    private final NotificationDb db = NotificationDb.get();

    public NotificationCleanAppDaoHelper(Context context) {
    }

    public List<NotificationCleanApp> loadAll() {
        List<NotificationCleanApp> list = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT package_name, app_name, is_notified FROM notification_clean_app", null)) {
            while (c.moveToNext()) {
                // isNull is checked first, so an unset flag stays null instead of being read as a
                // number.
                list.add(new NotificationCleanApp(c.getString(0), c.getString(1), c.isNull(2) ? null : c.getInt(2) != 0));
            }
        }
        return list;
    }

    public void insert(NotificationCleanApp app) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("app_name", app.getAppName());
        // A null flag is left out, so the row stores NULL; because of REPLACE, an existing row's
        // flag is cleared as well.
        if (app.getIsNotified() != null) values.put("is_notified", app.getIsNotified() ? 1 : 0);
        db.getWritableDatabase().insertWithOnConflict("notification_clean_app", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores the app's choice, adding the row when the app has none yet. */
    public void updateOff(String packageName, boolean isNotified) {
        ContentValues values = new ContentValues();
        values.put("is_notified", isNotified ? 1 : 0);
        // update returns the number of rows it changed; 0 means the package has no row yet.
        if (db.getWritableDatabase().update("notification_clean_app", values, "package_name = ?", new String[]{packageName}) == 0) {
            values.put("package_name", packageName);
            // The added row holds only the package and flag, with no app_name.
            db.getWritableDatabase().insert("notification_clean_app", null, values);
        }
    }

    /** True when the app's notifications are to be intercepted. */
    public boolean isNotified(String packageName) {
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT is_notified FROM notification_clean_app WHERE package_name = ?", new String[]{packageName})) {
            // Gives false for a missing row or for a stored 0.
            return c.moveToFirst() && c.getInt(0) != 0;
        }
    }
}
