package com.syvitia.android.ad.config;

/** Settings the app hands to the ad library at init. */
public class ADSharedPrefConfig {

    /** The ad server (url), its signing key and the app's id there; reportUrl takes the ad events. */
    public static class BuildConfigAd {
        public String url;
        public String key;
        public String appId;
        public String reportUrl;
    }
}
