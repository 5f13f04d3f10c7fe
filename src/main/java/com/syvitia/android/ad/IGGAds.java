package com.syvitia.android.ad;

import android.content.Context;

import com.syvitia.android.ad.config.ADSharedPrefConfig;
import com.syvitia.android.multi.ad.model.AdHeadParam;

/**
 * Holds the ad library's init state and the request header values (ad server url and key, app id,
 * ad app id, language, token). init fetches the unit configs in the background and then calls the
 * callback.
 */
public class IGGAds {
    public static boolean isDebug = false;
    /** Whether native ads may carry the Facebook mediation extras. */
    public static boolean facebookEnabled = false;

    private static final IGGAds instance = new IGGAds();

    private volatile boolean initialized = false;
    private AdHeadParam adHeadParam;
    private String accountType;
    private String androidId;

    public interface ICompleteCallback {
        void onComplete(boolean success);
    }

    public static IGGAds getInstance() {
        return instance;
    }

    public static IGGAds getIGGAds() {
        return instance;
    }

    public void init(final Context context, String token, String aid, String accountType, String language, String androidId,
                     ADSharedPrefConfig.BuildConfigAd config, final ICompleteCallback completeCallback) {
        AdHeadParam param = new AdHeadParam();
        param.setToken(token);
        param.setAd_app_id(aid);
        param.setApp_lang(language);
        if (config != null) {
            param.setUrl(config.url);
            param.setKey(config.key);
            param.setApp_id(config.appId);
        }
        this.adHeadParam = param;
        this.accountType = accountType;
        this.androidId = androidId;
        initialized = true;
        new Thread(() -> {
            ServerApi.refreshAdConfig(context);
            if (completeCallback != null) {
                completeCallback.onComplete(true);
            }
        }).start();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AdHeadParam getAdHeadParam() {
        return adHeadParam;
    }

    public AdHeadParam getHeadParam() {
        return adHeadParam;
    }

    /** After an ad is taken for showing, the unit configs are refreshed (at most every 30 minutes). */
    public static void onAdUsed(final Context context) {
        if (context == null || !instance.initialized) {
            return;
        }
        new Thread(() -> ServerApi.refreshAdConfig(context.getApplicationContext())).start();
    }
}
