// A small replacement for Kalle's SimpleResponse, written for this app: the result of one request.
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.Headers;

public final class SimpleResponse<S, F> {
    private final int code;
    private final Headers headers;
    private final S succeed;
    private final F failed;

    public SimpleResponse(int code, Headers headers, S succeed, F failed) {
        this.code = code;
        this.headers = headers;
        this.succeed = succeed;
        this.failed = failed;
    }

    public int code() {
        return code;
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
