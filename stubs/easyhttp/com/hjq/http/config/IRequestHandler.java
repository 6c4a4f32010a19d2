// A small replacement for the EasyHttp library (com.hjq.http), written for this app: turns a response into the listener's type and an error into the exception reported.
package com.hjq.http.config;

import com.hjq.http.request.HttpRequest;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler {
    Object requestSuccess(HttpRequest<?> httpRequest, Response response, Type type) throws Exception;

    Exception requestFail(HttpRequest<?> httpRequest, Exception e);

    default Object readCache(HttpRequest<?> httpRequest, Type type, long cacheTime) {
        return null;
    }

    default boolean writeCache(HttpRequest<?> httpRequest, Response response, Object result) {
        return false;
    }
}
