package com.syvitia.android.gamecenter;

import android.content.Context;
import android.net.Uri;

import app.base.AppContextHolder;

/**
 * Game center settings shared by the builder, the web pages and the API client: language, app
 * key, channel and the environment (test or release).
 *
 * Setting: the system property keepsecure.server (the address of the stub server, see
 * StubServer) moves the portal and API hosts to that server; scheme, host and port are replaced,
 * path and query are kept.
 */
public class GameCenterEnvironment {
    public static final int TEST_ENVIRONMENT = 1;
    public static final int RELEASE_ENVIRONMENT = 2;

    private static final GameCenterEnvironment INSTANCE = new GameCenterEnvironment();

    private int environment = RELEASE_ENVIRONMENT;
    private String language;
    private String appKey;
    private String channel;
    private String appId;

    public static GameCenterEnvironment getInstance() {
        return INSTANCE;
    }

    /** The url with its host moved to the keepsecure.server setting when that is set. */
    public static String host(String url) {
        String server = System.getProperty("keepsecure.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri to = Uri.parse(server);
        return uri.buildUpon().scheme(to.getScheme()).encodedAuthority(to.getEncodedAuthority()).build().toString();
    }

    public Context getContext() {
        return AppContextHolder.getInstance().getContext();
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public boolean isTestEnvironment() {
        return environment == TEST_ENVIRONMENT;
    }

    public boolean isTestEnv() {
        return isTestEnvironment();
    }

    public String getLanguage() {
        return language;
    }

    public String getAppLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
