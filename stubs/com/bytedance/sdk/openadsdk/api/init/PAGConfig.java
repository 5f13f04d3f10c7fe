/*
 * Holds Pangle init settings but keeps only appId; Pangle's builder also keeps the icon,
 * texture-view and multi-process settings.
 */
package com.bytedance.sdk.openadsdk.api.init;

/**
 * Stand-in for the Pangle (PAG) ads SDK: init settings, members the app uses only.
 */
public class PAGConfig {
    private String appId;

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private final PAGConfig config = new PAGConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appIcon(int iconId) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public PAGConfig build() {
            return config;
        }
    }
}
