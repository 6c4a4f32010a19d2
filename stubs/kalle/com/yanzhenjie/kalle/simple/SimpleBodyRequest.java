// A small replacement for Kalle's SimpleBodyRequest, written for this app: a POST whose parameters form an
// url-encoded body, or go into the query when a body is set.
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.RequestBody;

import okhttp3.MediaType;
import okhttp3.Request;

public final class SimpleBodyRequest {
    private SimpleBodyRequest() {
    }

    public static class Api extends SimpleApi<Api> {
        private RequestBody body;

        public Api(String url) {
            super(url);
        }

        public Api body(RequestBody body) {
            this.body = body;
            return this;
        }

        @Override
        protected Request build() {
            if (body != null) return request(httpUrl(true)).post(toOkHttp(body)).build();
            return request(httpUrl(false)).post(okhttp3.RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), params.encode())).build();
        }
    }
}
