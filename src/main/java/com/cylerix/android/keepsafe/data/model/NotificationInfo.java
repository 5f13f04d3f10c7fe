/*
 * Holds one intercepted notification's package, title, content and time, with an id for its stored
 * row and a flag that tells whether it was seen.
 */
package com.cylerix.android.keepsafe.data.model;

/**
 * A notification the listener intercepted and stored. isOld turns true once the list was seen.
 */
public class NotificationInfo {
    private long id;
    private String packageName;
    private String title;
    private String content;
    private long time;
    private boolean isOld;

    /**
     * Leaves every field at its default (id 0, isOld false) for callers that fill the object
     * through setters.
     */
    public NotificationInfo() {
    }

    /**
     * Does not set id, which stays 0 until setId gives it the stored row's id.
     */
    public NotificationInfo(String packageName, String title, String content, long time) {
        this.packageName = packageName;
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public boolean getIsOld() { return isOld; }
    public void setIsOld(boolean isOld) { this.isOld = isOld; }
}
