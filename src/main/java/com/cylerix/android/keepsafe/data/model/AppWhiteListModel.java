package com.cylerix.android.keepsafe.data.model;

/**
 * A package the junk scan never touches (server app whitelist).
 */
public class AppWhiteListModel {
    private String pkg_name;

    public String getPkg_name() { return pkg_name; }
    public void setPkg_name(String pkg_name) { this.pkg_name = pkg_name; }
}
