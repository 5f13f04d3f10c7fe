package com.pelrivik.android.base.net.model;

/**
 * Common answer of the app's backend: a result code, a message, a success flag and the payload.
 */
public class ResponseModel<T> extends BaseModel {
    public int code;
    public String message;
    public boolean success;
    public T data;
}
