// A small replacement for Kalle's SimpleUrlRequest, written for this app: a GET with the parameters in the query.
package com.yanzhenjie.kalle.simple;

import okhttp3.Request;

public final class SimpleUrlRequest {
    private SimpleUrlRequest() {
    }

    public static class Api extends SimpleApi<Api> {
        public Api(String url) {
            super(url);
        }

        @Override
        protected Request build() {
            return request(httpUrl(true)).get().build();
        }
    }
}
