package lib.app.main.feature.event;

/**
 * Posted when a package is added or removed. installed (also read as added) is false for a
 * removal; replacing is true when the removal is part of an update.
 */
public class PackageRemovedEvent {

    private final String packageName;
    private final boolean installed;
    private final boolean replacing;

    public PackageRemovedEvent(String packageName, boolean installed, boolean replacing) {
        this.packageName = packageName;
        this.installed = installed;
        this.replacing = replacing;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isAdded() {
        return installed;
    }

    public boolean isReplacing() {
        return replacing;
    }
}
