/*
 * Caches in KvStore the last AdConfigRsp as JSON, a request time that reads 0 when unset, and the
 * app version the config was loaded under, which reads empty when unset.
 */
package app.tracking;

import com.jalvator.ads.optBean.net.AdConfigRsp;

import app.store.KvStore;

public class AdRequestStore {
    public static AdConfigRsp getAdRequestData() {
        return KvStore.getObject("key_ad_request_data", AdConfigRsp.class);
    }

    public static long getAdRequestTime() {
        return KvStore.getLong("key_ad_request_time", 0L);
    }

    public static String getConfigLoadedAppVersion() {
        return KvStore.getString("key_config_loaded_app_version", "");
    }

    public static void setAdRequestData(AdConfigRsp responseInfo) {
        // A null response removes the stored entry rather than writing JSON.
        KvStore.putObject("key_ad_request_data", responseInfo);
    }

    public static void setAdRequestTime(long time) {
        KvStore.putLong("key_ad_request_time", time);
    }

    public static void setConfigLoadedAppVersion(String configLoadedAppVersion) {
        KvStore.putString("key_config_loaded_app_version", configLoadedAppVersion);
    }
}
