package com.cylerix.android.keepsafe.lock.data.model;

/**
 * A package from the server's hot-app list, with whether the user was already reminded to lock it.
 */
public class HotApp {

    private Long id;
    private String pkgName;
    private boolean notified;

    public HotApp(Long id, String pkgName, boolean notified) {
        this.id = id;
        this.pkgName = pkgName;
        this.notified = notified;
    }

    public HotApp() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isNotified() {
        return notified;
    }

    public boolean getNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
