package ad.event;

import android.os.Bundle;

/**
 * Lets the app listen to internal ad SDK events (name plus details).
 */
public class AdEventManager {
    private static final AdEventManager INSTANCE = new AdEventManager();
    private volatile AdEventListener eventListener;

    public interface AdEventListener {
        void onEvent(String name, Bundle params);
    }

    public static AdEventManager getInstance() {
        return INSTANCE;
    }

    public AdEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
