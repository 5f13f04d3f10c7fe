/*
 * Lazily builds a single Retrofit AdApi for the ad base URL, with SignInterceptor adding headers.
 * reset drops the instance, so the next getInstance rebuilds it from current settings.
 */
package app.ads.remote;

import app.ads.config.AdSdkManager;
import app.config.AppContext;
import app.net.RetrofitFactory;

public class AdApiHolder {
    public final AdApi api;
    public static volatile AdApiHolder instance;

    public static AdApiHolder getInstance() {
        if (instance == null) {
            synchronized (AdApiHolder.class) {
                if (instance == null) {
                    instance = new AdApiHolder();
                }
            }
        }
        return instance;
    }

    public static void reset(){
        instance = null;
    }

    public AdApiHolder() {
        // SignInterceptor reads SdkConfigManager's config when it is constructed, so a holder
        // built before SdkConfigManager.init sends unsigned requests until reset.
        this.api = RetrofitFactory.create(
                AdApi.class,
                AppContext.getInstance().getAdBaseUrl(),
                new SignInterceptor(AppContext.getInstance().getContext(), AdSdkManager.getInstance().getSdkConfig().getUseIp())
        );
    }

    public AdApi getApi() {
        return api;
    }
}
