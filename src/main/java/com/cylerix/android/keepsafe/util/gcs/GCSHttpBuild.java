/*
 * Computes the signature for a request to the file service. The constructor first builds a JSON
 * string of device details. It writes that string, a millisecond timestamp and a random nonce into
 * the caller's sorted map, and merges in any extra headers from the listener. It then joins the
 * entries as key=value pairs in the map's key order, appends the secret and takes an uppercase MD5
 * hex digest. The getters return the same base, nonce, timestamp and extra headers that went into
 * the digest, so the caller can send them as headers.
 */
package com.cylerix.android.keepsafe.util.gcs;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.config.DebugConfig;
import app.device.CommonUtils;
import app.device.Hashing;
import com.syvitia.common.AppUtil;
import com.syvitia.common.DeviceUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class GCSHttpBuild {
    private String base;
    private Map<String, String> headers;
    private String nonce;
    private long timestamp;
    private String sign;

    /**
     * The caller's map is changed in place: base, nonce, timestamp and extra headers are written
     * into it and overwrite entries with the same keys. If a step throws, the exception is only
     * printed and later fields keep their defaults, so getSign can return null.
     */
    public GCSHttpBuild(Context context, TreeMap<String, Object> treeMap, String secretKey, GCSTokenGet.OnExtendHeadersListener listener) {
        try {
            //base_info
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("os", 1);
            jsonObject.put("device_id", DeviceUtil.getDeviceId(context));
            jsonObject.put("user_id", 0);
            jsonObject.put("device_model", DeviceUtil.getDeviceModel());
            jsonObject.put("app_lang", "en");
            jsonObject.put("sys_lang", "en");
            jsonObject.put("app_version", AppUtil.getVersionName(context));
            jsonObject.put("sys_version", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.put("channel", "");

            base = jsonObject.toString();
            timestamp = System.currentTimeMillis();
            nonce = CommonUtils.randomString(10);

            treeMap.put("base", base);
            treeMap.put("nonce", nonce);
            treeMap.put("timestamp", timestamp);

            if (listener != null) {
                Map<String, String> map = listener.getExtraHeaders();
                headers = map;
                if (map != null) {
                    // Extra headers join the signed fields as well as being returned through
                    // getHeaders.
                    treeMap.putAll(map);
                }
            }

            StringBuffer buffer = new StringBuffer();
            Set<Map.Entry<String, Object>> entrySet = treeMap.entrySet();
            Map.Entry<String, Object> entry;
            for (Iterator<Map.Entry<String, Object>> it = entrySet.iterator(); it.hasNext(); ) {
                entry = it.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                //skip content body
                if (TextUtils.isEmpty(key) || ((!key.equals("content")) && (listener != null ? !listener.shouldSkipHeader(key) : true))) {
                    buffer.append(key);
                    buffer.append("=");
                    buffer.append(value);
                    buffer.append("&");
                }
            }
            // The secret comes last, after the trailing '&', e.g.
            // "apply_token=1&base={...}&file_key=ab..&name=x.jpg&nonce=..&timestamp=..&key=SECRET".
            buffer.append("key");
            buffer.append("=");
            buffer.append(secretKey);

            if (DebugConfig.isDebug()) {
                // the secret key itself is left out of the log
                Log.d("AAAAAAA 签名加密前", buffer.substring(0, buffer.length() - String.valueOf(secretKey).length()));
            }

            // The whole string, secret included, is hashed, so any change to key order, value text
            // or secret gives a different sign.
            sign = Hashing.md5Hex(buffer.toString()).toUpperCase();

            if (DebugConfig.isDebug()) {
                Log.d("AAAAAAA 加密后", sign);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBase() {
        return base;
    }

    public Map<String, String> getHeaders() {
        return headers;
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
