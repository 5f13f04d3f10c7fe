package lib.permission.runtime.core.model;

/**
 * One permission's state: granted, and whether the system would still show a rationale
 * (false after "don't ask again").
 */
public class PermissionResult {
    private final String permission;
    private final boolean granted;
    private final boolean shouldShowRationale;

    public PermissionResult(String permission, boolean granted, boolean shouldShowRationale) {
        this.permission = permission;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isGranted() {
        return granted;
    }

    public boolean shouldShowRationale() {
        return shouldShowRationale;
    }
}
