/*
 * Opens clean_config.db, the one SQLite store behind the clean-config helpers. It gives them three
 * small operations: read or replace a named version, insert a row from column/value pairs, and
 * collect a query's first column as strings. The instance is created lazily, with double-checked
 * locking, on the application context taken from BaseApp, and every caller of get() shares it. The
 * schema is at version 1 and onUpgrade does nothing.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrivik.android.base.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables of the junk-clean config the server sends: known app cache paths, ad-junk paths, path
 * and app whitelists, translated labels, and the config versions (name -> version).
 */
class CleanConfigDb extends SQLiteOpenHelper {
    /**
     * Volatile, so the unlocked check in get sees a fully built instance.
     */
    private static volatile CleanConfigDb sInstance;

    private CleanConfigDb(Context context) {
        super(context, "clean_config.db", null, 1);
    }

    static CleanConfigDb get() {
        if (sInstance == null) {
            synchronized (CleanConfigDb.class) {
                if (sInstance == null) {
                    sInstance = new CleanConfigDb(BaseApp.getInstance().getContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_cache (package_name TEXT, cache_type TEXT, path TEXT)");
        db.execSQL("CREATE TABLE ads_garbage (cache_type TEXT, ads_garbage_type TEXT, path TEXT)");
        db.execSQL("CREATE TABLE white_list (path TEXT)");
        db.execSQL("CREATE TABLE app_white_list (pkg_name TEXT)");
        db.execSQL("CREATE TABLE multe_language (language TEXT, lang_key TEXT, value TEXT)");
        // name is the primary key, which lets putVersion replace a config's row instead of adding
        // a second one.
        db.execSQL("CREATE TABLE config_version (name TEXT PRIMARY KEY, version INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored version of a config, or -1 when none was stored. */
    long getVersion(String name) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT version FROM config_version WHERE name = ?", new String[]{name})) {
            // Only the first row is read; the primary key on name allows at most one match.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    void putVersion(String name, long version) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("version", version);
        // CONFLICT_REPLACE: writing version 7 for a name that holds 5 leaves a single row holding
        // 7.
        getWritableDatabase().insertWithOnConflict("config_version", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments must come as column, value pairs: ("t", "a", "1", "b", "2") puts a=1 and b=2;
        // an odd count runs i + 1 past the array end.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        getWritableDatabase().insert(table, null, values);
    }

    /** The first column of every row the query returns. */
    List<String> strings(String sql, String... args) {
        List<String> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        // Rows come in the order the query returns them; an empty result gives an empty list, not
        // null.
        return list;
    }
}
