package com.cylerix.android.keepsafe.util.gcs;

/**
 * Answer of {gcsUrl}/file/token: code 0 on success, data holds the upload token and target.
 */
public class TokenRespones {
    private int code;
    private String msg;
    private TokenResponesData data;

    public int getCode() {
        return code;
    }

    public TokenResponesData getData() {
        return data;
    }
}
