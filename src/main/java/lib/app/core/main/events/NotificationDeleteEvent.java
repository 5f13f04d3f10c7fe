package lib.app.core.main.events;

/**
 * Posted when stored notifications were deleted, or (enabled set) when notification cleaning was
 * switched on.
 */
public class NotificationDeleteEvent {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
