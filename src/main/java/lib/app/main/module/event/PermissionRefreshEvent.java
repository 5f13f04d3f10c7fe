package lib.app.main.module.event;

/**
 * Posted by the dangerous-permission list when its scan has finished; the scanning screen then
 * ends its animation.
 */
public class PermissionRefreshEvent {
    private final boolean refresh;

    public PermissionRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean shouldRefresh() {
        return refresh;
    }
}
