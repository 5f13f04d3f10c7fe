/*
 * Persists campaign and media source strings in KvStore under fixed keys; reads return an empty
 * string when a value was never stored.
 */
package app.tracking;

import app.store.KvStore;

public class CampaignStore {
    public static String getCampaign() {
        return KvStore.getString("key_campaign", "");
    }

    public static String getMediaSource() {
        return KvStore.getString("key_media_source", "");
    }

    public static void setCampaign(String campaign) {
        KvStore.putString("key_campaign", campaign);
    }

    public static void setMediaSource(String mediaSource) {
        KvStore.putString("key_media_source", mediaSource);
    }

}
