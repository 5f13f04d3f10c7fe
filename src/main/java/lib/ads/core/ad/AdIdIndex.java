/*
 * Holds two pieces of static state behind the class lock: the placement ids listed for each ad id,
 * and one global level integer. setAdPlacementIds replaces the whole map and getPlacementIds reads
 * from it. init empties the map but leaves the level unchanged.
 */
package lib.ads.core.ad;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared index of the loaded config: which placements each ad id serves, and the app's global
 * business level.
 */
public class AdIdIndex {
    private static final Map<String, List<String>> placementIdsByAd = new HashMap<>();
    private static int globalLevel;

    public static synchronized void init() {
        placementIdsByAd.clear();
    }

    public static synchronized void setAdPlacementIds(Map<String, List<String>> ids) {
        placementIdsByAd.clear();
        if (ids != null) {
            placementIdsByAd.putAll(ids);
        }
    }

    public static synchronized List<String> getPlacementIds(String adId) {
        List<String> ids = placementIdsByAd.get(adId);
        // An unknown or null ad id yields an empty immutable list rather than null. A known id
        // returns the stored list itself.
        return ids != null ? ids : Collections.<String>emptyList();
    }

    public static synchronized void setGlobalLevel(int level) {
        globalLevel = level;
    }

    public static synchronized int getGlobalLevel() {
        return globalLevel;
    }
}
