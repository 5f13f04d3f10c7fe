/*
 * Opens notification_clean.db, which holds intercepted notifications and per-app intercept
 * choices, for NotificationDaoHelper and NotificationCleanAppDaoHelper. get() replaces the shared
 * helper whenever AppContextHolder's context is a different object, checking once without the lock
 * and again inside it.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.base.AppContextHolder;

/**
 * Notification-clean tables: intercepted notifications and the per-app intercept choice.
 */
class NotificationDb extends SQLiteOpenHelper {
    /**
     * Volatile, so the unlocked check in get reads a fully built helper.
     */
    private static volatile NotificationDb sInstance;

    private final Context context;

    private NotificationDb(Context context) {
        super(context, "notification_clean.db", null, 1);
        this.context = context;
    }

    /** One helper per application context (a new one only when the application changed). */
    static NotificationDb get() {
        Context current = AppContextHolder.getInstance().getContext();
        // Fast path without locking; a reference comparison decides whether the helper is stale.
        if (sInstance == null || sInstance.context != current) {
            synchronized (NotificationDb.class) {
                if (sInstance == null || sInstance.context != current) {
                    sInstance = new NotificationDb(current);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, the ids of deleted notifications are not reused for later ones.
        db.execSQL("CREATE TABLE notification_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, title TEXT, content TEXT, time INTEGER, is_old INTEGER)");
        db.execSQL("CREATE TABLE notification_clean_app (package_name TEXT PRIMARY KEY, app_name TEXT, is_notified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
