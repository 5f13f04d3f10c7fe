/*
 * Signs each OkHttp request that passes through this interceptor for the game center. intercept
 * first gives a missing POST body, or an empty, untyped one, a "{}" JSON body. addSignedHeaders
 * then attaches four headers: a device-info JSON string, a random nonce, a millisecond timestamp
 * and a signature. The signature is an uppercase MD5 of the first three values plus a key chosen
 * by environment. Each call builds fresh values; the only shared state is the static random
 * source.
 */
package com.syvitia.android.gamecenter.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.android.gamecenter.GameCenterEnvironment;
import com.syvitia.common.AppUtil;
import com.syvitia.common.DeviceUtil;
import com.syvitia.paysdk.util.EncryptUtils;

import app.ads.interstitial.UsageTimeText;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHeaderInterceptor implements Interceptor {

    /**
     * A single SecureRandom instance supplies every nonce, and it can be shared by concurrent
     * calls to this interceptor.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request.Builder requestBuilder = chain.request().newBuilder();

        Request request = chain.request();
        String method = request.method();
        // 这里就开始写请求的拦截处理
        if ("POST".equalsIgnoreCase(method)) {
            RequestBody requestBody = request.body();
            // 空的POST请求补一个"{}"的JSON请求体
            if (requestBody == null || requestBody.contentLength() <= 0L && requestBody.contentType() == null) {
                requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "{}");
                requestBuilder.post(requestBody);
            }
        }
        try {
            // Signing runs on the rebuilt request so that the replacement body is kept; if signing
            // throws, the trace is printed and the original request is sent without the added body
            // and without the signed headers.
            request = addSignedHeaders(requestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.headers().toString();
        Response response;
        try {
            // The IOException is rethrown unchanged, so network failures still reach the caller.
            response = chain.proceed(request);
        } catch (IOException e) {
            throw e;
        }

        return response;
    }

    /**
     * 生成设备信息JSON,作为"base" header
     */
    private String buildDeviceInfoJson() {
        // The context, app language and app id are read from the GameCenterEnvironment singleton
        // on every request, so later changes to them show up in the next request.
        Context appContext = GameCenterEnvironment.getInstance().getContext();
        JSONObject jsonObject = new JSONObject();
        try {
            //获得当前设备唯一标示设备id
            jsonObject.put("device_id", DeviceUtil.getDeviceId(appContext));
            //获得当前设备操作系统 Android
            jsonObject.put("os", 1);
            //获得当前设备品牌型号
            jsonObject.put("device_model", Build.BRAND + " " + Build.MODEL);
            //获得当前应用语言
            jsonObject.put("app_lang", GameCenterEnvironment.getInstance().getAppLanguage());
            //获得当前系统语言
            jsonObject.put("sys_lang", DeviceUtil.getSystemLanguage());
            //获得当前应用版本名
            jsonObject.put("app_version", AppUtil.getVersionName(appContext));
            //获得当前系统版本名,android手机是android系统版本号
            jsonObject.put("sys_version", Build.VERSION.RELEASE);
            //获得渠道号
            jsonObject.put("channel", "gms");
            //设置时区
            jsonObject.put("timezone", "GMT" + UsageTimeText.Helper.getTimeZoneOffset());
            jsonObject.put("app_id", GameCenterEnvironment.getInstance().getAppId());
        } catch (JSONException e) {
            // A JSONException drops only the keys not yet written; the partial object is still
            // returned and used as the base header.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 生成随机字符串
     */
    private String generateNonce() {
        StringBuilder stringBuilder = new StringBuilder();
        // The loop runs ten times (0 through 9), each time adding one of 26 offsets to 97, the
        // code for 'a'. The result is ten lowercase letters, such as qwertyuiop.
        for (byte i = 0; i <= 9; i++) {
            stringBuilder.append((char) (NONCE_RANDOM.nextInt(26) + 97));
        }
        return stringBuilder.toString();
    }

    /**
     * 添加签名header
     */
    private Request addSignedHeaders(Request request) {
        HashMap<String, String> headerHashMap = new HashMap<>();
        headerHashMap.put("base", buildDeviceInfoJson());
        request.body();
        headerHashMap.put("nonce", this.generateNonce());
        headerHashMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        //上面添加完headerHashMap的base,nonce,timestamp
        //要添加sign
        headerHashMap.put("sign", this.computeSignature(headerHashMap));

        Request.Builder requestBuilder = request.newBuilder();
        // header() replaces any header of the same name already on the request, so caller-supplied
        // base, nonce, timestamp or sign values are overwritten. HashMap iteration order does not
        // matter here because headers are keyed by name.
        ArrayList<String> headerKeyList = new ArrayList<>();
        headerKeyList.addAll(headerHashMap.keySet());
        for (int i = 0; i < headerKeyList.size(); i++) {
            String v = headerKeyList.get(i);
            requestBuilder.header(v, headerHashMap.get(v) != null ? headerHashMap.get(v) : "");
        }
        return requestBuilder.build();
    }

    /**
     * 计算签名
     */
    private String computeSignature(HashMap<String, String> headerHashMap) {
        StringBuilder sbSign = new StringBuilder();
        //按固定顺序拼接参数,最后加上'&key={KEY}'后取摘要并转大写
        String[] keyArray = {"base", "nonce", "timestamp"};
        // Pairs are joined in this fixed order, not HashMap order, and absent keys are skipped
        // with no stray "&", e.g. base={...}&nonce=qwertyuiop&timestamp=1712345678901&key=...
        for (int i = 0; i < keyArray.length; i++) {
            String it = keyArray[i];
            if (headerHashMap.containsKey(it)) {
                if (!TextUtils.isEmpty(sbSign)) {
                    sbSign.append("&");
                }
                sbSign.append(it);
                sbSign.append("=");
                sbSign.append(headerHashMap.get(it));
            }
        }
        // The key is appended only to the string being signed and is never sent as a header;
        // isTestEnvironment picks it at call time.
        sbSign.append("&key=" + (GameCenterEnvironment.getInstance().isTestEnvironment() ?
                "YOUR_TEST_SIGN_KEY" : "YOUR_PROD_SIGN_KEY"));

        // The hex digest is upper-cased, so "ab12…" becomes "AB12…", and that string becomes the
        // sign header.
        return EncryptUtils.md5Hex(sbSign.toString()).toUpperCase();
    }
}
