/*
 * Holds a package name and its label for the information protection list; both are set once at
 * construction and have no setters.
 */
package com.cylerix.android.keepsafe.data.model;

/**
 * An app whose message notifications information protection hides.
 */
public class InformationProtectionApp {
    private String packageName;
    private String appName;

    public InformationProtectionApp(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() { return packageName; }
    public String getAppName() { return appName; }
}
