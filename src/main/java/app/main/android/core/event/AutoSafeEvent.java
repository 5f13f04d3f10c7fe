package app.main.android.core.event;

/**
 * Posted when automatic security scanning is switched on or off.
 */
public class AutoSafeEvent {

    private final boolean enabled;

    public AutoSafeEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
