/*
 * Stores an app's package, label and notification-clean choice. The choice is a boxed Boolean and
 * may be null, so unboxing getIsNotified needs a null check.
 */
package com.cylerix.android.keepsafe.data.model;

/**
 * An app's stored notification-clean choice; isNotified true means its notifications are
 * intercepted.
 */
public class NotificationCleanApp {
    private String packageName;
    private String appName;
    private Boolean isNotified;

    public NotificationCleanApp(String packageName, String appName) {
        // The two-argument form defaults to intercepting the app's notifications.
        this(packageName, appName, true);
    }

    public NotificationCleanApp(String packageName, String appName, Boolean isNotified) {
        this.packageName = packageName;
        this.appName = appName;
        this.isNotified = isNotified;
    }

    public String getPackageName() { return packageName; }
    public String getAppName() { return appName; }
    public Boolean getIsNotified() { return isNotified; }
    public void setIsNotified(Boolean isNotified) { this.isNotified = isNotified; }
}
