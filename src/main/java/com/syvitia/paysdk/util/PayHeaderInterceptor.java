/*
 * OkHttp interceptor that signs each outgoing request through headers. A POST without a usable
 * body first gets a "{}" JSON body. Then a device-info JSON, the body text, a nonce, a timestamp
 * and a token are hashed into a sign. A second hash ties that sign to the app id and sign key. All
 * values except the body text are attached as headers, and the body itself is sent unchanged.
 */
package com.syvitia.paysdk.util;

import android.os.Build;
import android.text.TextUtils;

import com.syvitia.common.DUIDUtil;
import com.syvitia.common.DeviceUtil;
import com.cylerix.android.keepsafe.util.CleanTimeUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the signed pay headers to every request.
 */
public class PayHeaderInterceptor implements Interceptor {

    /**
     * A single SecureRandom is shared by all nonce generations.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * The JSON goes into the "base" header and is part of the sign. If a JSONException occurs, the
     * fields added up to that point are still returned.
     */
    private String buildBaseJson() {
        JSONObject param = new JSONObject();
        try {
            param.put("device_id", DeviceUtil.getDeviceId(PayEnvironment.INSTANCE.getContext())); //device_id
            param.put("os", 1); //os
            param.put("device_model", Build.BRAND+' '+Build.MODEL); //device_model
            param.put("app_lang", PayEnvironment.INSTANCE.getAppLang()); //appLang
            param.put("sys_lang", DeviceUtil.getSystemLanguage()); //sysLang
            param.put("app_version", PayEnvironment.INSTANCE.getVersionCode()); //appVersion
            param.put("sys_version", Build.VERSION.RELEASE); //systemVersion
            param.put("channel", "gms"); //channel
            param.put("timezone", "GMT"+CleanTimeUtil.Companion.getTimeZoneOffsetString()); //timeZone
            param.put("guid", DUIDUtil.getGuid(PayEnvironment.INSTANCE.getContext())); //guid
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param.toString();
    }

    private String randomNonce(){
        StringBuilder lowerCaseBuilder=new StringBuilder();
        // The loop runs for i from 0 to 9, producing ten characters. nextInt(26) + 97 spans 'a' to
        // 'z'.
        for (int i = 0; i <= 9; i++){
            char lowerChar = (char) (NONCE_RANDOM.nextInt(26) + 97);
            lowerCaseBuilder.append(lowerChar);
        }
        return lowerCaseBuilder.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();

        // The untouched request is kept as the fallback if signing fails.
        Request ogrinal = chain.request();

        // Only deal with POST method.
        if ("POST".equalsIgnoreCase(ogrinal.method())) {
            RequestBody requestBody = ogrinal.body();
            // A body with unknown length (-1) but a content type is kept. Only a missing body, or
            // one with no length and no type, is replaced, so the data field always has content to
            // sign.
            if (requestBody == null || (requestBody.contentLength() <= 0 && requestBody.contentType() == null)) {
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "{}");
                requestBuilder.post(body);
            }
        }

        Request request;
        try {
            // If signing throws, the original request is sent without the pay headers and without
            // the substituted "{}" body.
            request = addSignedParams(requestBuilder.build());
        }catch (Exception e){
            e.printStackTrace();
            request = ogrinal;
        }

        String url = request.url().toString();

        try {
            return chain.proceed(request);
        } catch (Exception ex) {
            throw  ex;
        }
    }

    private Request addSignedParams(Request request) throws IOException {

        HashMap<String, String> param = new HashMap<String, String>();

        param.put("base", buildBaseJson());

        RequestBody body = request.body();
        if (body != null) {
            // Reads the whole body into memory, because the body text is part of the signed
            // string.
            param.put("data", bodyToString(body));
        }

        param.put("nonce", randomNonce());
        param.put("timestamp", String.valueOf(System.currentTimeMillis()));
        param.put("token", "555");
        // The sign is computed before pc_app_id and pc_sign are added, so neither is covered by
        // it.
        param.put("sign", buildSign(param));
        param.put("pc_app_id", PayEnvironment.INSTANCE.getAppId());//app_id
        // String concatenation turns an unset app id or sign key into the text "null" inside the
        // hashed string.
        String str ="pc_app_id=" + PayEnvironment.INSTANCE.getAppId() + "&sign=" + param.get("sign")
                          + "&token=" + param.get("token") + "&key="+ PayEnvironment.INSTANCE.getSignKey();
        param.put("pc_sign", EncryptUtils.md5Hex(str).toUpperCase());
        // The body text is used only for signing and is not sent as a header.
        if (param.containsKey("data")){
            param.remove("data");
        }

        // 加签
        Request.Builder request_new = request.newBuilder();

        List<String> keys = new ArrayList<String>();
        keys.addAll(param.keySet());
        // HashMap order is unspecified, so header order varies; the sign does not depend on it.
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // Null values, such as an unset app id, are sent as empty headers. header() replaces
            // any existing header with the same name.
            String value = (param.get(key) != null) ? param.get(key) : "";
            request_new.header(key, value);
        }
        request = request_new.build();
        return request;
    }

    private  String buildSign(HashMap<String,String> map){

        // A fixed key order makes the signed string reproducible. Absent keys, such as data when
        // there is no body, are skipped entirely.
        String[] needParam = new String[]{"base","data","nonce","timestamp","token"};

        StringBuilder unMd5Sign = new StringBuilder();
        for (int i =0; i < needParam.length ;i++) {
            String key = needParam[i];
            if(map.containsKey(key)){
                // The "&" is written only between pairs, giving
                // "base=…&nonce=…&timestamp=…&token=…" when there is no data.
                if(!TextUtils.isEmpty(unMd5Sign)){
                    unMd5Sign.append("&");
                }
                unMd5Sign.append(key).append("=").append(map.get(key));
            }
        }

        // The constant is appended straight after the last value, with no separator.
        unMd5Sign.append("SIGN_SALT_PLACEHOLDER");
        return EncryptUtils.md5Hex(unMd5Sign.toString()).toUpperCase();
    }

    /**
     * Copies the body into an okio Buffer. It decodes with the content type's charset, or UTF-8
     * when none is given.
     */
    private String bodyToString(final RequestBody request) throws IOException {
        final RequestBody copy = request;
        final Buffer buffer = new Buffer();
        copy.writeTo(buffer);
        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = request.contentType();
        return buffer.readString(contentType != null ? contentType.charset(charset) : charset);
    }
}
