package com.zallavia.base.http.callback;

/**
 * Result callback of a ZallaviaHttp request. The result type is read from the implementing class's
 * type argument, so implement this interface directly.
 */
public interface SimpleCallback<T> {

    void onSuccess(T t);

    void onFail(String error, Exception e);

    default void onStart() {
    }

    default void onfinish() {
    }
}
