// Part of a small replacement for the Kalle HTTP library, written for this app: runs a request and reports
// the body as text; a 2xx answer is the succeeded body, any other the failed one.
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.BasicApi;
import com.yanzhenjie.kalle.Headers;

import okhttp3.Request;
import okhttp3.Response;

public abstract class SimpleApi<T extends SimpleApi<T>> extends BasicApi<T> {
    protected SimpleApi(String url) {
        super(url);
    }

    protected abstract Request build();

    public void perform(final SimpleCallback<String> callback) {
        final Request request = build();
        main(callback::onStart);
        background(() -> {
            try (Response response = newCall(request).execute()) {
                String body = response.body() == null ? "" : response.body().string();
                boolean ok = response.isSuccessful();
                SimpleResponse<String, String> result = new SimpleResponse<>(new Headers(response.headers()),
                        ok ? body : null, ok ? null : body);
                main(() -> callback.onResponse(result));
            } catch (Exception e) {
                main(() -> callback.onException(e));
            }
            main(callback::onEnd);
        });
    }
}
