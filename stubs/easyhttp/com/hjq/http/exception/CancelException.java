// A small replacement for the EasyHttp library (com.hjq.http), written for this app.
package com.hjq.http.exception;

public class CancelException extends HttpException {
    public CancelException(String message, Throwable cause) {
        super(message, cause);
    }
}
