package com.pelrivik.android.base.net.model;

/**
 * Common server response: a result code and the payload in data.
 */
public class ResponseModel<T> extends BaseModel {
    public int code;
    public T data;
}
