/*
 * Serializes a request object to JSON for Retrofit. The Gson TypeAdapter writes through a UTF-8
 * writer into an in-memory okio Buffer, and the buffered bytes become a RequestBody typed
 * application/json with charset UTF-8.
 */
package com.syvitia.android.gamecenter.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonWriter

import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer

import retrofit2.Converter

class GsonRequestBodyConverter<T>(private val gson: Gson,
                                  private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        var out = Buffer()
        var writer = OutputStreamWriter(out.outputStream(), UTF_8)
        var jsonWriter: JsonWriter? = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing the JsonWriter flushes the writer into the buffer; reading the bytes before this
        // could miss buffered output.
        jsonWriter!!.close()
        return RequestBody.create(JSON_MEDIA_TYPE, out.readByteString())
    }

    companion object {
        private val JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
        private val UTF_8 = Charset.forName("UTF-8")
    }

}
