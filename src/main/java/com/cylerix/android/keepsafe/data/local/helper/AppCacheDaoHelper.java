/*
 * Reads and writes per-app cache paths in the app_cache table of the shared CleanConfigDb, each
 * row holding a package name, cache type and path. queryAppCacheByPkg loads all rows for one
 * package. checkPath tests whether a path is already stored, so callers can skip duplicates before
 * insertAppCache. The version methods read or store the config version under the app_cache key,
 * and inserting and updating it both call putVersion.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.database.Cursor;

import com.cylerix.android.keepsafe.data.model.AppCacheModel;
import com.cylerix.android.keepsafe.data.model.AppCacheVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Known cache folders per app, from the server's cache-path config.
 */
public class AppCacheDaoHelper {
    private final CleanConfigDb db = CleanConfigDb.get();

    public List<AppCacheModel> queryAppCacheByPkg(String packageName) {
        List<AppCacheModel> list = new ArrayList<>();
        // The package name is bound as an argument, and the cursor closes when the block ends,
        // even on error. An unknown package yields an empty list.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT cache_type, path FROM app_cache WHERE package_name = ?", new String[]{packageName})) {
            while (c.moveToNext()) {
                AppCacheModel model = new AppCacheModel();
                model.setPackageName(packageName);
                // Index 0 is cache_type and 1 is path, matching the SELECT.
                model.setCacheType(c.getString(0));
                model.setPath(c.getString(1));
                list.add(model);
            }
        }
        return list;
    }

    /** True when no config row has this path yet. */
    public boolean checkPath(String path) {
        // LIMIT 1 stops at the first match, and an empty result means the path is new, so a path
        // never inserted returns true.
        return db.strings("SELECT path FROM app_cache WHERE path = ? LIMIT 1", path).isEmpty();
    }

    public void insertAppCache(AppCacheModel model) {
        // Performs no duplicate check of its own; checkPath is the way to find an existing path
        // first.
        db.insert("app_cache", "package_name", model.getPackageName(), "cache_type", model.getCacheType(), "path", model.getPath());
    }

    public AppCacheVersion getAppCacheVersion() {
        return new AppCacheVersion(db.getVersion("app_cache"));
    }

    public void insertAppCacheVersion(AppCacheVersion version) {
        db.putVersion("app_cache", version.getVersion());
    }

    public void updateAppCacheVersion(AppCacheVersion version) {
        db.putVersion("app_cache", version.getVersion());
    }
}
