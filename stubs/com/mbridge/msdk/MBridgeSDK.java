// Stand-in for the Mintegral ads SDK (outside ad service): init only; no network.
package com.mbridge.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mintegral (MBridge) ads SDK: configuration and init, members the app uses
 * only; no network is called.
 */
public class MBridgeSDK {
    private boolean initialized;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void setConsentStatus(Context context, int status) {
    }

    public void setUserPrivateInfoType(Context context, String type, int status) {
    }

    public void init(Map<String, String> config, Context context) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
