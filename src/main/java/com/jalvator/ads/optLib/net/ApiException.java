package com.jalvator.ads.optLib.net;

import java.io.IOException;

/**
 * Failure of an ad SDK request, with a code: the HTTP or server code, or one of the local ones.
 */
public class ApiException extends Exception {
    public static final int UNKNOWN = 1000;
    public static final int NETWORK_ERROR = 1002;

    private final int code;

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Wraps any failure of a request; an ApiException passes through unchanged. */
    public static ApiException handleException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof IOException) {
            return new ApiException(NETWORK_ERROR, "network error: " + e.getMessage(), e);
        }
        return new ApiException(UNKNOWN, e != null ? String.valueOf(e.getMessage()) : "unknown", e);
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", message=" + getMessage() + "}";
    }
}
