// A small replacement for the EasyHttp library (com.hjq.http), written for this app: base of the request errors.
package com.hjq.http.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
