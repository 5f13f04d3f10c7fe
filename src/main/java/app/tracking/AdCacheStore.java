/*
 * Persists per-placement ad data in KvStore: an AdMob price per uuid as a double, and a
 * PlacementLoadState per ad space and size as JSON.
 */
package app.tracking;

import ad.frequency.PlacementLoadState;
import app.store.KvStore;

public class AdCacheStore {
    public static double getAdmobPrice(long uuid) {
        double defVar = 0.0d;
        // Uuid 42 reads key "key_admob_pre_42"; 0.0 is returned when nothing is stored.
        return KvStore.getDouble("key_admob_pre_" + uuid, defVar);
    }

    public static void setAdmobPrice(long uuid, double price) {
        KvStore.putDouble("key_admob_pre_" + uuid, price);
    }

    public static PlacementLoadState getCloudSmithInstance(String adSpaceId, Integer width, Integer height) {
        // Keys are built by concatenation, so a null width or height appears as the text "null" in
        // the key.
        return KvStore.getObject("key_could_smith_instance_id_" + adSpaceId + "_" + width + "_" + height, PlacementLoadState.class);
    }

    public static void setCloudSmithInstance(String adSpaceId, Integer width, Integer height, PlacementLoadState states) {
        // Passing null states removes the key instead of storing anything.
        KvStore.putObject("key_could_smith_instance_id_" + adSpaceId + "_" + width + "_" + height, states);
    }
}
