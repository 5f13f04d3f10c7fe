/*
 * Carries the app's init settings into the SDK. The Builder creates one OptAdSdkConfig up front
 * and each Builder setter writes straight into it. build returns that same instance, not a copy,
 * so a Builder setter called after build still changes the config already handed out. The object
 * also has public setters for every field, so code holding it can change values in place at any
 * time. A field that is never set keeps the Java default: null for objects, 0 or 0.0 for numbers
 * and false for flags.
 */
package com.jalvator.ads.optAdApi.config;

import com.jalvator.ads.optAdApi.helper.AssistCallback;

import java.util.List;
import java.util.Map;

/**
 * Settings the app passes to OptAdSdk.initialize, built with OptAdSdkConfig.Builder. The
 * business level, consume amount, media source and campaign may change later.
 */
public class OptAdSdkConfig {

    /**
     * No field is validated here. An appId or appKey that is never set stays null, and any check
     * is left to the code that reads it.
     */
    private String appId;
    private String appKey;
    private String appName;
    private int appIconId;
    /**
     * adUrl and adEventUrl are kept exactly as given, with no format check or normalising of any
     * kind.
     */
    private String adUrl;
    private String adEventUrl;
    private String channel;
    /**
     * OptAdLocalDebugConfig has its own flags with the same names, debug and enableLog, as
     * separate fields. Nothing in this class merges the two sets.
     */
    private boolean debug;
    private boolean enableLog;
    private String language;
    private boolean mute;
    /**
     * Stored as an opaque string. Nothing in this class parses or checks it.
     */
    private String localConfig;
    /**
     * Defaults to false. Unless the app sets it, this config never asks for background auto
     * loading to be turned off.
     */
    private boolean disableAutoLoadInBackground;
    private String mediaSource;
    private String campaign;
    /**
     * The setter stores the caller's list reference. Later edits the caller makes to that list
     * show through in this config.
     */
    private List<String> filterForegroundActivity;
    /**
     * Null when the app never sets it. Code that wants to call reInitSdk must check for null
     * first, or the call throws a NullPointerException.
     */
    private AssistCallback assistCallback;
    private String useIp;
    /**
     * customDimensions and tags are stored by reference and may stay null. They have the same
     * types as AdConfigReq.Dimensions.customs and AdConfigReq.tags.
     */
    private Map<String, String> customDimensions;
    private List<String> tags;
    /**
     * businessLevel and businessConsumeAmount have the same types as the same-named fields of
     * AdConfigReq.Dimensions. They read as 0 and 0.0 until set.
     */
    private int businessLevel;
    private double businessConsumeAmount;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppIconId() {
        return appIconId;
    }

    public void setAppIconId(int appIconId) {
        this.appIconId = appIconId;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdEventUrl() {
        return adEventUrl;
    }

    public void setAdEventUrl(String adEventUrl) {
        this.adEventUrl = adEventUrl;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getLocalConfig() {
        return localConfig;
    }

    public void setLocalConfig(String localConfig) {
        this.localConfig = localConfig;
    }

    public boolean isDisableAutoLoadInBackground() {
        return disableAutoLoadInBackground;
    }

    public void setDisableAutoLoadInBackground(boolean disableAutoLoadInBackground) {
        this.disableAutoLoadInBackground = disableAutoLoadInBackground;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public List<String> getFilterForegroundActivity() {
        return filterForegroundActivity;
    }

    public void setFilterForegroundActivity(List<String> filterForegroundActivity) {
        this.filterForegroundActivity = filterForegroundActivity;
    }

    public AssistCallback getAssistCallback() {
        return assistCallback;
    }

    public void setAssistCallback(AssistCallback assistCallback) {
        this.assistCallback = assistCallback;
    }

    public String getUseIp() {
        return useIp;
    }

    public void setUseIp(String useIp) {
        this.useIp = useIp;
    }

    public Map<String, String> getCustomDimensions() {
        return customDimensions;
    }

    public void setCustomDimensions(Map<String, String> customDimensions) {
        this.customDimensions = customDimensions;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getBusinessLevel() {
        return businessLevel;
    }

    public void setBusinessLevel(int businessLevel) {
        this.businessLevel = businessLevel;
    }

    public double getBusinessConsumeAmount() {
        return businessConsumeAmount;
    }

    public void setBusinessConsumeAmount(double businessConsumeAmount) {
        this.businessConsumeAmount = businessConsumeAmount;
    }

    /**
     * Each Builder setter assigns one field directly and returns this for chaining. There is no
     * validation and no defaulting, so build can return a config whose ids are null.
     */
    public static class Builder {
        /**
         * Created once per Builder. Calling build twice returns the same object, and reusing a
         * Builder after build changes the config already returned.
         */
        private final OptAdSdkConfig config = new OptAdSdkConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setAppIconId(int appIconId) {
            config.appIconId = appIconId;
            return this;
        }

        public Builder setAdUrl(String adUrl) {
            config.adUrl = adUrl;
            return this;
        }

        public Builder setAdEventUrl(String adEventUrl) {
            config.adEventUrl = adEventUrl;
            return this;
        }

        public Builder setChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            config.enableLog = enableLog;
            return this;
        }

        public Builder setLanguage(String language) {
            config.language = language;
            return this;
        }

        public Builder setMute(boolean mute) {
            config.mute = mute;
            return this;
        }

        public Builder setLocalConfig(String localConfig) {
            config.localConfig = localConfig;
            return this;
        }

        public Builder setDisableAutoLoadInBackground(boolean disableAutoLoadInBackground) {
            config.disableAutoLoadInBackground = disableAutoLoadInBackground;
            return this;
        }

        public Builder setMediaSource(String mediaSource) {
            config.mediaSource = mediaSource;
            return this;
        }

        public Builder setCampaign(String campaign) {
            config.campaign = campaign;
            return this;
        }

        public Builder setFilterForegroundActivity(List<String> filterForegroundActivity) {
            config.filterForegroundActivity = filterForegroundActivity;
            return this;
        }

        public Builder setAssistCallback(AssistCallback assistCallback) {
            config.assistCallback = assistCallback;
            return this;
        }

        public Builder setUseIp(String useIp) {
            config.useIp = useIp;
            return this;
        }

        public Builder setCustomDimensions(Map<String, String> customDimensions) {
            config.customDimensions = customDimensions;
            return this;
        }

        public Builder setTags(List<String> tags) {
            config.tags = tags;
            return this;
        }

        public Builder setBusinessLevel(int businessLevel) {
            config.businessLevel = businessLevel;
            return this;
        }

        public Builder setBusinessConsumeAmount(double businessConsumeAmount) {
            config.businessConsumeAmount = businessConsumeAmount;
            return this;
        }

        public OptAdSdkConfig build() {
            return config;
        }
    }
}
