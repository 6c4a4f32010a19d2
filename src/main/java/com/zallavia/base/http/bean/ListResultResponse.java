/*
 * Holds the same code and message as ListResponse, but the items are read from a key named result
 * rather than data. Absent fields leave code at 0 and result null.
 */
package com.zallavia.base.http.bean;

import java.util.List;

/**
 * A page of a list: the items come in {@code result}.
 */
public class ListResultResponse<T> {

    private int code;
    private String message;
    private List<T> result;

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

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }
}
