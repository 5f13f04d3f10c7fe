/*
 * Stores the apps picked for information protection in information_protection.db, one row per
 * package with its app name. A helper captures a Db instance when it is constructed. Db.get()
 * swaps in a new SQLiteOpenHelper whenever AppContextHolder's context differs by reference from
 * the one the current instance holds, so a helper built earlier keeps using the older instance.
 * Inserts replace by package name, and remove deletes that package's row.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.android.keepsafe.data.model.InformationProtectionApp;

import java.util.ArrayList;
import java.util.List;

import app.base.AppContextHolder;

/**
 * The apps chosen for information protection (their message notifications are hidden). The
 * context argument is not needed; callers may pass null.
 */
public class InformationProtectionAppDaoHelper {
    private final Db db = Db.get();

    public InformationProtectionAppDaoHelper(Context context) {
    }

    public List<InformationProtectionApp> loadAll() {
        List<InformationProtectionApp> list = new ArrayList<>();
        // There is no ORDER BY, so the list comes in whatever order SQLite returns it.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT package_name, app_name FROM information_protection_app", null)) {
            while (c.moveToNext()) {
                list.add(new InformationProtectionApp(c.getString(0), c.getString(1)));
            }
        }
        return list;
    }

    public void insert(InformationProtectionApp app) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("app_name", app.getAppName());
        // package_name is the primary key, so inserting a known package replaces its app name
        // rather than adding a row.
        db.getWritableDatabase().insertWithOnConflict("information_protection_app", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String packageName) {
        // Deleting a package that has no row does nothing.
        db.getWritableDatabase().delete("information_protection_app", "package_name = ?", new String[]{packageName});
    }

    private static class Db extends SQLiteOpenHelper {
        private static volatile Db sInstance;
        private final Context context;

        private Db(Context context) {
            super(context, "information_protection.db", null, 1);
            this.context = context;
        }

        /** One helper per application context (a new one only when the application changed). */
        static synchronized Db get() {
            Context current = AppContextHolder.getInstance().getContext();
            // Reference comparison; when it fails, the new helper opens the same database file
            // under the newer context.
            if (sInstance == null || sInstance.context != current) {
                sInstance = new Db(current);
            }
            return sInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE information_protection_app (package_name TEXT PRIMARY KEY, app_name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
