/*
 * Reads ad settings cached in shared preferences and parses them with Gson. These are a map of
 * unit configs keyed by ad id as a string, and splash ad lists picked by time window or at random.
 * When no unit config JSON is cached, the lookup returns null at once while a new thread resets
 * the stored update time, asks ServerApi to refresh the config and then runs the optional
 * callback. Every unit lookup re-reads and re-parses the whole JSON.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.syvitia.android.ad.common.GsonUtil;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.model.AdUnitConfig;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.model.SelfSplashAdConfig;
import com.syvitia.android.ad.model.SelfSplashAdResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Contrl {

    /**
     * 获取广告相关配置
     */
    public static HashMap<String, AdUnitConfig> loadAdUnitConfigs(Context context) {
        return loadAdUnitConfigsWithCallback(context, null);
    }

    /**
     * 清空配置更新时间并重新请求广告配置
     */
    static void refreshAdUnitConfigs(Context context, ILoadCallback onLoaded) {
        // The callback runs after refreshAdConfig returns, on the thread that called this method;
        // when called from loadAdUnitConfigsWithCallback, that is the new background thread.
        SharedprefApi.saveUpdateTime(context, 0L);
        ServerApi.refreshAdConfig(context);
        if (onLoaded != null) {
            onLoaded.onLoaded();
        }
    }

    /**
     * 获取开屏广告信息
     */
    public static SelfAdInfo getSplashAd(Context context) {
        String jsonStr = SharedprefApi.getSelfSplashAdJson(context);
        SelfSplashAdResponse response = null;
        try {
            // A parse failure is printed and treated as no splash ad.
            response = GsonUtil.getGson().fromJson(jsonStr, SelfSplashAdResponse.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (response == null) {
            return null;
        } else {
            SelfSplashAdConfig config = response.getData();
            if (config == null || config.getAdList() == null || config.getAdList().isEmpty()) {
                return null;
            }
            List<SelfAdInfo> adList = config.getAdList();
            if (adList == null) {
                return null;
            }

            long timeNow = System.currentTimeMillis();
            for (SelfAdInfo adInfo : adList) {
                // Both bounds are exclusive and the first match in list order wins: with start
                // 1000 and end 2000, times 1001 to 1999 qualify and 2000 does not.
                if (timeNow > adInfo.getEffective_start_time() && timeNow < adInfo.getEffective_end_time()) {
                    return adInfo;
                }
            }
            return null;
        }
    }

    public static HashMap<String, AdUnitConfig> loadAdUnitConfigsWithCallback(Context context, final ILoadCallback onLoaded) {
        String jsonStr = SharedprefApi.getAdUnitConfigJson(context);
        if (TextUtils.isEmpty(jsonStr)) {
            // Each call made while the cache is empty starts another refresh thread, and this call
            // still returns null.
            new Thread(() -> refreshAdUnitConfigs(context, onLoaded)).start();
            return null;
        }
        HashMap<String, AdUnitConfig> configs = null;
        try {
            configs = GsonUtil.getGson().fromJson(jsonStr, new TypeToken<HashMap<String, AdUnitConfig>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return configs;
    }


    public static void saveSplashResponse(Context context, String response) {
        SharedprefApi.saveSplashResponse(context, response);
        // Stores the current time as the update time, the value that refreshAdUnitConfigs resets
        // to 0.
        SharedprefApi.saveUpdateTime(context, System.currentTimeMillis());
    }

    public static String getSplashResponse(Context context) {
        return SharedprefApi.getSplashResponse(context);
    }

    public interface ILoadCallback {
        void onLoaded();
    }

    public static boolean isLowPriorityUnit(Context context, int adId) {
        AdUnitConfig config = getAdUnitConfig(context, adId);
        if (config == null) {
            return false;
        } else {
            // Only priority 1 counts as normal and any other value is low priority, while a
            // missing config counts as not low.
            return config.getPriority() != 1;
        }
    }

    public static SelfAdInfo pickRandomSplashAd(Context context, String orientation) {
        // The orientation string is itself the preferences key for the stored ad list.
        String jsonStr = SharedprefApi.getString(context, orientation);
        List<SelfAdInfo> adList = null;
        Type listType = new TypeToken<List<SelfAdInfo>>() {
        }.getType();
        try {
            adList = GsonUtil.getGson().fromJson(jsonStr, listType);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (adList == null || adList.isEmpty()) {
            return null;
        } else {
            int totalSize = adList.size();
            Random random = new Random();
            // nextInt returns 0 to size-1, so with 3 ads each index 0, 1 or 2 is equally likely.
            int index = random.nextInt(totalSize);
            return adList.get(index);
        }
    }

    public static void saveSharedValue(Context context, String key, String value) {
        SharedprefApi.putString(context, key, value);
    }

    /**
     * 获取广告配置信息
     */
    public static AdUnitConfig getAdUnitConfig(Context context, int adId) {
        HashMap<String, AdUnitConfig> configs = Contrl.loadAdUnitConfigs(context);
        if (configs == null || configs.size() == 0) {
            return null;
        } else {
            AdUnitConfig config = null;
            try {
                // Keys are decimal strings, so ad id 42 is looked up as "42".
                config = configs.get(String.valueOf(adId));
            } catch (Throwable e) {
            }
            return config;
        }
    }

    /** A unit is enabled when the ad config has an entry for it. */
    public static boolean isUnitEnabled(Context context, int adId) {
        // Returns false while no config is cached, even though that lookup starts a refresh.
        return getAdUnitConfig(context, adId) != null;
    }
}
