/*
 * Acts as a Retrofit converter factory that uses one Gson instance in both directions. For each
 * declared request or response type, it looks up a Gson TypeAdapter and wraps it in a request
 * converter or a response converter.
 */
package com.cylerix.android.browser.net.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.gamecenter.net.GsonRequestBodyConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class DefaultJsonResponseBodyConverter extends Converter.Factory {
    private final Gson gson;

    private DefaultJsonResponseBodyConverter(Gson gson) {
        // Rejecting null here stops both converter methods from failing later on the first call.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }


    /**
     * Because the constructor is private, this method is the only way to create the factory.
     */
    public static DefaultJsonResponseBodyConverter create(Gson gson) {
        return new DefaultJsonResponseBodyConverter(gson);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Gson builds or caches an adapter for the exact declared type, generics included, so the
        // request body is serialized to match it.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    /**
     * 返回值的解析工程（ResponseBody转换成具体的结果类）
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The resulting converter parses the response body with this adapter.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new DefaultGsonResponseBodyConverter<>(gson, adapter);
    }
}
