/*
 * Keeps a registry of ad platform instances inside an OptAdPlatformConfig and starts each
 * platform's SDK through the factory that PlatformRegistry returns for its id. init sets the
 * config and, on its first call only, initializes the factory of every platform already in it.
 * addPlatform registers one platform and initializes its factory on each call.
 * RemoteConfigManager.syncAdnMap adds a platform only after getPlatform returns null for its id.
 */
package app.ads.config;

import android.app.Application;

import androidx.annotation.Nullable;

import com.jalvator.ads.optAdApi.config.OptAdPlatformConfig;

import adplatform.base.AdPlatform;
import sdk.ads.core.platform.factory.AdFactoryBase;
import sdk.ads.core.platform.factory.PlatformRegistry;
import app.config.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告平台管理器
 *
 * AdPlatform平台实例的注册中心。通过RemoteConfigManager从远程配置
 * 动态创建平台实例后，在此统一管理和注册。
 */
public class AdPlatformManager {
    public static AdPlatformManager instance = null;
    public OptAdPlatformConfig platformConfig;
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public static AdPlatformManager getInstance() {
        if (instance == null) {
            synchronized (AdPlatformManager.class) {
                if (instance == null) {
                    instance = new AdPlatformManager();
                }
            }
        }
        return instance;
    }

    public AdPlatformManager() {
    }

    /**
     * A null config is replaced by an empty one. The field is overwritten on every call, but only
     * the first call initializes factories, so platforms in a config passed later are not
     * initialized here.
     */
    public void init(Application application,@Nullable OptAdPlatformConfig config){
        if (config == null) {
            platformConfig = new OptAdPlatformConfig();
        }else{
            platformConfig = config;
        }

        synchronized (initialized){
            if(initialized.compareAndSet(false, true)){

                for (int i = 0; i < platformConfig.getAdPlatforms().size(); i++) {
                    AdFactoryBase factoryBase = PlatformRegistry.getFactory(platformConfig.getAdPlatforms().keyAt(i));
                    if (factoryBase != null) {
                        factoryBase.init(application);
                    }
                }
            }
        }
    }

    /**
     * 添加广告平台实例到管理器，并初始化对应平台的SDK
     * @param platform 广告平台实例，由RemoteConfigManager根据远程配置动态创建
     */
    public void addPlatform(AdPlatform platform) {
        // Creates an empty config when addPlatform runs before init, so platforms can be
        // registered before or after init.
        if (platformConfig == null) {
            platformConfig = new OptAdPlatformConfig();
        }

        platformConfig.addAdPlatform(platform);

        AdFactoryBase factoryBase = PlatformRegistry.getFactory(platform.getAdPlatformId());
        if (factoryBase != null) {
            factoryBase.init(AppContext.getInstance().getApplication());
        }
    }

    /**
     * 移除多余的广告网络实例，只保存在符合条件网络
     * @param platformIds 要保留的广告网络Id
     */
    public void removePlatformsExcept(List<Integer> platformIds) {
        if (platformConfig == null) {
            return;
        }
        // A null or empty keep list returns without removing anything; it does not remove every
        // platform.
        if (platformConfig.getAdPlatforms() == null || platformIds == null || platformIds.isEmpty()) {
            return;
        }
        // Ids are collected first and removed afterwards, because removing inside the index loop
        // would shift later entries down and skip one. Example: keys 1, 2, 3 with keep list [3]
        // give removeIds [1, 2].
        List<Integer> removeIds = new ArrayList<>();
        for (int i = 0; i < platformConfig.getAdPlatforms().size(); i++) {
            Integer id = platformConfig.getAdPlatforms().keyAt(i);
            if (!platformIds.contains(id)) {
                removeIds.add(id);
            }
        }
        for (Integer id : removeIds) {
            platformConfig.removeAdPlatform(id);
        }
    }

    public AdPlatform getPlatform(int id) {
        if(platformConfig == null || platformConfig.getAdPlatforms() == null){
            return null;
        }
        return platformConfig.getAdPlatforms().get(id);
    }
}
