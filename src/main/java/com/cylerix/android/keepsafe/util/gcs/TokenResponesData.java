package com.cylerix.android.keepsafe.util.gcs;

/**
 * Upload target from the token answer: exist 1 means the file is already stored at domain/path;
 * expire is the token's end in milliseconds.
 */
public class TokenResponesData {
    private String token;
    private long expire;
    private int exist;
    private String domain;
    private String path;

    public String getToken() {
        return token;
    }

    public long getExpire() {
        return expire;
    }

    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
