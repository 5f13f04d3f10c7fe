/*
 * Holds the ad configuration as an AdConfig built from a cached response, a bundled asset or a
 * remote request, and turns its ADN entries into registered platforms. fetchConfig and
 * getPlacementRule load the cache, falling back to the asset, when nothing is held. They then
 * start a remote request when isConfigStale reports a changed app version or an age over three
 * hours. Both remote paths share the loading flag. On a usable response they replace config, store
 * the response, time and version, update bidding, reset auto loaders and call syncAdnMap. Queued
 * ConfigLoadCallback objects are drained when fetchConfig finds a config, or when a request ends.
 */
package app.ads.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jalvator.ads.ad.common.NetWorkTypeUtils;
import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.helper.OptLoaderHelper;
import com.jalvator.ads.optBean.net.AdConfigReq;
import com.jalvator.ads.optBean.net.AdConfigRsp;
import com.jalvator.ads.optBean.net.AdPlacementData;
import com.jalvator.ads.optLib.net.ApiException;
import com.jalvator.ads.optUtils.AdIdUtil;

import ad.config.AdConfig;
import ad.frequency.BidRequester;
import adplatform.base.AdPlatform;
import adplatform.factory.AdPlatformFactory;
import app.ads.remote.AdApiHolder;
import app.config.AppContext;
import app.device.CommonUtils;
import app.device.Hashing;
import adsdk.mediation.core.base.event.EventReporter;
import app.json.JsonUtils;
import app.net.RequestCallback;
import app.net.RequestHelper;
import app.tracking.AdRequestStore;
import app.tracking.InstallStore;

import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 远程广告配置管理器
 *
 * 广告系统的"配置中心"，负责管理广告平台、广告位等远程配置数据。核心作用：
 * 1. 加载配置 - 从远程服务器获取最新广告配置，本地缓存作为兜底，本地Assets文件作为最终保障
 * 2. 广告平台工厂 - 根据配置中的ADN启用状态和SDK Key，动态创建广告平台实例并注册到AdPlatformManager
 * 3. 规则引擎 - 基于placementId和网络类型，查询匹配的广告展示规则
 *
 * 线程安全：loading使用AtomicBoolean，callbacks使用ConcurrentLinkedQueue
 */
public class RemoteConfigManager {

    /** 配置加载完成回调接口 */
    public interface ConfigLoadCallback {
        /**
         * Each drain polls a callback off the queue before calling one of these, so a callback is
         * answered once and then forgotten.
         */
        void onReady();
        void onFailure();
    }

    /**
     * One flag guards both fetchRemote and fetchRemoteThen: while any request is in flight,
     * further calls of either are dropped without running onDone; queued callbacks are answered
     * when the request in flight completes.
     */
    public volatile AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Replaced as a whole rather than edited. It is null until a cache, asset or remote load
     * succeeds, and every reader treats null as having no configuration.
     */
    public AdConfig config = null;
    public static volatile RemoteConfigManager instance;
    /**
     * fetchConfig and answerCallbacksAndRelease drain this queue under its own monitor, while the
     * callbacks in fetchRemote drain it without taking the lock.
     */
    public final ConcurrentLinkedQueue<ConfigLoadCallback> callbacks = new ConcurrentLinkedQueue<>();
    /**
     * When unset or empty, there is no asset fallback, and a missing cache leaves config null.
     */
    public String localConfigPath;

    public RemoteConfigManager() {}

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    // ==================== 启动时的配置加载流程 ====================

    /**
     * 启动时获取配置
     *
     * 先读取缓存配置，没有缓存则读取本地Assets配置；
     * 有配置时，若App版本变化或距上次请求超过3小时则刷新远程配置，并立即回调所有等待中的callback；
     * 缓存和Assets都没有则发起远程请求，完成后回调。
     *
     * @param appContext 应用Context
     * @param plmKey 传给fetchRemote
     * @param callback 配置加载完成回调
     */
    public void fetchConfig(Context appContext, String plmKey, final ConfigLoadCallback callback) {
        // Holding the callbacks monitor makes the queueing, cache load and drain of this call a
        // single step relative to other fetchConfig calls and to answerCallbacksAndRelease.
        synchronized (callbacks) {
            if (callback != null) {
                callbacks.add(callback);
            }
            // 1. 先尝试读取缓存
            if (config == null) {
                // The cache or asset is read only when nothing is held, so a config set by an
                // earlier remote load is never overwritten by the older cache.
                loadCachedConfig(appContext);
            }

            // 2. 决定策略
            if (config != null) {
                // 有配置数据：检查是否需要后台刷新
                if (isConfigStale(appContext)) {
                    // 新安装和配置过期时：加载远程配置
                    fetchRemoteThen(null);
                }

                // 回调所有等待中的callback
                while (true) {
                    // A held config is answered with onReady at once, even while a refresh starts.
                    // The same happens to callbacks queued by earlier calls that were still
                    // waiting on a request.
                    ConfigLoadCallback poll = callbacks.poll();
                    if (poll == null) {
                        break;
                    }
                    poll.onReady();
                }
            } else {
                // 没有缓存也没有本地配置 → 远程请求，完成后回调
                fetchRemote(plmKey, true);
            }
        }
    }

