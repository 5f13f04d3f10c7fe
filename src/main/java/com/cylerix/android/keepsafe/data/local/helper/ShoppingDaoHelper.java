/*
 * Tracks the shopping booster's apps in shopping_booster.db, one row per package holding its name,
 * icon, an on flag and a last-open time. Reads return rows in rowid order, and update works as an
 * upsert that leaves open_time alone. Each call gets its helper from ShoppingDb.get(), which
 * builds a new helper when AppContextHolder's context is a different object from the one it holds.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.android.keepsafe.data.model.ShoppingModel;

import java.util.ArrayList;
import java.util.List;

import app.base.AppContextHolder;

/**
 * The shopping apps known to the shopping booster, one row per package; "on" marks the ones on the grid.
 */
public class ShoppingDaoHelper {

    public List<ShoppingModel> getAll() {
        List<ShoppingModel> list = new ArrayList<>();
        try (Cursor c = ShoppingDb.get().getReadableDatabase().rawQuery(
                "SELECT package_name, name, icon, is_on FROM shopping ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                list.add(new ShoppingModel(c.getString(0), c.getString(1), c.getBlob(2), c.getInt(3) != 0));
            }
        }
        return list;
    }

    public ShoppingModel queryForPackageName(String packageName) {
        try (Cursor c = ShoppingDb.get().getReadableDatabase().rawQuery(
                "SELECT package_name, name, icon, is_on FROM shopping WHERE package_name = ?", new String[]{packageName})) {
            // Returns null for a package with no row.
            return c.moveToFirst() ? new ShoppingModel(c.getString(0), c.getString(1), c.getBlob(2), c.getInt(3) != 0) : null;
        }
    }

    /** Saves the model (name, icon, on), adding the row when the package is new. */
    public void update(ShoppingModel model) {
        ContentValues values = new ContentValues();
        values.put("name", model.getName());
        values.put("icon", model.getIcon());
        values.put("is_on", model.isOn() ? 1 : 0);
        SQLiteDatabase db = ShoppingDb.get().getWritableDatabase();
        // Updating first keeps the row's open_time and rowid; 0 changed rows means the package is
        // new.
        if (db.update("shopping", values, "package_name = ?", new String[]{model.getPackageName()}) == 0) {
            values.put("package_name", model.getPackageName());
            // The new row starts with no open_time.
            db.insert("shopping", null, values);
        }
    }

    /** Records when the app was last launched from the booster. */
    public void updateOpenTime(String packageName, long openTime) {
        ContentValues values = new ContentValues();
        values.put("open_time", openTime);
        // Changes no row for an unknown package.
        ShoppingDb.get().getWritableDatabase().update("shopping", values, "package_name = ?", new String[]{packageName});
    }

    static class ShoppingDb extends SQLiteOpenHelper {
        private static volatile ShoppingDb sInstance;
        private final Context context;

        private ShoppingDb(Context context) {
            super(context, "shopping_booster.db", null, 1);
            this.context = context;
        }

        static synchronized ShoppingDb get() {
            Context current = AppContextHolder.getInstance().getContext();
            // Reference comparison, so a new helper is built only for a different context object;
            // it opens the same file.
            if (sInstance == null || sInstance.context != current) {
                sInstance = new ShoppingDb(current);
            }
            return sInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE shopping (package_name TEXT PRIMARY KEY, name TEXT, icon BLOB, is_on INTEGER, open_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
