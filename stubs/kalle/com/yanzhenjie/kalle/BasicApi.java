// Part of a small replacement for the Kalle HTTP library, written for this app: the request settings
// shared by every request type, turned into an OkHttp call run off the main thread.
package com.yanzhenjie.kalle;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.BufferedSink;

@SuppressWarnings("unchecked")
public abstract class BasicApi<T extends BasicApi<T>> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    protected final String url;
    protected final Params params = new Params();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private long connectTimeout = -1;
    private long readTimeout = -1;

    protected BasicApi(String url) {
        this.url = url;
    }

    public T connectTimeout(long time, TimeUnit unit) {
        connectTimeout = unit.toMillis(time);
        return (T) this;
    }

    public T readTimeout(long time, TimeUnit unit) {
        readTimeout = unit.toMillis(time);
        return (T) this;
    }

    public T setHeader(String key, String value) {
        headers.put(key, value);
        return (T) this;
    }

    public T param(String key, int value) { params.add(key, value); return (T) this; }

    public T param(String key, long value) { params.add(key, value); return (T) this; }

    public T param(String key, short value) { params.add(key, value); return (T) this; }

    public T param(String key, float value) { params.add(key, value); return (T) this; }

    public T param(String key, double value) { params.add(key, value); return (T) this; }

    public T param(String key, String value) { params.add(key, value); return (T) this; }

    public T param(String key, char value) { params.add(key, value); return (T) this; }

    public T param(String key, boolean value) { params.add(key, value); return (T) this; }

    /** The url with the parameters added to its query when withParams. */
    protected HttpUrl httpUrl(boolean withParams) {
        HttpUrl base = HttpUrl.get(url);
        if (!withParams || params.isEmpty()) return base;
        String query = base.encodedQuery();
        String extra = params.encode();
        return base.newBuilder().encodedQuery(query == null || query.isEmpty() ? extra : query + "&" + extra).build();
    }

    protected Request.Builder request(HttpUrl httpUrl) {
        Request.Builder builder = new Request.Builder().url(httpUrl);
        for (Map.Entry<String, String> e : headers.entrySet()) builder.header(e.getKey(), e.getValue());
        return builder;
    }

    /**
     * A timeout left unset (-1) or set to 0 keeps OkHttp's own default; Kalle takes such defaults
     * from its global KalleConfig instead, which this stub lacks.
     */
    protected Call newCall(Request request) {
        OkHttpClient.Builder builder = CLIENT.newBuilder();
        if (connectTimeout > 0) builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        if (readTimeout > 0) builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        return builder.build().newCall(request);
    }

    protected static okhttp3.RequestBody toOkHttp(final RequestBody body) {
        return new okhttp3.RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(body.contentType());
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                body.writeTo(sink.outputStream());
                sink.flush();
            }
        };
    }

    protected static void background(Runnable task) {
        EXECUTOR.execute(task);
    }

    protected static synchronized void main(Runnable task) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else mainHandler.post(task);
    }
}
