/*
 * Builds a JSON description of the device and app and signs it. The constructor collects device,
 * locale, version, network and screen values into the base JSON string. It then stamps the current
 * time in milliseconds and a 10-character random nonce, and computes an uppercase MD5 hex
 * signature over base, nonce, timestamp and the caller's key. The getters expose those four
 * values, which do not change after construction.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.device.CommonUtils;
import app.storage.NetworkUtil;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.common.DUIDUtil;
import com.syvitia.common.DeviceUtil;
import app.device.DisplayInfo;
import app.device.Hashing;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ADHttpBuild {
    private String sign;
    private String base;
    private long timestamp;
    private String nonce;

    /**
     * Any exception while building is caught and printed, so every field assigned after the
     * failing step stays null, or 0 for the timestamp, and getSign can then return null.
     */
    public ADHttpBuild(final Context context, final String key, final String appLanguage, final String appId, final String adAppId) {
        try {
            JSONObject json = new JSONObject();
            json.put("os", 1);
            json.put("device_id", DeviceUtil.getDeviceId(context));
            json.put("guid", DUIDUtil.getGuid(context));
            json.put("device_model", DeviceUtil.getDeviceModel());
            json.put("app_lang", appLanguage);
            json.put("sys_lang", DeviceUtil.getSystemLanguage());
            json.put("app_version", 12000034);
            json.put("sys_version", Build.VERSION.RELEASE);
            json.put("channel", "");
            json.put("version_name", UIUtil.getVersionName(context));
            json.put("i_sys_version", String.valueOf(Build.VERSION.SDK_INT));
            json.put("app_id", appId);
            json.put("ad_app_id", adAppId);
            json.put("network_type", NetworkUtil.getNetworkType());
            json.put("screen_width", DisplayInfo.getScreenWidth());
            json.put("screen_height", DisplayInfo.getScreenHeight());
            this.base = json.toString();
            // The timestamp is taken after the JSON is built, and the same value is both signed
            // and returned by getTimestamp.
            this.timestamp = System.currentTimeMillis();
            this.nonce = CommonUtils.randomString(10);

            // TreeMap iterates keys in sorted order, giving base, nonce, timestamp. The signing
            // string is then "base=<json>&nonce=<10 chars>&timestamp=<ms>&key=<key>".
            Map<String, Object> map = new TreeMap<>();
            map.put("base", this.base);
            map.put("nonce", this.nonce);
            map.put("timestamp", this.timestamp);

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> param : map.entrySet()) {
                String tempKey = param.getKey();
                Object value = param.getValue();
                // Only a key named content is skipped; base, nonce and timestamp all pass, so each
                // pair ends with '&' before the key pair is appended.
                if (TextUtils.isEmpty(tempKey) || !tempKey.equals("content")) {
                    sb.append(tempKey).append("=").append(value).append("&");
                }
            }
            sb.append("key").append("=").append(key);
            // The hex digest returned by Hashing.md5Hex is uppercased before it is stored as the
            // signature.
            this.sign = Hashing.md5Hex(sb.toString()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBase() {
        return base;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
