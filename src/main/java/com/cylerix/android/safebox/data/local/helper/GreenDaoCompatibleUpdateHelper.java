package com.cylerix.android.safebox.data.local.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows of greenDAO tables across a schema change: each table is renamed, created again
 * from its DAO, and the columns both versions share are copied back.
 */
public class GreenDaoCompatibleUpdateHelper {

    /**
     * migrate calls onFinalSuccess after every table is done, or onFailedLog with the exception's
     * text when a step throws.
     */
    public interface GreenDaoCompatibleUpdateCallBack {
        void onFailedLog(String log);

        void onFinalSuccess();
    }

    private GreenDaoCompatibleUpdateCallBack callBack;

    public void setCallBack(GreenDaoCompatibleUpdateCallBack callBack) {
        this.callBack = callBack;
    }

    @SafeVarargs
    public final void migrate(SQLiteDatabase sqliteDb, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database db = new StandardDatabase(sqliteDb);
        try {
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                // The table name comes from the DAO's config, so it matches the table that
                // createTable builds.
                String table = new DaoConfig(db, daoClass).tablename;
                String temp = table + "_TEMP";
                boolean existed = columns(db, table).size() > 0;
                if (existed) {
                    db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
                }
                // Every DAO passed in must have a public static createTable(Database, boolean);
                // true adds IF NOT EXISTS.
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, true);
                if (existed) {
                    List<String> shared = columns(db, table);
                    // Only names found in both lists are kept: a new table (_id, NAME, SIZE) and
                    // an old one (_id, NAME, PATH) copy just _id and NAME, and new columns take
                    // their defaults.
                    shared.retainAll(columns(db, temp));
                    // Quotes each name and joins the names, giving "_id","NAME" for the example
                    // above.
                    String cols = "\"" + String.join("\",\"", shared) + "\"";
                    db.execSQL("INSERT INTO \"" + table + "\" (" + cols + ") SELECT " + cols + " FROM \"" + temp + "\"");
                    db.execSQL("DROP TABLE \"" + temp + "\"");
                }
            }
            if (callBack != null) {
                callBack.onFinalSuccess();
            }
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onFailedLog(e.toString());
            }
        }
    }

    private static List<String> columns(Database db, String table) {
        List<String> names = new ArrayList<>();
        // The cursor is closed in finally, so it is released even when reading a row throws.
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
