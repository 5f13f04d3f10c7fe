/*
 * Sends signed requests to the file service over OkHttp. requestApplyToken asks for an upload
 * token for one file, and reportSuccess tells the service that a file was stored. Both build a
 * sorted map of the fields to sign and hand it to GCSHttpBuild. They send its base, timestamp,
 * nonce and sign plus any extra headers, then post a JSON body and block until the reply arrives.
 * sha256Hex supplies the content hash used as a file key, and the static listener is shared by
 * both requests.
 */
package com.cylerix.android.keepsafe.util.gcs;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.common.MLog;
import app.config.DebugConfig;
import com.syvitia.libs.base.http.OkHttpUtility;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCSTokenGet {
    /**
     * Read on each request and set through UploadToGCS.setExtendHeadersListener; when null, only
     * the four signature headers are sent and every non-content key is signed.
     */
    public static OnExtendHeadersListener extendHeadersListener;

    /**
     * Returns the parsed response, or null when any step throws, network and JSON errors included;
     * the call blocks, so it must run off the main thread.
     */
    private static TokenRespones requestToken(Context context, String gcsUrl, String fileKey, String fileName, String applyToken, String secretKey) {
        OkHttpClient httpClient = OkHttpUtility.getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(gcsUrl + "/file/token");
        builder.get();
        try {

            // The same three values go into this signature map and, separately, into the JSON body
            // built below.
            TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
            treeMap.put("apply_token", applyToken);
            treeMap.put("file_key", fileKey);
            treeMap.put("name", fileName);

            GCSHttpBuild httpBuild = new GCSHttpBuild(context, treeMap, secretKey, extendHeadersListener);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apply_token", applyToken);
            jsonObject.put("file_key", fileKey);
            jsonObject.put("name", fileName);

            builder.addHeader("base", httpBuild.getBase());
            builder.addHeader("timestamp", String.valueOf(httpBuild.getTimestamp()));
            builder.addHeader("nonce", httpBuild.getNonce());
            builder.addHeader("sign", httpBuild.getSign());

            if (DebugConfig.isDebug()) {
                Log.d("AAAAAAA 请求头" + "  " + "base", httpBuild.getBase());
                Log.d("AAAAAAA 请求头" + "  " + "timestamp", String.valueOf(httpBuild.getTimestamp()));
                Log.d("AAAAAAA 请求头" + "  " + "nonce", httpBuild.getNonce());
                Log.d("AAAAAAA 请求头" + "  " + "sign", httpBuild.getSign());
            }

            Map<String, String> headers = httpBuild.getHeaders();
            if (headers != null) {
                addHeaders(builder, headers);
            }

            // post replaces the GET set earlier, so the request goes out as a POST carrying the
            // JSON body.
            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));

            Call call = httpClient.newCall(builder.build());
            Response response = call.execute();
            if (response != null) {
                String json = response.body().string();
                //使用泛型
                Gson googleJson = new Gson();
                Type type = new TypeToken<TokenRespones>() {
                }.getType();
                // If the TypeToken parse gives no data, the body is parsed once more with the
                // plain class and that result is returned; a reply with a non-zero code still
                // comes back as an object for the caller to check.
                TokenRespones result = googleJson.fromJson(json, type);
                if (result.getData() == null) {
                    return googleJson.fromJson(json, TokenRespones.class);
                }
                return result;
            }
        } catch (Exception e) {
            System.out.println("~~~~~GCS token报错");
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The apply_token field is always "1" for this call.
     */
    public static TokenRespones requestApplyToken(Context context, String gcsUrl, String fileKey, String fileName, String secretKey) {
        return requestToken(context, gcsUrl, fileKey, fileName, "1", secretKey);
    }

    /**
     * Headers are added in the map's iteration order, and each one is logged only when DebugConfig.isDebug()
     * is set.
     */
    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            // addHeader appends rather than replaces, so an extra header named base, timestamp,
            // nonce or sign would be sent twice.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
                if (DebugConfig.isDebug()) {
                    Log.d("AAAAAAA 请求头 ", entry.getKey() + ": " + entry.getValue());
                }
            }
        }
    }

    /**
     * Returns the reply's integer "code", 0 if that field is missing, or -1 when the request or
     * JSON parsing throws. The body is {"content":[{"file_key":...,"path":...}]}, and since
     * "content" is never signed, the signature covers only base, nonce, timestamp and extra
     * headers.
     */
    public static int reportSuccess(Context context, String gcsUrl, String fileKey, String fileName, String secretKey) {
        OkHttpClient client = OkHttpUtility.getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(gcsUrl + "/file/success");
        builder.get();
        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject array = new JSONObject();
            array.put("file_key", fileKey);
            array.put("path", fileName);

            jsonArray.put(array);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", jsonArray);

            TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
            treeMap.put("content", jsonArray);

            GCSHttpBuild httpBuild = new GCSHttpBuild(context, treeMap, secretKey, extendHeadersListener);

            builder.addHeader("base", httpBuild.getBase());
            builder.addHeader("timestamp", String.valueOf(httpBuild.getTimestamp()));
            builder.addHeader("nonce", httpBuild.getNonce());
            builder.addHeader("sign", httpBuild.getSign());

            if (DebugConfig.isDebug()) {
                Log.d("AAAAAAA 请求头 base", httpBuild.getBase());
                Log.d("AAAAAAA 请求头 timestamp", String.valueOf(httpBuild.getTimestamp()));
                Log.d("AAAAAAA 请求头 nonce", httpBuild.getNonce());
                Log.d("AAAAAAA 请求头 sign", httpBuild.getSign());
            }

            Map<String, String> headers = httpBuild.getHeaders();
            if (headers != null) {
                addHeaders(builder, headers);
            }

            builder.post(RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()));

            Call call = client.newCall(builder.build());
            Response response = call.execute();
            if (response != null) {
                String result = response.body().string();
                JSONObject json = new JSONObject(result);
                MLog.debug("GCSTokenGet", "server iRet = " + json.optInt("code"));
                return json.optInt("code");
            } else {
                MLog.debug("GCSTokenGet", "server error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Streams the input through SHA-256 in 1 KB chunks and closes it after a full read; returns an
     * empty string on any error.
     */
    public static String sha256Hex(InputStream is) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                digest.update(buffer, 0, len);
            }
            is.close();
            byte[] mdbytes = digest.digest();

            // convert the byte to hex format
            return String.format("%064x", new BigInteger(1, mdbytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * getExtraHeaders supplies headers that are both signed and sent; shouldSkipHeader is asked
     * about each signed key and, when true, keeps that key out of the signature, though an extra
     * header with that key is still sent.
     */
    public interface OnExtendHeadersListener {
        Map<String, String> getExtraHeaders();

        boolean shouldSkipHeader(String key);
    }
}
