/*
 * Reads and writes ad-junk entries in the ads_garbage table of the shared CleanConfigDb, each row
 * holding a cache type, an ad-junk type and a path. Callers can list the distinct cache types,
 * load every row of one type, insert rows, empty the table, and read or store the config version
 * kept under the ads_garbage key. Inserting and updating the version both call putVersion, so the
 * two behave the same.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.database.Cursor;

import com.cylerix.android.keepsafe.data.model.AdsGarbageModel;
import com.cylerix.android.keepsafe.data.model.AdsGarbageVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Known ad-junk paths, grouped by cache type, from the server's ad-junk config.
 */
public class AdsGarbageDaoHelper {
    /**
     * Taken once per helper instance from CleanConfigDb.get().
     */
    private final CleanConfigDb db = CleanConfigDb.get();

    public List<String> listCacheType() {
        // DISTINCT collapses repeats, so a cache type used by five rows appears once.
        return db.strings("SELECT DISTINCT cache_type FROM ads_garbage");
    }

    public List<AdsGarbageModel> queryAppCacheByCacheType(String cacheType) {
        List<AdsGarbageModel> list = new ArrayList<>();
        // The cache type is a bound argument, not spliced into the SQL, and try-with-resources
        // closes the cursor even if reading throws.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT ads_garbage_type, path FROM ads_garbage WHERE cache_type = ?", new String[]{cacheType})) {
            while (c.moveToNext()) {
                AdsGarbageModel model = new AdsGarbageModel();
                model.setCacheType(cacheType);
                // Indexes follow the SELECT order: 0 is ads_garbage_type and 1 is path.
                model.setAdsGarbageType(c.getString(0));
                model.setPath(c.getString(1));
                list.add(model);
            }
        }
        return list;
    }

    public void insertAppCache(AdsGarbageModel model) {
        db.insert("ads_garbage", "cache_type", model.getCacheType(), "ads_garbage_type", model.getAdsGarbageType(), "path", model.getPath());
    }

    /**
     * The null where clause removes every row of the table.
     */
    public void deleteALL() {
        db.getWritableDatabase().delete("ads_garbage", null, null);
    }

    public AdsGarbageVersion getAdsGarbageVersion() {
        // Wraps whatever value CleanConfigDb holds under the ads_garbage key.
        return new AdsGarbageVersion(db.getVersion("ads_garbage"));
    }

    public void insertAdsGarbageVersion(AdsGarbageVersion version) {
        db.putVersion("ads_garbage", version.getVersion());
    }

    public void updateAdsGarbageVersion(AdsGarbageVersion version) {
        db.putVersion("ads_garbage", version.getVersion());
    }
}
