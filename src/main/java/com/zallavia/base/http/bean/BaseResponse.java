package com.zallavia.base.http.bean;

/**
 * Common body of the cloud server's answers: a result code (0 or 200 is success), a message and the data.
 */
public class BaseResponse<T> {

    private int code;
    private String message;
    private T data;
    private String attributes;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getAttributes() {
        return attributes;
    }
}
