/*
 * Persists the user's junk-clean whitelist in trash_white_list.db and hands it to scans as maps
 * keyed by path. A single lazily created instance, built with double-checked locking on BaseApp's
 * context, is shared by all callers. Rows are added through insert, which first drops any row with
 * the same path and type. They are read by trash type into lists or path maps, and removed by
 * package and path, by cache type and trash type, or by id.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.android.keepsafe.data.model.TrashWhiteListInfo;
import com.pelrivik.android.base.BaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 垃圾清理白名单表. trash_type: 1 app cache, 33 ad junk, 4 APK, 6/8/9/10 large files (other,
 * picture, video, audio). The maps are keyed by path, so a scan can skip whitelisted paths.
 */
public class TrashWhiteListInfoDaoHelper extends SQLiteOpenHelper {
    private static final String TABLE = "trash_white_list";
    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile TrashWhiteListInfoDaoHelper sInstance;

    private TrashWhiteListInfoDaoHelper(Context context) {
        super(context, "trash_white_list.db", null, 1);
    }

    public static TrashWhiteListInfoDaoHelper getInstance() {
        if (sInstance == null) {
            synchronized (TrashWhiteListInfoDaoHelper.class) {
                if (sInstance == null) {
                    sInstance = new TrashWhiteListInfoDaoHelper(BaseApp.getInstance().getContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no unique constraint; insert's delete-then-insert is what keeps each path
        // and type pair to a single row.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package_name TEXT,"
                + " path TEXT, cache_type TEXT, trash_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds an item to the whitelist; an item with the same path and type is not added twice. */
    public void insert(TrashWhiteListInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        // Delete then insert, not a replace: the re-added item gets a new, higher _id and moves to
        // the end of the query order. The two steps do not run in a transaction.
        db.delete(TABLE, "path = ? AND trash_type = ?", new String[]{info.getPath(), String.valueOf(info.getTrashType())});
        ContentValues values = new ContentValues();
        values.put("name", info.getName());
        values.put("package_name", info.getPackageName());
        values.put("path", info.getPath());
        values.put("cache_type", info.getCacheType());
        values.put("trash_type", info.getTrashType());
        // The new _id, or -1 on failure, is set on the caller's object.
        info.setId(db.insert(TABLE, null, values));
    }

    public List<TrashWhiteListInfo> query(int trashType) {
        // trash_type is passed as text, for example "33"; the column's integer affinity makes it
        // match the stored 33.
        return query("trash_type = ?", new String[]{String.valueOf(trashType)});
    }

    private List<TrashWhiteListInfo> query(String selection, String[] args) {
        List<TrashWhiteListInfo> list = new ArrayList<>();
        // Ordered by _id, oldest entry first.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                TrashWhiteListInfo info = new TrashWhiteListInfo();
                // Columns are looked up by name, so their order in the table does not matter here.
                info.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                info.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                info.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
                info.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                info.setCacheType(cursor.getString(cursor.getColumnIndexOrThrow("cache_type")));
                info.setTrashType(cursor.getInt(cursor.getColumnIndexOrThrow("trash_type")));
                list.add(info);
            }
        }
        return list;
    }

    private Map<String, TrashWhiteListInfo> toPathMap(List<TrashWhiteListInfo> list) {
        Map<String, TrashWhiteListInfo> map = new HashMap<>();
        for (TrashWhiteListInfo info : list) {
            // When a path appears in several rows, for example under types 6 and 8, the later row
            // in _id order takes the map slot.
            map.put(info.getPath(), info);
        }
        return map;
    }

    public Map<String, TrashWhiteListInfo> getCacheInfoMap() {
        return toPathMap(query(1));
    }

    public Map<String, TrashWhiteListInfo> getAdInfoMap() {
        return toPathMap(query(33));
    }

    public Map<String, TrashWhiteListInfo> getApkInfoMap() {
        return toPathMap(query(4));
    }

    /** Whitelisted large files of every kind (6, 8, 9, 10). */
    public Map<String, TrashWhiteListInfo> getAllFileTypeInfoMap() {
        // The types are written into the SQL, so no selection arguments are passed.
        return toPathMap(query("trash_type IN (6, 8, 9, 10)", null));
    }

    public void remove(String packageName, String path) {
        // SQL = never matches NULL, so a null package needs IS NULL to reach rows stored without
        // one.
        if (packageName == null) {
            getWritableDatabase().delete(TABLE, "package_name IS NULL AND path = ?", new String[]{path});
        } else {
            getWritableDatabase().delete(TABLE, "package_name = ? AND path = ?", new String[]{packageName, path});
        }
    }

    public void removeAllByCacheType(String cacheType, int trashType) {
        // Removes every row of that cache type within the given trash type, whatever its path or
        // package.
        getWritableDatabase().delete(TABLE, "cache_type = ? AND trash_type = ?", new String[]{cacheType, String.valueOf(trashType)});
    }

    public void removeById(long id) {
        // Deleting an unknown id does nothing.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
