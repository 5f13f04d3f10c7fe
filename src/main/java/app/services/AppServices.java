package app.services;

import android.content.Context;

/**
 * Services an optional module (the browser) registers at start-up so that the main app can reach
 * it without depending on it.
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

    /** The registered cleaner, else the browser module's provider (a no-op when the module is absent). */
    public BrowserCleaner getBrowserCleaner() {
        return browserCleaner != null ? browserCleaner
                : context -> com.android.skyunion.component.ComponentFactory.getInstance().getBrowserProvider().openBrowser(context);
    }

    public void setBrowserCleaner(BrowserCleaner browserCleaner) {
        this.browserCleaner = browserCleaner;
    }
}