    /**
     * 获取全局配置
     * @return 全局配置对象，config为null时返回null
     */
    @Nullable
    public GlobalConfig getGlobalConfig(){
        if(config!=null){
            return config.getGlobalConfig();
        }
        return null;
    }

    /**
     * 获取广告配置
     * @return 广告配置对象
     */
    @Nullable
    public AdConfig getConfig(){
        return config;
    }

    // ==================== 规则获取 ====================

    /**
     * 根据广告位ID和网络类型获取匹配的展示规则
     *
     * 先根据广告位ID查找对应的NetworkRules（规则集），
     * 再根据当前网络类型从规则集中匹配最合适的规则。
     *
     * @param context Context实例，用于获取网络类型
     * @param placementId 广告位ID
     * @return 匹配的AdPlacementRule，无配置时返回null
     */
    public AdPlacementData.AdPlacementRule getPlacementRule(Context context, String placementId) {
        // Uses the same loading order as fetchConfig but without callbacks: cache or asset first,
        // then a remote request while config is still empty.
        if (config == null) {
            loadCachedConfig(context);
        }
        // 缓存和本地配置都没有：加载远程配置
        if (config == null) {
            fetchRemoteThen(null);
        }
        // config is checked again after the fetch, so this call returns a rule only if config has
        // been set by then; otherwise it returns null.
        if (config != null) {
            // 新安装和配置过期时：加载远程配置
            if (isConfigStale(context)) {
                fetchRemoteThen(null);
            }
            // findRule receives the network name from NetWorkTypeUtils, so the same placement can
            // map to different rules as the connection changes.
            return config.findRule(placementId, NetWorkTypeUtils.getNetworkName(context));
        }
        return null;
    }

    // ==================== 初始化 ====================

    /**
     * 从缓存中读取上次的配置，没有缓存则读取本地配置
     */
    public final void loadCachedConfig(Context context) {
        // A stored remote response takes precedence over the asset; the asset is read only when no
        // response has been cached.
        AdConfigRsp cachedConfig = AdRequestStore.getAdRequestData();
        AdLog.d("framework", "读取缓存配置");
        if (cachedConfig != null) {
            AdLog.d("framework", "读取缓存配置成功");
            // AdConfig gets false here and in the remote paths, and true only in loadLocalAsset.
            config = new AdConfig(cachedConfig, false);
        }else{
            AdLog.d("framework", "无缓存配置");
            // 读取本地配置
            loadLocalAsset(context);
        }
    }

    /**
     * 从Assets目录中读取本地配置
     */
    public final void loadLocalAsset(Context context) {
        // Without a path, no asset is attempted and config keeps its current value.
        if (TextUtils.isEmpty(localConfigPath)) {
            AdLog.d("framework", "无本地配置");
            return;
        }

        InputStream is = null;
        Closeable reader = null;
        try {
            is = context.getAssets().open(localConfigPath);
            reader = new InputStreamReader(is);
            Gson gson = JsonUtils.getGson();
            AdConfigRsp adConfigRsp = gson.fromJson((InputStreamReader) reader, AdConfigRsp.class);
            config = new AdConfig(adConfigRsp, true);
            AdLog.d("framework", "读取本地配置成功");
        } catch (Exception e) {
            AdLog.d("framework", "读取本地配置失败");
        } finally {
            // Closing the InputStreamReader also closes the asset stream it wraps. When open
            // throws, reader is still null and nothing is closed.
            CommonUtils.closeQuietly(reader);
        }
    }

