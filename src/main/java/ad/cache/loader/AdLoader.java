package ad.cache.loader;

import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

/**
 * Loader of one placement, as the per-format managers drive it: one load strategy mode
 * (ControllerData), optional auto-loading, and the app's load listener.
 */
public interface AdLoader {

    /** Starts loading; with autoLoad the loader keeps its cache filled afterwards. */
    void load(boolean autoLoad, OptAdLoadListener listener);

    boolean isLoadComplete();

    boolean isAutoLoad();

    /** Holds auto-loading (e.g. while the app is in the background); a later load resumes it. */
    void pauseAutoLoad();

    /** Ends auto-loading for good. */
    void stopAutoLoad();

    int getStrategyMode();

    OptAdLoadListener getLoadListener();

    /** Stops loading when the placement is dropped. */
    default void cancelLoad() {
        stopAutoLoad();
    }

    void setExtra(String key, Object value);
}
