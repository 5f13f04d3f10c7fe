/*
 * Turns a Retrofit response body into an object of type T. It reads the whole body as a string,
 * logs it, and parses that string with the TypeAdapter that the factory passed in. The Gson
 * argument is not stored.
 */
package com.cylerix.android.browser.net.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class DefaultGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    static {
        // 取出保存好的随机密码
        SPHelper.getInstance().getString("random_password_key", "");
    }
    private final TypeAdapter<T> adapter;

    DefaultGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        // string() reads the entire body into memory and consumes it, so the body cannot be read a
        // second time. Logging and parsing both use this copy.
        String body = responseBody.string();
        L.log("DefaultGsonResponseBodyConverter", "resp:  " + body);

        L.log("DefaultGsonResponseBodyConverter", "--------- 应答打印 end ---------------------------------------- ");
        return adapter.fromJson(body);
    }

}
