package com.cylerix.android.keepsafe.data.net.model;

/**
 * Device and app facts sent as JSON in each backend request's "metadata" header.
 */
public class MetaData {
    public String deviceId;
    public String deviceModel;
    public int appVersion;
    public String outerVersion;
    public String sysVersion;
    public String down;
    public String sysLang;
    public String lang;
    public String userid;
    public String token;
    public String snId;
    public String timezone;
}
