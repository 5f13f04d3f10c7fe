package com.jalvator.ads.optAdApi.config;

import android.util.SparseArray;

import adplatform.base.AdPlatform;

/**
 * The ad networks the SDK works with, keyed by platform id.
 */
public class OptAdPlatformConfig {
    private final SparseArray<AdPlatform> adPlatforms = new SparseArray<>();

    public SparseArray<AdPlatform> getAdPlatforms() {
        return adPlatforms;
    }

    /** Adds or replaces the platform under its id; null is ignored. */
    public void addAdPlatform(AdPlatform platform) {
        if (platform != null) {
            adPlatforms.put(platform.getAdPlatformId(), platform);
        }
    }

    public void removeAdPlatform(int platformId) {
        adPlatforms.remove(platformId);
    }

    public static class Builder {
        private final OptAdPlatformConfig config = new OptAdPlatformConfig();

        public Builder addAdPlatform(AdPlatform platform) {
            config.addAdPlatform(platform);
            return this;
        }

        public OptAdPlatformConfig build() {
            return config;
        }
    }
}
