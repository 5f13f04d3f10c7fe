package com.cylerix.android.keepsafe.data.model;

/**
 * An installed app as the scans and lists show it. virusName is empty until a scan names a threat;
 * from is the installer package (null when unknown), fromName that installer's label.
 */
public class AppInfo implements com.chad.library.adapter.base.entity.MultiItemEntity {
    private String packageName;
    private String appName;
    private String virusName = "";
    private String from;
    private String fromName;
    private long size;
    private long firstInstallTime;
    private long lastTimeUsed;

    public AppInfo() {
    }

    public AppInfo(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getVirusName() { return virusName; }
    public void setVirusName(String virusName) { this.virusName = virusName; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getFromName() { return fromName; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getFirstInstallTime() { return firstInstallTime; }
    public void setFirstInstallTime(long firstInstallTime) { this.firstInstallTime = firstInstallTime; }
    public long getLastTimeUsed() { return lastTimeUsed; }
    public void setLastTimeUsed(long lastTimeUsed) { this.lastTimeUsed = lastTimeUsed; }
    // Notification clean: label rows (item types 1 and 2) head the two app sections; isNotified
    // marks an app whose notifications are intercepted.
    public static final AppInfo APP_LABEL_1 = new AppInfo(1);
    public static final AppInfo APP_LABEL_2 = new AppInfo(2);
    private int itemType;
    private String label;
    private boolean isNotified;

    private AppInfo(int itemType) { this.itemType = itemType; }
    @Override public int getItemType() { return itemType; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public boolean isNotified() { return isNotified; }
    public void setNotified(boolean notified) { isNotified = notified; }

    /** A label or group-header row (information protection list) showing the given text. */
    public AppInfo(int itemType, String label) { this.itemType = itemType; this.label = label; }
}
