/*
 * Starts and configures the ad SDK and holds its two shared settings objects, sdkConfig (the
 * caller's SDK options) and platformConfig (the ad platforms to load). init stores the caller's
 * config and overlays an optional JSON debug file from external storage. It then sets up storage,
 * app context, the network listener, the ad id and the remote config, and builds platformConfig
 * from the remote config before passing it to AdPlatformManager. Most setters do nothing until
 * sdkConfig is set. Version and campaign values are compared with persisted copies so that a
 * change event is reported only when something differs.
 */
package app.ads.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.receiver.NetworkConnectChangedReceiver;
import com.jalvator.ads.optAdApi.config.OptAdLocalDebugConfig;
import com.jalvator.ads.optAdApi.config.OptAdPlatformConfig;
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;
import com.jalvator.ads.optUtils.AdIdUtil;

import app.json.JsonUtils;
import lib.ads.core.ad.AdIdIndex;
import adsdk.mediation.core.base.event.EventReporter;
import app.device.CommonUtils;
import ad.config.AdConfig;
import app.config.AdUrls;
import app.config.AppContext;
import adplatform.factory.AdPlatformFactory;
import adplatform.base.AdPlatform;
import app.ads.remote.SdkConfigManager;
import app.store.KvStore;
import app.tracking.CampaignStore;
import app.tracking.DeviceStore;
import app.tracking.InstallStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.os.Environment.MEDIA_MOUNTED;

/**
 * The internal processing management class, handle the internal and external logic
 * 广告融合SdkManager
 */
public class AdSdkManager {
    /**
     * Lazily created singleton; volatile plus the second null check inside the lock make
     * concurrent first calls share one instance.
     */
    public volatile static AdSdkManager instance = null;
    public OptAdSdkConfig sdkConfig;
    public OptAdPlatformConfig platformConfig;

    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    public final void initHelper() {
        //初始化广告id索引辅助类
        AdIdIndex.init();
    }

    /**
     * 加载广告平台
     */
    public final void loadAdPlatforms() {
        // Reads whatever RemoteConfigManager currently holds, so this only yields platforms once a
        // config is available; with none, platformConfig keeps its previous value.
        AdConfig adConfig = RemoteConfigManager.getInstance().getConfig();
        if (adConfig == null) {
            return;
        }
        HashMap<Integer, AdnData> map = adConfig.getAdns();
        HashMap<Integer, Boolean> enableSdkMap = adConfig.getPlatformEnabled();
        //空值校验
        if (map == null || enableSdkMap == null) {
            return;
        }
        // A new builder each call, so a successful run replaces platformConfig entirely rather
        // than adding to it.
        OptAdPlatformConfig.Builder builder = new OptAdPlatformConfig.Builder();
        //根据id获取广告平台
        for (Map.Entry<Integer, AdnData> entry : map.entrySet()) {
            //平台id
            Integer id = entry.getKey();
            //该平台不支持
            if (!enableSdkMap.containsKey(id)) {
                // Only the key's presence in the enabled map is checked here; its Boolean value
                // does not affect which platforms are built.
                continue;
            }
            AdnData adnData = entry.getValue();
            if (adnData == null) {
                continue;
            }
            //sdk密钥
            String sdkKey = adnData.getSdkKey();
            // The factory can return null for an id it cannot build, and such ids are left out of
            // the config.
            AdPlatform adPlatform = AdPlatformFactory.createPlatform(id.intValue(), sdkKey);
            if (adPlatform != null) {
                builder.addAdPlatform(adPlatform);
            }
        }
        platformConfig = builder.build();
    }

    public OptAdSdkConfig getSdkConfig() {
        return sdkConfig;
    }


