package com.cylerix.android.keepsafe.data.model;

/**
 * A path the junk scan never touches (server path whitelist).
 */
public class WhiteListModel {
    private String path;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
