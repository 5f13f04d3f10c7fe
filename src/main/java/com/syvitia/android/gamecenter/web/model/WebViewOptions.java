package com.syvitia.android.gamecenter.web.model;

/**
 * How the page asks a game window to open (openWebview options).
 */
public class WebViewOptions {
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    public boolean fullscreen;
    public boolean confirmBack;
    public int orientation;
    public long gid;
    public String encryptedOfflineUrl;
}