    /**
     * Optional overrides from local_debug_config.json at the external storage root; without
     * mounted storage or the file, nothing changes.
     */
    public final void loadLocalDebugConfig() {
        //是否有外部储存
        if (!Environment.getExternalStorageState().equals(MEDIA_MOUNTED)) {
            return;
        }
        File sdcardDir = Environment.getExternalStorageDirectory();
        if (sdcardDir != null) {
            String sdcardPath = sdcardDir.getPath();
            //配置文件，根据这个配置文件在 sdcarddir.getPath()+”/local_debug_config.json”的位置
            File debugConfigFile = new File(sdcardPath + "/local_debug_config.json");
            //不存在直接返回
            if (!debugConfigFile.exists()) {
                return;
            }
            FileInputStream input = null;
            InputStreamReader reader = null;
            //读取配置文件并赋值
            try {
                // Needs AppContext to already hold an activity, because both the permission check
                // and the request use it.
                Activity activity = AppContext.getInstance().getActivity();
                //没有READ_EXTERNAL_STORAGE权限
                if (ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //请求权限
                    ActivityCompat.requestPermissions(activity, new String[]{READ_EXTERNAL_STORAGE}, 0);
                    return;
                }
                input = new FileInputStream(debugConfigFile);
                reader = new InputStreamReader(input);
                // Parsed straight from the stream into OptAdLocalDebugConfig; a null result leaves
                // both configs untouched.
                OptAdLocalDebugConfig localDebugConfig = JsonUtils.getInstance().fromJson(reader, OptAdLocalDebugConfig.class);
                if (localDebugConfig != null) {
                    //覆盖sdk配置
                    if (sdkConfig != null) {
                        // The file's debug and log switches overwrite the values the caller passed
                        // in.
                        sdkConfig.setDebug(localDebugConfig.isDebug());
                        sdkConfig.setEnableLog(localDebugConfig.isEnableLog());
                    }
                    //覆盖广告平台配置
                    if (platformConfig != null) {
                        //存储关闭的广告平台id
                        List<Integer> removePlatformIds = new ArrayList<>();
                        // Items whose enable flag is false mark their platform id for removal;
                        // enabled items change nothing.
                        for (OptAdLocalDebugConfig.ItemConfig itemConfig : localDebugConfig.getItemConfigs()) {
                            if (!itemConfig.isEnable()) {
                                removePlatformIds.add(itemConfig.getAdPlatformId());
                            }
                        }
                        //移除关闭的广告平台
                        for (Integer id : removePlatformIds) {
                            platformConfig.getAdPlatforms().remove(id);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure (permission, I/O, bad JSON) is printed and swallowed, so init
                // carries on with the unmodified configs.
                e.printStackTrace();
            } finally {
                // Both streams are closed whether reading succeeded or failed.
                CommonUtils.closeQuietly(input);
                CommonUtils.closeQuietly(reader);
            }
        }
    }


    /**
     * Reads sdkConfig without a null check, so it must only be called after sdkConfig has been
     * set.
     */
    public boolean isDebug2() {
        return sdkConfig.isDebug();
    }

    /**
     * sdk是否初始化
     */
    public boolean isSdkInitialized() {
        return sdkConfig != null;
    }

    public final void initInstallTime() {
        //第一次安装激活时间
        if (0 == InstallStore.getInstallInterval()) {
            InstallStore.setInstallInterval(System.currentTimeMillis());
        }
    }

    /**
     * 静音模式
     */
    public boolean isMute() {
        // Like isDebug2, requires sdkConfig to be set or it throws NullPointerException.
        return sdkConfig.isMute();
    }

    /**
     * 初始化流程
     */
    public void init(Application application, OptAdSdkConfig sdkConfig) {
        //存储配置文件
        this.sdkConfig = sdkConfig;
        //加载本地debug配置
        loadLocalDebugConfig();
        //应用上下文
        Context mContext = application.getApplicationContext();
        //日志打印开关
        if (this.sdkConfig.isEnableLog()) {
            // Only raises logging to verbose; when logging is off the level is left as it was.
            AdLog.setLoggingLevel(AdLog.LOG_LEVEL.verbose);
        }
        //存储初始化
        KvStore.initialize(mContext);
        //初始化应用上下文
        AppContext.getInstance().init(application, this.sdkConfig);
        //注册网络监听广播
        NetworkConnectChangedReceiver.register(mContext);
        //初始化sdkconfig管理类
        SdkConfigManager.getInstance().init(this.sdkConfig);
        //初始化AdId
        AdIdUtil.init(application.getApplicationContext(), new AdIdUtil.InitListener() {
            @Override
            public void onInitEnd() {
                // The report is sent from the ad-id callback, so it runs only after AdIdUtil has
                // finished its own initialisation.
                ReportScheduler.getInstance().report(mContext, AdSdkManager.this.sdkConfig.isDebug());
            }
        });

        //sdk远程配置
        RemoteConfigManager.getInstance().setLocalConfigPath(this.sdkConfig.getLocalConfig());
        // The config is fetched with the fixed argument "999" and no listener, so this call does
        // not wait for the result.
        RemoteConfigManager.getInstance().fetchConfig(mContext, "999", null);
        //激活时间初始化
        initInstallTime();
        //初始化辅助类
        initHelper();
        //加载广告平台
        loadAdPlatforms();
        //广告平台
        AdPlatformManager.getInstance().init(application, platformConfig);
        //初始化相关版本信息
        checkVersionChange(mContext);
    }

    /**
     * Delegates straight to AdIdIndex and, unlike the other setters, does not depend on sdkConfig.
     */
    public void setGlobalLevel(int globalLevel) {
        //AdIdIndex设置globalLevel
        AdIdIndex.setGlobalLevel(globalLevel);
    }

    public void setMediaSource(String mediaSource) {
        // Before init this is a no-op; afterwards the new value is persisted and reported through
        // updateMediaSource.
        if (this.sdkConfig != null) {
            this.sdkConfig.setMediaSource(mediaSource);
            updateMediaSource();
        }
    }

    public void setBusinessLevel(int businessLevel) {
        if (this.sdkConfig != null) {
            this.sdkConfig.setBusinessLevel(businessLevel);
        }
    }

    /**
     * 外层广告平台是否可用
     */
    public boolean isPlatformInitSucceed(int platformId) {
        // An unknown id gives no platform, so the result is false rather than an exception.
        AdPlatform platform = AdPlatformManager.getInstance().getPlatform(platformId);
        return platform != null && platform.isInitSucceed();
    }

    /**
     * 初始化sdk
     */
    public void initWithConfig(String slotId, String slotKey, String adDebugUrl, String eventDebugUrl, String adReleaseUrl, boolean debug, OptAdSdkConfig sdkConfig, Runnable runnable) {
        //设置广告地址
        AdUrls.debugAdUrl = adDebugUrl;
        // Both the debug and release fields are assigned from the same URL arguments here.
        AdUrls.releaseAdUrl = adDebugUrl;
        //设置上报地址
        AdUrls.debugEventUrl = eventDebugUrl;
        AdUrls.releaseEventUrl = eventDebugUrl;
        //存储初始化
        KvStore.initialize(AppContext.getInstance().getContext());
        //设置sdk配置
        SdkConfigManager.getInstance().init(slotId, slotKey, adReleaseUrl, debug);
        //初始化应用上下文
        AppContext.getInstance().initSdk(AppContext.getInstance().getApplication(), debug);
        //赋值
        this.sdkConfig = sdkConfig;
        //拉取远程配置
        RemoteConfigManager.getInstance().fetchRemoteThen(runnable);
    }


    public final void checkVersionChange(Context mContext) {
        //版本信息检测，并和持久化的本地缓存比较
        //某些版本信息变更，则上报事件
        //api等级
        int apiLevel = Build.VERSION.SDK_INT;
        //系统版本
        String systemVersionName = Build.VERSION.RELEASE;
        //app版本号
        String packageName = CommonUtils.getVersionName(mContext);
        // Four values are checked one after another, and every mismatch updates its stored copy,
        // but at most one event is sent. For example, if only the app version changed from the
        // stored value, just that value is written and a single report follows.
        boolean versionChange = false;
        //api等级变更
        if (apiLevel != DeviceStore.getApiLevel()) {
            DeviceStore.setApiLevel(apiLevel);
            versionChange = true;
        }
        //系统版本变更
        if (!DeviceStore.getSystemVersion().equals(systemVersionName)) {
            DeviceStore.setSystemVersion(systemVersionName);
            versionChange = true;
        }
        //app版本号
        if (!DeviceStore.getAppVersion().equals(packageName)) {
            DeviceStore.setAppVersion(packageName);
            versionChange = true;
        }
        //sdk版本号
        if (!DeviceStore.getSdkVersion().equals("2.5.9.0")) {
            // Compared against a hard-coded SDK version string, so the stored copy changes only
            // when that literal changes.
            DeviceStore.setSdkVersion("2.5.9.0");
            versionChange = true;
        }
        if (versionChange) {
            EventReporter.reportDeviceVersionChange();
        }
    }

    public void updateMediaSource() {
        if (this.sdkConfig != null) {
            String mediaSource = this.sdkConfig.getMediaSource();
            String campaign = this.sdkConfig.getCampaign();
            // Returns when both are empty, so clearing both values never reaches the stores; if
            // only one is empty, the other is still compared.
            if (TextUtils.isEmpty(mediaSource) && TextUtils.isEmpty(campaign)) {
                return;
            }
            boolean changed = false;
            // The stored values are on the left of equals, so a null campaign or media source
            // counts as a change instead of throwing.
            if (!CampaignStore.getCampaign().equals(campaign)) {
                CampaignStore.setCampaign(campaign);
                changed = true;
            }
            if (!CampaignStore.getMediaSource().equals(mediaSource)) {
                CampaignStore.setMediaSource(mediaSource);
                changed = true;
            }
            if (changed) {
                // For example, if the stored campaign is "a" and the new one is "b", the campaign
                // is stored and one event carries both current values, even if the media source
                // did not change.
                EventReporter.reportCampaignChange(mediaSource, campaign);
            }
        }
    }

    public void setCampaign(String campaign) {
        // Like setMediaSource, this is ignored until sdkConfig exists and otherwise triggers the
        // change check.
        if (this.sdkConfig != null) {
            this.sdkConfig.setCampaign(campaign);
            updateMediaSource();
        }
    }

    public void setBusinessConsumeAmount(double value) {
        if (this.sdkConfig != null) {
            this.sdkConfig.setBusinessConsumeAmount(value);
        }
    }

    public void addAdPlatform(AdPlatform adPlatform) {
        // Ignored until a platformConfig has been built, so platforms cannot be added before
        // loadAdPlatforms has produced one.
        if (platformConfig != null) {
            platformConfig.addAdPlatform(adPlatform);
        }
    }

    public void setSdkConfig(OptAdSdkConfig sdkConfig) {
        // Replaces the config object directly, without re-running any of init's setup or the
        // change checks.
        this.sdkConfig = sdkConfig;
    }


}
