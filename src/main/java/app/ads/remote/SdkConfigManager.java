/*
 * Builds the AppConfig used for request signing from an app id, key, language and debug flag. Both
 * init overloads store the result of buildConfig, which SignInterceptor later reads.
 */
package app.ads.remote;

import android.text.TextUtils;

import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;

import app.ads.config.AdSdkManager;
import app.config.AppContext;
import app.device.CommonUtils;
import app.setting.AppConfig;
import app.url.AppUrls;

public class SdkConfigManager {
    public static volatile SdkConfigManager instance;
    public AppConfig sdkConfig;

    public static SdkConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new SdkConfigManager();
                }
            }
        }
        return instance;
    }

    public SdkConfigManager() {

    }
    /**
     * Null until one init overload runs; until then SignInterceptor builds no signer and adds no
     * token.
     */
    public AppConfig getSdkConfig() {
        return sdkConfig;
    }

    public void init(OptAdSdkConfig sdkConfig){
        this.sdkConfig = buildConfig(
                sdkConfig.getAppId(),
                sdkConfig.getAppKey(),
                sdkConfig.getLanguage(),
                sdkConfig.isDebug());

        buildLocalConfig(
                sdkConfig.getAppId(),
                sdkConfig.getAppKey(),
                sdkConfig.getLanguage(),
                sdkConfig.isDebug());
    }

    public void init(String appId, String appKey, String log , boolean debug){
        sdkConfig = buildConfig(appId,appKey,log,debug);
        buildLocalConfig(appId,appKey,log,debug);
    }

    public final AppConfig buildLocalConfig(String appId, String appKey, String log , boolean debug){
        AppConfig config = new AppConfig();
        config.setBaseUrl(AppUrls.LOCAL_BASE_URL);
        if(debug){
            config.setProductId("10027");
        }else{
            config.setProductId("20023");
        }

        config.setAppId(appId);
        if(TextUtils.isEmpty(log)){
            log = CommonUtils.getLocaleCode();
        }
        config.setLanguage(log);
        config.setAppKey(appKey);
        return config;
    }

    /**
     * Differs from buildLocalConfig only in the base URL, which comes from AppContext instead of
     * AppUrls.LOCAL_BASE_URL.
     */
    public final AppConfig buildConfig(String appId, String appKey, String log , boolean debug){
        AppConfig config = new AppConfig();
        config.setBaseUrl(AppContext.getInstance().getAdUrl());
        // debug selects between two fixed product ids, which SignInterceptor passes to the signer.
        if(debug){
            config.setProductId("10027");
        }else{
            config.setProductId("20023");
        }

        config.setAppId(appId);
        // An empty or null language falls back to the locale code from CommonUtils.
        if(TextUtils.isEmpty(log)){
            log = CommonUtils.getLocaleCode();
        }
        config.setLanguage(log);
        config.setAppKey(appKey);
        return config;
    }
}
