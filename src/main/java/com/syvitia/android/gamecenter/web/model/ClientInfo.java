/*
 * Gathers the host app's settings, the device id and the version name into public fields. toJson
 * serialises them with Gson by field name, so renaming a field changes the JSON key the page
 * reads.
 */
package com.syvitia.android.gamecenter.web.model;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvitia.common.AppUtil;
import com.syvitia.common.DeviceUtil;

/**
 * What the page learns about the host app through getClientInfo.
 */
public class ClientInfo {
    public String appId;
    public String deviceId;
    public String appVersion;
    public boolean isPortrait;
    public boolean isLandscape;
    public String channel;
    public String language;
    public int mode;
    public boolean allowBack;
    public boolean allowClose;
    public boolean allowShare;

    public ClientInfo(Activity activity, String appId, boolean isPortrait, boolean isLandscape, String channel,
                      String language, int mode, boolean allowBack, boolean allowClose, boolean allowShare) {
        this.appId = appId;
        // DeviceUtil returns "" rather than null when the id cannot be read, and AppUtil does the
        // same for the version, so both keys always appear. Channel and language are left out of
        // the JSON when null, because a default Gson skips null fields.
        this.deviceId = DeviceUtil.getDeviceId(activity);
        this.appVersion = AppUtil.getVersionName(activity);
        this.isPortrait = isPortrait;
        this.isLandscape = isLandscape;
        this.channel = channel;
        this.language = language;
        this.mode = mode;
        this.allowBack = allowBack;
        this.allowClose = allowClose;
        this.allowShare = allowShare;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
