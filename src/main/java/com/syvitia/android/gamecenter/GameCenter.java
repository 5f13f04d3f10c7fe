/*
 * Configures and launches the game-center web page. Builder setters either store values in the
 * shared GameCenterEnvironment singleton or put extras into one Intent. start and buildIntent then
 * aim that Intent at GameWebActivity, add a new-task flag for non-activity contexts and, for a
 * nonzero game id, point the URL at that game. start also checks that env, language and channel
 * were set, and throws otherwise. Static fields hold global switches and the game callback, and
 * getSharedString reads preferences while moving keys from the old store to the new one.
 */
package com.syvitia.android.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.android.gamecenter.utils.GCSharedPref;
import com.syvitia.android.gamecenter.utils.OldSharedPref;
import com.syvitia.android.gamecenter.web.GameWebActivity;
import com.syvitia.android.gamecenter.web.IGameCenterJS;

/**
 * 游戏启动类
 */
public class GameCenter {

    /**
     * Environment codes for Builder.setEnv; envUnset marks a builder whose environment was never
     * chosen.
     */
    public static int envUnset = -1;
    public static int envTest = 1;
    public static int envProd = 2;
    public static boolean enabled = true;
    /** Whether closing a game web page also clears the WebView's disk cache. */
    public static boolean clearCacheFiles;

    /**
     * Global receiver for game events; as a static field, one callback serves every game.
     */
    public static GameCallBack callBack;

    /**
     * 读取 SharedPreferences 中的字符串，老的 SharedPreferences 中的值会迁移到新的中。
     */
    public static String getSharedString(Context context, String key, String defaultValue) {
        // 根据key读取 SharedPreferences
        String value = GCSharedPref.getString(context, key, null);
        // 若值为空，则读取老的 SharedPreferences 的key
        if (value == null) {
            // Falls back to the old store only when the new store has no value for the key.
            value = OldSharedPref.getString(context, key, null);
            // 若老的SharedPreferences 的key有值，则写入SharedPreferences 的key。同时清除老的 SharedPreferences 的key。
            if (value != null) {
                GCSharedPref.putString(context, key, value);
                // The old entry is removed after copying, so each key migrates once; a key absent
                // from both stores gives defaultValue and nothing is written.
                OldSharedPref.remove(context, key);
            }
        }
        // 若值依旧为空，直接返回默认值
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Each setter returns the builder for chaining; environment, language, channel and app key go
     * into process-wide state at once, before start runs.
     */
    public static class Builder {
        /**
         * One Intent is kept and changed by every setter, so start and buildIntent reuse the
         * extras and flags set earlier.
         */
        private final Intent intent;
        /**
         * 0 means no game to open, so the URL stays at the base page.
         */
        private Long gameId = 0L;
        private int env = envUnset;
        private String baseUrl;

        public Builder() {
            intent = new Intent();
        }

        /**
         * 必填
         *
         * @param env 环境：测试环境和生产环境
         */
        public Builder setEnv(int env) {
            // Also switches the global debug flag on IGameCenterJS.
            this.env = env;
            GameCenterEnvironment.getInstance().setEnvironment(env);
            if (env == envTest) {
                IGameCenterJS.isDebug = true;
                intent.putExtra("EXTRA_URL", GameCenterEnvironment.host("http://10.0.2.237/?igg-debug=true"));
            } else if (env == envProd) {
                IGameCenterJS.isDebug = false;
                intent.putExtra("EXTRA_URL", GameCenterEnvironment.host("https://h5-game.example"));
            }
            // baseUrl is read back from the intent, so for an env other than test or prod it is
            // whatever EXTRA_URL held before, or null.
            baseUrl = intent.getStringExtra("EXTRA_URL");
            return this;
        }

        /**
         * 设置语言，必填
         */
        public Builder setLanguage(String language) {
            GameCenterEnvironment.getInstance().setLanguage(language);
            return this;
        }

        /**
         * 是否显示顶部导航栏
         */
        public Builder setNavBarVisible(boolean visible) {
            intent.putExtra("EXTRA_NAVBAR", visible);
            return this;
        }

        /**
         * 谷歌登录的id
         */
        public Builder setGoogleServerClientId(String googleServerClientId) {
            intent.putExtra("EXTRA_GOOGLE_SERVER_CLIENT_ID", googleServerClientId);
            return this;
        }

        /**
         * 游戏中心appKey
         */
        public Builder setAppKey(String key) {
            GameCenterEnvironment.getInstance().setAppKey(key);
            return this;
        }

        public Builder addFlags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        /**
         * 设置渠道号，必填
         */
        public Builder setChannel(String channel) {
            GameCenterEnvironment.getInstance().setChannel(channel);
            return this;
        }

        /**
         * 设置是否启动原生底部bar
         */
        public Builder setTabBarVisible(boolean isShow) {
            intent.putExtra("EXTRA_TABBAR", isShow);
            return this;
        }

        /**
         * 设置是否debug
         */
        public Builder setDebugWebView(boolean flag) {
            intent.putExtra("EXTRA_DEBUG_WEBVIEW", flag);
            return this;
        }


        /**
         * Validation runs before the null-context check, so missing settings throw even when the
         * context is null.
         */
        public void start(Context context) {
            if (env == envUnset) {
                throw new RuntimeException("env" + "必须得赋值");
            }
            if (TextUtils.isEmpty(GameCenterEnvironment.getInstance().getLanguage())) {
                throw new RuntimeException("appLanguage" + "必须得赋值");
            }
            if (TextUtils.isEmpty(GameCenterEnvironment.getInstance().getChannel())) {
                throw new RuntimeException("channel" + "必须得赋值");
            }
            if (context == null)
                return;
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {//在Activity 中直接启动还是不要添加Flag
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            //容错，gameId默认为0
            if (gameId != 0) {
                // For example, gameId 42 turns a baseUrl B into B/#/?action=playGame&gameId=42;
                // the comparison unboxes gameId, so it must not be null.
                String url = baseUrl;
                url += "/#/?action=playGame&gameId=" + gameId;
                intent.putExtra("EXTRA_URL", url);
            }
            intent.setClass(context, GameWebActivity.class);
            context.startActivity(intent);
        }

        /**
         * The app id is sent to the page as an extra and also stored in the environment.
         */
        public Builder setAppId(String appId) {
            intent.putExtra("EXTRA_APP_ID", appId);
            GameCenterEnvironment.getInstance().setAppId(appId);
            return this;
        }


        /**
         * 设置跳转游戏id
         */
        public Builder setGameId(Long gameId) {
            this.gameId = gameId;
            return this;
        }

        /**
         * 关闭插屏广告
         */
        public Builder setBlockInterstitial(boolean value) {
            intent.putExtra("EXTRA_BLOCKINTERSTITIAL", value);
            return this;
        }

        /**
         * 创建Intent
         */
        public Intent buildIntent(Context context) {
            // Unlike start, no settings are checked, and a null context returns the intent without
            // setting its class or flags.
            if (context == null)
                return intent;
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            //容错，gameId默认为0
            if (gameId != 0) {
                String url = baseUrl;
                url += "/#/?action=playGame&gameId=" + gameId;
                intent.putExtra("EXTRA_URL", url);
            }
            intent.setClass(context, GameWebActivity.class);
            return intent;

        }

    }
}
