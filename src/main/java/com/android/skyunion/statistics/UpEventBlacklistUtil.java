/*
 * Keeps a set of blocked analytics event names and event-property pairs, and answers whether an
 * event is blocked. The set is filled from a JSON config cached in preferences, or, when no cache
 * exists, from a bundled asset. A remote refresh through an injected OnRequestInterface is
 * attempted at most once per 24 hours. While the set is empty, lookups and setRequestInterface
 * call loadConfig. isSyncing keeps loads from overlapping and is cleared by the completion and
 * error callbacks. In the config's library map, key "1" lists whole events and key "2" lists
 * per-event properties.
 */
package com.android.skyunion.statistics;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.skyunion.statistics.model.UpEventBlackListConfig;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.net.model.ResponseModel;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UpEventBlacklistUtil {

    public interface OnRequestInterface {
        /**
         * Receives the local config's version; handleResponse then reads is_latest and data from
         * the emitted response.
         */
        Observable<ResponseModel<UpEventBlackListConfig>> requestConfig(long local_version);
    }

    /**
     * 24 hours, or 86,400,000 ms: the minimum spacing between remote refresh attempts, tracked by
     * the "update_black_list_time" preference.
     */
    private final long updateIntervalMillis = TimeUnit.HOURS.toMillis(24);
    //是否数据全量更新中
    private volatile boolean isSyncing = false;

    private static OnRequestInterface requestInterface;
    /**
     * Concurrent, because it is written from RxJava IO threads while callers read it.
     */
    private static ConcurrentSkipListSet<String> blacklistSet = new ConcurrentSkipListSet<>();

    private UpEventBlacklistUtil() {

    }

    private static UpEventBlacklistUtil instance;

    public static UpEventBlacklistUtil getInstance() {
        if (instance == null) {
            synchronized (UpEventBlacklistUtil.class) {
                if (instance == null) {
                    instance = new UpEventBlacklistUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 加载数据
     */
    private void loadConfig() {
        // Only one load runs at a time. A call made while a load or refresh is pending returns at
        // once, and the set may still be empty.
        if (isSyncing) {
            return;
        }
        isSyncing = true;
        final String strData = SPHelper.getInstance().getString("up_event_black_list", null);
        if (TextUtils.isEmpty(strData)) {
            //本地无数据
            loadLocalConfig(strData);
        } else {
            //直接从缓存读取
            L.log("UpEventBlacklistUtil initData()读SP strData:" + strData);
            // The cached config is applied synchronously, so lookups work before the delayed
            // remote check.
            applyConfig(parseConfig(strData));
            //延迟10秒往后台拉取最新数据
            scheduleUpdate(strData, 10000L);
        }
    }

    /**
     * 存入数据
     */
    private void saveConfig(UpEventBlackListConfig data) {
        if (data == null) {
            return;
        }
        // Serialized with fastjson; parseConfig reads it back using org.json for the version and
        // fastjson for the library.
        SPHelper.getInstance().putStringMmkv("up_event_black_list", JSON.toJSONString(data));
    }

    /**
     * 解析数据
     */
    private UpEventBlackListConfig parseConfig(String strData) {
        // Returns null on any failure, including null or malformed input, so callers get null
        // rather than an exception.
        UpEventBlackListConfig data = null;
        try {
            L.log("UpEventBlacklistUtil  getSPAppBlackListConfig start strData:" + strData);
            JSONObject obj = new JSONObject(strData);
            data = new UpEventBlackListConfig();
            data.version = obj.getLong("version");
//            用于解析存储的列表
            ArrayMap<String, ArrayMap<String, List<String>>> libraryAppModelList = JSON.parseObject(obj.getJSONObject("library").toString(), new TypeReference<ArrayMap<String, ArrayMap<String, List<String>>>>() {
            });
            data.library = libraryAppModelList;
            L.log("UpEventBlacklistUtil  getLocalAppBlackListConfig end  version = " + data.version);
        } catch (Exception e) {
            L.log("UpEventBlacklistUtil  getLocalAppBlackListConfig err = " + e.getMessage());
            data = null;
        }
        return data;
    }

    /**
     * 应用数据
     */
    private void applyConfig(UpEventBlackListConfig data) {
        if (data == null) {
            return;
        }
        L.log("UpEventBlacklistUtil  initmap start 版本:"+data.version +" - toJSONString: " + JSON.toJSONString(data.library));
        ConcurrentSkipListSet<String> tmpSet = new ConcurrentSkipListSet<>();
        // Under key "1" only the event names are used and their lists are ignored; under key "2"
        // each non-empty property becomes its own pair entry.
        ArrayMap<String, List<String>> blockedEvents = data.library.get("1");
        ArrayMap<String, List<String>> blockedProperties = data.library.get("2");

        if (blockedEvents != null) {
            Set<String> keys = blockedEvents.keySet();
            for (String event : keys) {
                if (TextUtils.isEmpty(event)) {
                    continue;
                }
                tmpSet.add(event);
            }
        }

        if (blockedProperties != null) {
            Set<String> keys = blockedProperties.keySet();
            for (String event : keys) {
                if (TextUtils.isEmpty(event)) {
                    continue;
                }
                final List<String> list = blockedProperties.get(event);
                if (list == null) {
                    continue;
                }
                for (String propery : list) {
                    if (TextUtils.isEmpty(propery)) {
                        continue;
                    }
                    // Example: event "open" with property "source" is stored as "open^o^source",
                    // the same string isBlacklistedPair builds.
                    tmpSet.add(event + "^o^" + propery);
                }
            }
        }
        // addAll followed by retainAll swaps in the new contents without clearing the shared set
        // first, and entries absent from the new config are removed.
        blacklistSet.addAll(tmpSet);
        blacklistSet.retainAll(tmpSet);
        L.log("UpEventBlacklistUtil  initmap end " + tmpSet.toString() + ", toJSONString: " + JSON.toJSONString(tmpSet));
    }

    /**
     * 加载数据，并且设置拉取数据对象
     */
    public void setRequestInterface(OnRequestInterface requestInterface) {
        UpEventBlacklistUtil.requestInterface = requestInterface;
        // Loads only while the set is empty; otherwise this call just replaces the request source.
        if (blacklistSet.size() == 0) {
            loadConfig();
        }
    }

    private void loadLocalConfig(String strData) {
        L.log("UpEventBlacklistUtil initData()读本地 strData:" + strData);
        // Reads the asset on an IO thread and delivers on the main thread. onConfigUpdate then
        // clears isSyncing and schedules a remote check with a 1 ms delay; load errors only clear
        // isSyncing.
        Observable.just(1).map(this::refreshConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> onConfigUpdate(strData, aBoolean), this::onLoadError);
    }

    /**
     * 判断当前事件名包括属性是否存在黑名单
     * @param event 事件明
     * @param property 事件属性
     */
    public boolean isBlacklistedPair(String event, String property) {
        // An empty event or property returns false without touching the set.
        if (TextUtils.isEmpty(event) || TextUtils.isEmpty(property)) {
            return false;
        }
        // With cached JSON, the set is filled before the check below. With only the asset, loading
        // is asynchronous, so this call still sees the empty set.
        if (blacklistSet.size() == 0) {
            loadConfig();
        }
        // A blocked event blocks every one of its properties.
        if (blacklistSet.contains(event)) {
            return true;
        }
        return blacklistSet.contains(event + "^o^" + property);
    }

    /**
     * 判断当前 事件名是否存在黑名单
     * @param event 事件明
     */
    public boolean isBlacklisted(String event) {
        if (TextUtils.isEmpty(event)) {
            return false;
        }
        if (blacklistSet.size() == 0) {
            loadConfig();
        }
        return blacklistSet.contains(event);
    }

    private void requestRemoteConfig(UpEventBlackListConfig localConfig) {
        // Without a request source no request is made; syncRemoteConfig still returns true, so
        // isSyncing is cleared.
        if (requestInterface == null) {
            return;
        }
        // Emits true when a newer config was applied and false when the local one is latest;
        // request errors go to onRequestError.
        requestInterface.requestConfig(localConfig.version)
                .map(responseModel -> handleResponse(localConfig, responseModel))
                .subscribe(aBoolean -> L.log(aBoolean ? "UpEventBlacklistUtil syncAppWhiteList 有新版本更新成功"
                                : "AppCachePathHelper getAppCachePath 已是最新版本"),
                        throwable -> onRequestError(localConfig, throwable));
    }

    /**
     * The Integer argument is ignored. Always returns true, even when the asset failed, because
     * applyConfig and saveConfig both ignore null.
     */
    public Boolean refreshConfig(Integer integer) {
        UpEventBlackListConfig config = loadAssetConfig();
        applyConfig(config);
        saveConfig(config);
        return true;
    }

    private UpEventBlackListConfig loadAssetConfig() {
        UpEventBlackListConfig data;
        // Reads the whole asset in 4 KB chunks; any failure is logged and the method returns null.
        try (InputStream inputStream = BaseApp.getInstance().getContext().getAssets().open("up_evebt_black_list.json")) {
            byte buf[] = new byte[1024 * 4];
            int len = 0;
            StringBuffer sb = new StringBuffer();
            while ((len = inputStream.read(buf)) != -1) {
                sb.append(new String(buf, 0, len));
            }
            data = new UpEventBlackListConfig();
            JSONObject obj = new JSONObject(sb.toString());
            data.version = obj.getLong("version");
            data.library = JSON.parseObject(obj.getJSONObject("library").toString(), new TypeReference<ArrayMap<String, ArrayMap<String, List<String>>>>() {});
            return data;
        } catch (Exception e) {
            L.log("UpEventBlacklistUtil  getLocalAppBlackListConfig err = " + e.getMessage());
        }
        return null;
    }

    public void emitDelayedConfig(long delayMillis, UpEventBlackListConfig localConfig, ObservableEmitter<UpEventBlackListConfig> emitter) {
        try {
            // Blocks the IO thread for the delay before emitting: 10000 ms from the cached path, 1
            // ms after an asset load.
            Thread.sleep(delayMillis);
            // A null config counts as version 0. Example: with no cache, parseConfig(null) returns
            // null, so a config with version 0 is emitted and requested. Version -1 reloads the
            // asset and marks loacl_version -1, so handleResponse or onRequestError apply it.
            long local_version = localConfig == null ? 0 : localConfig.version;
            if (local_version == -1) {
                //本地没有data
                localConfig = loadAssetConfig();
                localConfig.loacl_version = local_version;
            } else {
                localConfig = new UpEventBlackListConfig();
                localConfig.version = local_version;
            }
            emitter.onNext(localConfig);
        } catch (Throwable e) {
            // Rethrown unchanged; RxJava's create routes it to onNetworkError. An interrupted
            // sleep arrives there as InterruptedException.
            throw sneakyThrow(e);
        }
    }

    public Boolean syncRemoteConfig(UpEventBlackListConfig localConfig) {
        try {
            // Exceptions thrown while starting the request are logged and swallowed; errors
            // reported by the request itself go to onRequestError.
            requestRemoteConfig(localConfig);
        } catch (Throwable t) {
            L.log("UpEventBlacklistUtil syncAppWhiteList()读网络错误0 " + t.getMessage());
            t.printStackTrace();
        }
        // Always true, so onSyncDone clears isSyncing as soon as the request is started, not when
        // it finishes.
        return true;
    }

    public void onSyncDone(Boolean aBoolean) {
        isSyncing = false;
    }

    public void onLoadError(Throwable throwable) {
        isSyncing = false;
    }

    public void onNetworkError(Throwable throwable) {
        L.log("UpEventBlacklistUtil syncAppWhiteList()读网络错误1 " + throwable.getMessage());
        isSyncing = false;
    }

    public void onConfigUpdate(String s, Boolean aBoolean) {
        isSyncing = false;
        // Even with a 1 ms delay, scheduleUpdate checks the 24-hour window first.
        scheduleUpdate(s, 1);
    }

    private void scheduleUpdate(String strData, long delayMillis) {
        //判定距离上次更新时间是否在规定间隔内
        long lastUpdateTime = SPHelper.getInstance().getLong("update_black_list_time", 0);
        // Example: a last update 23 hours ago gives 82,800,000 ≤ 86,400,000, so the check is
        // skipped and isSyncing cleared; a missing time of 0 always passes.
        if ((System.currentTimeMillis() - lastUpdateTime) <= updateIntervalMillis) {
            isSyncing = false;
            L.log("UpEventBlacklistUtil syncAppWhiteList 未到更新时间");
            return;
        }
        // The timestamp is written before the request, so a failed request still waits a full 24
        // hours before the next attempt.
        SPHelper.getInstance().putLongMmkv("update_black_list_time", System.currentTimeMillis());
        // Null when strData is empty or unparsable; emitDelayedConfig handles that as version 0.
        final UpEventBlackListConfig localConfig = parseConfig(strData);
        //延迟X秒触发
        Observable.<UpEventBlackListConfig>create(emitter -> emitDelayedConfig(delayMillis, localConfig, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(this::syncRemoteConfig)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onSyncDone, this::onNetworkError);
    }

    public Boolean handleResponse(UpEventBlackListConfig localConfig, ResponseModel<UpEventBlackListConfig> responseModel) {
        UpEventBlackListConfig data = responseModel.data;
        // When the server reports the latest version, the set is left as is, unless the local
        // config came from the asset (loacl_version -1).
        if (data.is_latest) {
            if (localConfig.loacl_version == -1) {
                //本地没有version
                applyConfig(localConfig);
            }
            return false;
        } else {
            // A newer config replaces both the in-memory set and the cached JSON.
            applyConfig(data);
            saveConfig(data);
            return true;
        }
    }

    public void onRequestError(UpEventBlackListConfig localConfig, Throwable throwable) {
        L.log("UpEventBlacklistUtil syncAppWhiteList  err:" + throwable.getMessage());
        // On failure the set stays unchanged, except that an asset-loaded local config
        // (loacl_version -1) is applied.
        if (localConfig.loacl_version == -1) {
            //本地没有version
            applyConfig(localConfig);
        }
    }

    /**
     * 原样抛出任意异常, 不做包装
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so checked exceptions pass through without a throws
        // clause. The method never returns normally, and its return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
