// A small replacement for the EasyHttp library (com.hjq.http), written for this app.
package com.hjq.http.exception;

public class DataException extends HttpException {
    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
