// A small replacement for the EasyHttp library (com.hjq.http), written for this app: the global settings, made with
// EasyConfig.with(client).setServer(url).setHandler(handler).into(); the server can be changed later.
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;

import okhttp3.OkHttpClient;

public final class EasyConfig {
    private static volatile EasyConfig sConfig;

    private final OkHttpClient client;
    private volatile String server;
    private volatile IRequestHandler handler;
    private volatile int retryCount;
    private volatile boolean logEnabled = true;

    private EasyConfig(OkHttpClient client) {
        this.client = client;
    }

    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client);
    }

    public static EasyConfig getInstance() {
        if (sConfig == null) {
            throw new IllegalStateException("EasyConfig.with(client)...into() has not been called");
        }
        return sConfig;
    }

    /**
     * Installs this config without checking that the client, server and handler are set, unlike
     * EasyHttp, whose into() throws when any of them is missing.
     */
    public void into() {
        sConfig = this;
    }

    public EasyConfig setServer(String server) {
        this.server = server;
        return this;
    }

    public EasyConfig setHandler(IRequestHandler handler) {
        this.handler = handler;
        return this;
    }

    public EasyConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public EasyConfig setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public String getServer() {
        return server;
    }

    public IRequestHandler getHandler() {
        return handler;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }
}
