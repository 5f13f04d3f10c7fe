/*
 * Turns an encrypted response body into T. The body is read as a JSON wrapper and its result field
 * is AES-decrypted with a stored key. The plain JSON is checked for a non-zero error code before
 * the type adapter parses it.
 */
package com.pelrivik.android.base.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.pelrivik.android.base.net.model.ResponseError;
import com.pelrivik.android.base.net.model.SecretModel;
import com.pelrivik.android.base.utils.AesUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 自定义Gson转化器
 */
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    /**
     * Read once from preferences when the class loads. Because it is public and static, a later
     * change in preferences reaches here only if something assigns this field.
     */
    public static String randomPasswordKey = SPHelper.getInstance().getString("random_password_key", "");
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            String secretSource = value.string();

            L.log("AES解密 resp : " + secretSource);

            // 解密
            SecretModel secretModel = gson.fromJson(secretSource, SecretModel.class);
            String decryptJson = AesUtils.decrypt(randomPasswordKey, secretModel.result);

            L.log("AES解密 json :" + decryptJson);
            ResponseError error = gson.fromJson(decryptJson, ResponseError.class);
            // The decrypted JSON is parsed twice, first as ResponseError. A non-zero code is
            // thrown to the caller in place of a result.
            if (null != error && error.code != 0) {
                L.log("AES解密 " + "null != error && error.code != 0");
                throw error;
            }
            return adapter.fromJson(decryptJson);
        } catch (Exception e) {
            throw e;
        } finally {
            value.close();
        }
    }
}