    /**
     * 判断配置是否需要远程刷新
     *
     * 刷新条件（满足任一即刷新）：
     * 1. App版本变化
     * 2. 距上次远程请求超过3小时
     */
    public final boolean isConfigStale(Context context) {
        String currentVersion = CommonUtils.getVersionName(context);
        String cachedVersion = AdRequestStore.getConfigLoadedAppVersion();
        // A successful remote load records the version it ran under, so a changed version name
        // forces a refresh even when the last request is recent.
        boolean versionChanged = !cachedVersion.equals(currentVersion);

        // 距上次请求超过3小时
        long lastReqTime = AdRequestStore.getAdRequestTime();
        // 60 * 60 * 3 * 1000L is 10,800,000 ms. Example: with lastReqTime equal to now minus
        // 10,800,001 the config is stale; with now minus 10,000,000 it is not.
        boolean intervalPassed = (System.currentTimeMillis() - lastReqTime) > 60 * 60 * 3 * 1000L;

        return versionChanged || intervalPassed;
    }

    // ==================== 远程加载 ====================

    /**
     * 从远程服务器加载最新广告配置
     *
     * 流程：
     * 1. 检查是否正在加载中，有则跳过
     * 2. 构建请求参数（自定义维度、标签、网络类型等）
     * 3. 请求配置接口
     * 4. 成功：更新config并缓存，同步广告平台实例
     * 5. callIsback为true时回调所有等待中的callbacks
     *
     * @param plmKey 未使用
     * @param callIsback 是否回调等待中的callbacks
     */
    public void fetchRemote(String plmKey, boolean callIsback) {
        // compareAndSet lets only one request start. Both callbacks clear loading as their last
        // step, after the queued callbacks are answered.
        if (loading.compareAndSet(false, true)) {
            AdLog.d("framework", "开始加载远程配置");
            RequestHelper.subscribe(
                    AdApiHolder.getInstance().getApi().requestConfig(buildConfigRequest()),
                    null,
                    new RequestCallback<AdConfigRsp>() {
                        @Override
                        public void onSuccess(AdConfigRsp data) {
                            // Code 10004 keeps the current config and only moves the stored
                            // request time back.
                            if(data != null && data.getCode() == 10004){
                                // 服务端要求稍后重新请求：1~1.5分钟后配置视为过期
                                AdLog.d("framework", "加载远程配置10004");
                                // Example: if randomInt returns 75,000, delayMs is 10,725,000. The
                                // stored time then lies that far in the past, and isConfigStale
                                // passes its 10,800,000 ms limit 75 seconds later.
                                long delayMs = 10800000L - Hashing.randomInt(60 * 1000, 90 * 1000); // 3h - 1~1.5分钟
                                AdRequestStore.setAdRequestTime(System.currentTimeMillis() - delayMs);
                            }else if (data != null && data.isSuccess()
                                    && data.getAdConfigData() != null
                                    && data.getAdConfigData().getPlacements() != null
                                    && !data.getAdConfigData().getPlacements().isEmpty()) {
                                // avoid server return code == 0 but acdata is null;
                                AdLog.d("framework", "加载远程配置成功");
                                // Only a success with a non-empty placement list replaces config;
                                // any other response keeps the config already held.
                                config = new AdConfig(data, false);
                                AdRequestStore.setAdRequestData(data); // 必须存缓存，后续读取用
                                AdRequestStore.setAdRequestTime(System.currentTimeMillis());

                                Context context = AppContext.getInstance().getContext();
                                // BidRequester receives the new config before the version is
                                // recorded, the loaders are reset and platforms are synced.
                                BidRequester.update(context,config);

                                // 记录版本号
                                AdRequestStore.setConfigLoadedAppVersion(CommonUtils.getVersionName(context));

                                // 上报配置初始化完成事件
                                EventReporter.onConfigLoaded();

                                // 重置所有自动加载器
                                OptLoaderHelper.resetAllAutoLoader();

                                // Registers platforms for ADNs not yet registered. Platforms from
                                // an earlier config are neither removed nor rebuilt.
                                syncAdnMap();
                            }

                            // A callback gets onReady whenever some config is held, so a 10004 or
                            // an empty response still reports ready when an older config exists.
                            // It gets onFailure only when no config has ever loaded.
                            if(callIsback) {
                                while (true) {
                                    ConfigLoadCallback poll = callbacks.poll();
                                    if (poll == null) {
                                        break;
                                    }
                                    if (config != null) {
                                        poll.onReady();
                                    }else {
                                        poll.onFailure();
                                    }
                                }
                            }
                            loading.set(false);
                        }

                        @Override
                        public void onError(ApiException e) {
                            // Errors change neither config nor the stored request time, so the
                            // next stale check sees the old time and triggers another request.
                            AdLog.d("framework", "加载远程配置失败："+e.toString());
                            // Unlike onSuccess, this answers every queued callback with onFailure,
                            // even when a config is already held.
                            if(callIsback) {
                                while (true) {
                                    ConfigLoadCallback poll = callbacks.poll();
                                    if (poll == null) {
                                        break;
                                    }
                                    poll.onFailure();
                                }
                            }
                            loading.set(false);
                        }
                    }
            );
        }
    }

