package com.syvitia.android.gamecenter.model;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * What the game page hands the host app when its JS bridge starts (GameCallBack.onAppInit).
 */
public class AppInitModel {
    public Activity activity;
    public WebView webView;
    public ViewGroup adContainer;
    public String channel;
    public String language;
    public boolean isDebug;
    public String exemptIdFirst;
    public String exemptIdSecond;
    public boolean useGlobalAppKey;
}
