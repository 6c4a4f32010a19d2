// A small replacement for the EasyHttp library (com.hjq.http), written for this app.
package com.hjq.http.exception;

public class TimeoutException extends HttpException {
    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
