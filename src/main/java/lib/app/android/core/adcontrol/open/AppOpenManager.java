package lib.app.android.core.adcontrol.open;

/**
 * Switch for the app-open ad: the splash turns it on when it wants the open ad shown on the way
 * to the home screen, and off otherwise. Off until enabled.
 */
public class AppOpenManager {
    private static final AppOpenManager INSTANCE = new AppOpenManager();
    private volatile boolean enabled;

    public static AppOpenManager getInstance() {
        return INSTANCE;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
