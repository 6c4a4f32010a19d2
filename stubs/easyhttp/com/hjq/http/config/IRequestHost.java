// A small replacement for the EasyHttp library (com.hjq.http), written for this app: a request's own host instead of the configured server.
package com.hjq.http.config;

public interface IRequestHost {
    String getHost();
}
