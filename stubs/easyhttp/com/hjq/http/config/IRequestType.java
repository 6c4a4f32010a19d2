// A small replacement for the EasyHttp library (com.hjq.http), written for this app: a request's own body type.
package com.hjq.http.config;

import com.hjq.http.model.BodyType;

public interface IRequestType {
    BodyType getBodyType();
}