    /**
     * 从远程服务器加载最新广告配置，加载完成后指定回调
     *
     * 流程：
     * 1. 检查是否正在加载中，有则跳过
     * 2. 构建请求参数（自定义维度、标签、网络类型等）
     * 3. 请求配置接口
     * 4. 成功：更新config并缓存，同步广告平台实例
     * 5. 无论成功失败都执行onDone
     *
     * @param onDone 加载完成后的回调。
     */
    public void fetchRemoteThen(Runnable onDone) {
        // Response handling matches fetchRemote. The differences are onDone and that queued
        // callbacks are always drained, through answerCallbacksAndRelease under the callbacks
        // lock.
        if (loading.compareAndSet(false, true)) {
            AdLog.d("framework", "开始加载远程配置");
            RequestHelper.subscribe(
                    AdApiHolder.getInstance().getApi().requestConfig(buildConfigRequest()),
                    null,
                    new RequestCallback<AdConfigRsp>() {
                        @Override
                        public void onSuccess(AdConfigRsp data) {
                            if(data != null && data.getCode() == 10004){
                                // 服务端要求稍后重新请求：1~1.5分钟后配置视为过期
                                AdLog.d("framework", "加载远程配置10004");
                                long delayMs = 10800000L - Hashing.randomInt(60 * 1000, 90 * 1000); // 3h - 1~1.5分钟
                                AdRequestStore.setAdRequestTime(System.currentTimeMillis() - delayMs);
                            }else if (data != null && data.isSuccess()
                                    && data.getAdConfigData() != null
                                    && data.getAdConfigData().getPlacements() != null
                                    && !data.getAdConfigData().getPlacements().isEmpty()) {
                                // avoid server return code == 0 but acdata is null;
                                AdLog.d("framework", "加载远程配置成功");
                                config = new AdConfig(data, false);
                                AdRequestStore.setAdRequestData(data); // 必须存缓存，后续读取用
                                AdRequestStore.setAdRequestTime(System.currentTimeMillis());

                                Context context = AppContext.getInstance().getContext();
                                BidRequester.update(context,config);

                                // 记录版本号
                                AdRequestStore.setConfigLoadedAppVersion(CommonUtils.getVersionName(context));

                                // 上报配置初始化完成事件
                                EventReporter.onConfigLoaded();

                                // 重置所有自动加载器
                                OptLoaderHelper.resetAllAutoLoader();

                                syncAdnMap();
                            }

                            // onDone runs before loading is cleared, so any fetch it starts is
                            // dropped by the flag.
                            if(onDone != null) {
                                onDone.run();
                            }
                            answerCallbacksAndRelease();
                        }

                        @Override
                        public void onError(ApiException e) {
                            AdLog.d("framework", "加载远程配置失败："+e.toString());
                            if(onDone != null) {
                                onDone.run();
                            }
                            answerCallbacksAndRelease();
                        }
                    }
            );
        }
    }

    /**
     * Ready depends only on whether any config is held, as in fetchConfig: the request runs on the
     * calling thread, so from fetchConfig this answers the callback that it has just queued.
     */
    private void answerCallbacksAndRelease() {
        // loading is cleared inside the same lock, so fetchConfig cannot queue a callback after
        // the drain but before the flag is released.
        synchronized (callbacks) {
            while (true) {
                ConfigLoadCallback poll = callbacks.poll();
                if (poll == null) {
                    break;
                }
                if (config != null) {
                    poll.onReady();
                } else {
                    poll.onFailure();
                }
            }
            loading.set(false);
        }
    }

