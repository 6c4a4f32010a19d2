// A small replacement for the EasyHttp library (com.hjq.http), written for this app: request callbacks, delivered on the main thread.
package com.hjq.http.listener;

import okhttp3.Call;

public interface OnHttpListener<T> {
    default void onStart(Call call) {
    }

    void onSucceed(T result);

    void onFail(Exception e);

    default void onEnd(Call call) {
    }
}
