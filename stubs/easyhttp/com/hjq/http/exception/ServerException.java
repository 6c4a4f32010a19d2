// A small replacement for the EasyHttp library (com.hjq.http), written for this app.
package com.hjq.http.exception;

public class ServerException extends HttpException {
    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
