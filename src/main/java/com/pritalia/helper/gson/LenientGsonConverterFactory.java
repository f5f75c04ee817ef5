/*
 * Retrofit converter factory using one Gson for both directions; each converter method looks up
 * the TypeAdapter for the declared type and wraps it. Responses are read from the body's character
 * stream with a lenient reader, and the converter closes the body itself. Requests are serialized
 * into an in-memory buffer and sent as UTF-8 JSON.
 */
package com.pritalia.helper.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter for Retrofit that reads the answers leniently (unquoted names, single quotes...
 * are accepted) and takes an empty body as null. Request bodies are written as JSON.
 */
public final class LenientGsonConverterFactory extends Converter.Factory {
    /**
     * Content-Type of every request body this factory creates.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson mGson;

    private LenientGsonConverterFactory(Gson gson) {
        mGson = gson;
    }

    /**
     * Each call builds a new Gson, so separate factories share no adapter cache.
     */
    public static LenientGsonConverterFactory create() {
        // A Void answer ("response" of a call with no payload) is read as null, without reflecting
        // into java.lang.Void, which a JDK's module rules may refuse
        return new LenientGsonConverterFactory(new GsonBuilder().registerTypeAdapter(Void.class, new TypeAdapter<Void>() {
            @Override
            public void write(JsonWriter out, Void value) throws IOException {
                out.nullValue();
            }

            @Override
            public Void read(JsonReader in) throws IOException {
                // skipValue consumes whatever value is present, object or null, leaving the reader
                // past it.
                in.skipValue();
                return null;
            }
        }).create());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Offered for every type, and Retrofit uses the first factory that returns a converter, so
        // any converter meant to take precedence must be added before this one.
        return new ResponseConverter<>(mGson, mGson.getAdapter(TypeToken.get(type)));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestConverter<>(mGson, mGson.getAdapter(TypeToken.get(type)));
    }

    private static final class ResponseConverter<T> implements Converter<ResponseBody, T> {
        private final Gson mGson;
        private final TypeAdapter<T> mAdapter;

        ResponseConverter(Gson gson, TypeAdapter<T> adapter) {
            mGson = gson;
            mAdapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            JsonReader reader = mGson.newJsonReader(value.charStream());
            // Set on each reader, whatever the Gson instance's own settings.
            reader.setLenient(true);
            try {
                try {
                    // An empty body either reports END_DOCUMENT or throws EOFException on peek;
                    // both give null rather than an error.
                    if (reader.peek() == JsonToken.END_DOCUMENT) {
                        return null;
                    }
                } catch (EOFException e) {
                    // Nothing at all in the body
                    return null;
                }
                // The adapter reads one value; anything after it in the body is not checked.
                return mAdapter.read(reader);
            } finally {
                // Closes the body on every path, including a parse exception.
                value.close();
            }
        }
    }

    private static final class RequestConverter<T> implements Converter<T, RequestBody> {
        private final Gson mGson;
        private final TypeAdapter<T> mAdapter;

        RequestConverter(Gson gson, TypeAdapter<T> adapter) {
            mGson = gson;
            mAdapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            // The writer encodes into the okio buffer as UTF-8, matching the charset in
            // MEDIA_TYPE.
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = mGson.newJsonWriter(writer);
            mAdapter.write(jsonWriter, value);
            // Closing flushes the writer's buffered characters into the buffer before its bytes
            // are taken.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }
}
