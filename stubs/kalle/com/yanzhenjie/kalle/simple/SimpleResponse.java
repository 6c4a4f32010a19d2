// A small replacement for Kalle's SimpleResponse, written for this app: the result of one request.
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.Headers;

public final class SimpleResponse<S, F> {
    private final Headers headers;
    private final S succeed;
    private final F failed;

    public SimpleResponse(Headers headers, S succeed, F failed) {
        this.headers = headers;
        this.succeed = succeed;
        this.failed = failed;
    }

    public Headers headers() {
        return headers;
    }

    public boolean isSucceed() {
        return failed == null;
    }

    public S succeed() {
        return succeed;
    }

    public F failed() {
        return failed;
    }
}
