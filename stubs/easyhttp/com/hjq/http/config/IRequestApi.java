// A small replacement for the EasyHttp library (com.hjq.http), written for this app: the path of a request.
package com.hjq.http.config;

public interface IRequestApi {
    String getApi();
}