    /**
     * Creates platforms only and never removes one.
     */
    public final void syncAdnMap() {
        if(config == null) {
            return;
        }

        // 计算平台开关
        HashMap<Integer, AdnData> adns = config.getAdns();
        HashMap<Integer, Boolean> platformEnabled = config.getPlatformEnabled();

        // 为启用的ADN创建平台实例（注册到AdPlatformManager）
        if (adns != null && platformEnabled != null) {
            for (Map.Entry<Integer, AdnData> entrys : adns.entrySet()) {

                Integer key = entrys.getKey();
                // An ADN is considered only when its id is a key of platformEnabled.
                if (!platformEnabled.containsKey(key)) {
                    continue;
                }
                AdnData data = entrys.getValue();
                // A null entry is skipped, so a platform is never created without its AdnData.
                if (data == null) {
                    continue;
                }
                // An id that is already registered keeps its existing platform, so a changed
                // sdkKey in a newer config does not replace it. A null from the factory registers
                // nothing.
                String sdkKey = data.getSdkKey();
                // 检查平台是否已创建
                if (AdPlatformManager.getInstance().getPlatform(key) == null) {
                    // 创建平台实例
                    AdPlatform platform = AdPlatformFactory.createPlatform(key, sdkKey);
                    if (platform != null) {
                        // addPlatform also initializes the SDK factory for this platform id.
                        AdPlatformManager.getInstance().addPlatform(platform);
                    }
                }
            }

            // 测试模式ADN
            GlobalConfig globalConfig = RemoteConfigManager.getInstance().getGlobalConfig();
            if(globalConfig != null){
                if(globalConfig.getTestModeAdnId()!=null) {
                    for (Integer testAdnId : globalConfig.getTestModeAdnId()) AdPlatformManager.getInstance().getPlatform(testAdnId);
                }
            }
        }
    }

    /**
     * 构建配置请求参数
     */
    public final AdConfigReq buildConfigRequest() {
        AdConfigReq adConfigReq = new AdConfigReq();
        AdConfigReq.Dimensions dimensions = new AdConfigReq.Dimensions();
        adConfigReq.setDimensions(dimensions);
        // Null custom dimensions and tags are replaced by an empty map and an empty list, so the
        // request always carries both fields.
        Map<String, String> extern = AdSdkManager.getInstance().getSdkConfig().getCustomDimensions();
        if (extern == null) {
            dimensions.setCustoms(new HashMap<String,String>(0));
        } else {
            dimensions.setCustoms(extern);
        }

        List<String> tags = AdSdkManager.getInstance().getSdkConfig().getTags();
        if(tags == null){
            adConfigReq.setTags(Collections.<String>emptyList());
        }else{
            adConfigReq.setTags(tags);
        }

        // The network name is read when the request is built, so each request reports the
        // connection current at that moment.
        dimensions.setNetwork(NetWorkTypeUtils.getNetworkName(AppContext.getInstance().getContext()));
        if(InstallStore.getInstallInterval() > 0){
            // Counts whole days since the stored install time, rounded down: an install 36 hours
            // ago gives 129,600,000 / 86,400,000 = 1. When the stored value is not positive, no
            // interval is set.
            dimensions.setInstallInterval((int) ((System.currentTimeMillis() - InstallStore.getInstallInterval()) / (24 * 60 * 60 * 1000)));
        }

        dimensions.setLmt(AdIdUtil.getLmt());
        dimensions.setBusinessLevel(AdSdkManager.getInstance().getSdkConfig().getBusinessLevel());
        dimensions.setBusinessConsumeAmount(AdSdkManager.getInstance().getSdkConfig().getBusinessConsumeAmount());

        return adConfigReq;
    }

    /**
     * 设置本地配置文件路径（Assets目录下），作为远程和缓存都不可用时的数据来源
     */
    public void setLocalConfigPath(String path) {
        this.localConfigPath = path;
    }

    /**
     * 根据AdnId获取广告网络配置
     *
     * 供外部查询特定广告网络的AppKey、SdkKey等配置信息。
     *
     * @param adnId 广告网络ID
     * @return 广告网络配置数据，config为null或adnId不存在时返回null
     */
    @Nullable
    public AdnData getAdnData(int adnId) {
        if (config != null) {
            // Reads the current config on each call, so results follow a remote reload.
            return config.getAdns().get(adnId);
        }
        return null;
    }
}
