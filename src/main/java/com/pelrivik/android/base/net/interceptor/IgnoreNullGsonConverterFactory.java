/*
 * Retrofit converter factory that reads and writes plain JSON with one default Gson instance and
 * no decryption. Responses are parsed with the adapter for the declared type, looked up at
 * conversion time. Request objects are written through the type's adapter into an in-memory buffer
 * and sent as UTF-8 JSON. ListTypeAdapter is a Gson deserializer that builds a list element by
 * element and leaves out elements that fail to parse.
 */
package com.pelrivik.android.base.net.interceptor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.pelrivik.android.base.utils.L;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class IgnoreNullGsonConverterFactory extends Converter.Factory {
    /**
     * Built with default settings and shared by both converters this factory returns.
     */
    private Gson gson = new Gson();

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new IgnoreNullGsonResponseBodyConverter<Object>(gson, type);
    }

    /**
     * 对象 -》json
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new IgnoreNullGsonRequestBodyConverter<>(gson, adapter);
    }

    private static final class IgnoreNullGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final Type type;

        IgnoreNullGsonResponseBodyConverter(Gson gson, Type type) {
            this.gson = gson;
            this.type = type;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
                // The adapter is fetched from gson on each call rather than kept. The cast to T is
                // unchecked, so a type mismatch only shows up where the caller uses the value.
                return (T) gson.getAdapter(TypeToken.get(type)).fromJson(value.charStream());
            } finally {
                // Closed even when parsing throws, so the body is always released.
                value.close();
            }
        }
    }

    private static final class IgnoreNullGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF8 = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        IgnoreNullGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter flushes the OutputStreamWriter into the buffer. Without it,
            // readByteString could miss characters still held in the writer.
            jsonWriter.close();
            return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
        }
    }

    private static class ListTypeAdapter implements JsonDeserializer<List<?>> {

        @Override
        public List deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

            return deserializeList(json, typeOfT, context);
        }

        public List deserializeList(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json.isJsonArray()) {
                JsonArray nestedArray = json.getAsJsonArray();
                // typeOfT must be parameterized, such as List<Item>. A raw List fails this cast.
                Type itemType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];

                List list = new ArrayList();
                for (int i = 0; i < nestedArray.size(); i++) {
                    JsonElement value = nestedArray.get(i);

                    try {
                        Object entity = context.deserialize(value, itemType);
                        list.add(entity);
                    } catch (Exception e) {
                        L.log(e.getMessage() + " Type:" + itemType);
                    }
                }
                return list;
            }
            // An object or a primitive gives an immutable empty list rather than an error.
            return Collections.emptyList();
        }
    }
}
