// A small replacement for the EasyHttp library (com.hjq.http), written for this app: how POST parameters are sent.
package com.hjq.http.model;

public enum BodyType {
    FORM, JSON
}
