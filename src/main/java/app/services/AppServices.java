package app.services;

import android.content.Context;

/**
 * Services an optional module (the browser) registers at start-up so that the main app can reach
 * it without depending on it; null when the module is absent.
 */
public class AppServices {

    /** Clears the browser module's web cache (cookies, storage, cache files). */
    public interface BrowserCleaner {
        void clearBrowserCache(Context context);
    }

    private static final AppServices INSTANCE = new AppServices();

    private BrowserCleaner browserCleaner;

    public static AppServices getInstance() {
        return INSTANCE;
    }

    public BrowserCleaner getBrowserCleaner() {
        return browserCleaner;
    }

    public void setBrowserCleaner(BrowserCleaner browserCleaner) {
        this.browserCleaner = browserCleaner;
    }
}
