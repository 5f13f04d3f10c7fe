/*
 * Keeps the game booster's list in game_booster.db, a table keyed by package name whose rows hold
 * a display name, a time, an icon blob and a last-open time. Every method gets its database helper
 * from GameDb.get(), which builds a new helper whenever the context held by AppContextHolder is a
 * different object from the one it was built with. Inserting a package that is already present
 * replaces its row, and deletion goes by package name.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.android.keepsafe.data.model.GameModel;

import java.util.ArrayList;
import java.util.List;

import app.base.AppContextHolder;

/**
 * The games the user added to the game booster, one row per package, oldest first.
 */
public class GameDaoHelper {

    public List<GameModel> getAll() {
        List<GameModel> list = new ArrayList<>();
        // Sorted by the time column, smallest first; open_time is stored but not read back here.
        try (Cursor c = GameDb.get().getReadableDatabase().rawQuery(
                "SELECT package_name, name, time, icon FROM game ORDER BY time", null)) {
            while (c.moveToNext()) {
                list.add(new GameModel(c.getString(0), c.getString(1), c.getLong(2), c.getBlob(3)));
            }
        }
        return list;
    }

    public GameModel queryForPackageName(String packageName) {
        try (Cursor c = GameDb.get().getReadableDatabase().rawQuery(
                "SELECT package_name, name, time, icon FROM game WHERE package_name = ?", new String[]{packageName})) {
            // Returns null when the package has no row.
            return c.moveToFirst() ? new GameModel(c.getString(0), c.getString(1), c.getLong(2), c.getBlob(3)) : null;
        }
    }

    public boolean hasGame(String packageName) {
        // A null package short-circuits to false before any query runs.
        return packageName != null && queryForPackageName(packageName) != null;
    }

    public void insertGameModel(GameModel model) {
        ContentValues values = new ContentValues();
        values.put("package_name", model.getPackageName());
        values.put("name", model.getName());
        values.put("time", model.getTime());
        values.put("icon", model.getIcon());
        // REPLACE rewrites the whole row, so a game inserted again loses any open_time stored
        // earlier.
        GameDb.get().getWritableDatabase().insertWithOnConflict("game", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Records when the game was last launched from the booster. */
    public void updateOpenTime(String packageName, long openTime) {
        ContentValues values = new ContentValues();
        values.put("open_time", openTime);
        // Changes nothing when the package has no row; it does not add one.
        GameDb.get().getWritableDatabase().update("game", values, "package_name = ?", new String[]{packageName});
    }

    public void delete(GameModel model) {
        // Only the model's package name is used to find the row.
        deleteLocalApp(model.getPackageName());
    }

    public void deleteLocalApp(String packageName) {
        GameDb.get().getWritableDatabase().delete("game", "package_name = ?", new String[]{packageName});
    }

    static class GameDb extends SQLiteOpenHelper {
        private static volatile GameDb sInstance;
        private final Context context;

        private GameDb(Context context) {
            super(context, "game_booster.db", null, 1);
            this.context = context;
        }

        static synchronized GameDb get() {
            Context current = AppContextHolder.getInstance().getContext();
            // Compared by reference, so a new helper is made only when the held context is a
            // different object; it opens the same file name.
            if (sInstance == null || sInstance.context != current) {
                sInstance = new GameDb(current);
            }
            return sInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE game (package_name TEXT PRIMARY KEY, name TEXT, time INTEGER, icon BLOB, open_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
