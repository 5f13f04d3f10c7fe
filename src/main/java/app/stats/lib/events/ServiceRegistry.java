package app.stats.lib.events;

/**
 * Lets the statistics code ask the app for a server request by name without depending on the
 * app's network layer: the app sets the handler at start-up.
 */
public class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    public interface Handler {
        Object handle(String key);
    }

    private Handler handler;

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The handler's answer, or null while no handler is set. */
    public Object request(String key) {
        return handler == null ? null : handler.handle(key);
    }
}
