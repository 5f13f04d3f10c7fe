/*
 * Retrofit converter factory that shares one Gson. Responses go through GsonResponseBodyConverter,
 * so they are decrypted and checked for error codes. Request bodies go through
 * GsonRequestBodyConverter. Each converter gets the Gson adapter for the declared type.
 */
package com.pelrivik.android.base.net;

import com.google.gson.Gson;
import com.syvitia.android.gamecenter.net.GsonRequestBodyConverter;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonResponseBodyConverter<T> extends Converter.Factory {
    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static JsonResponseBodyConverter create(Gson gson) {
        return new JsonResponseBodyConverter(gson);
    }

    private final Gson gson;

    private JsonResponseBodyConverter(Gson gson) {
        // Fails when the factory is built rather than on the first request.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up here and kept in the converter, so every response it handles
        // reuses it.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // Requests are not encrypted on this side; whatever GsonRequestBodyConverter writes is
        // what gets sent.
        return new GsonRequestBodyConverter(gson, adapter);
    }
}
