/*
 * Holds the same code and message as BaseResponse but types the data as a java.util.List of T, so
 * a parser fills the items straight into a list. Absent fields stay at their defaults: code 0, and
 * message and data null.
 */
package com.zallavia.base.http.bean;

/**
 * Cloud server answer whose data is a list.
 */
public class ListResponse<T> {

    private int code;
    private String message;
    private java.util.List<T> data;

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

    public java.util.List<T> getData() {
        return data;
    }

    public void setData(java.util.List<T> data) {
        this.data = data;
    }
}
