// A small replacement for the EasyHttp library (com.hjq.http), written for this app: a request's own OkHttp client.
package com.hjq.http.config;

import com.hjq.http.EasyConfig;

import okhttp3.OkHttpClient;

public interface IRequestClient {
    default OkHttpClient getOkHttpClient() {
        return EasyConfig.getInstance().getClient();
    }
}
