package app.url;

/**
 * Fixed ad server addresses.
 */
public final class AppUrls {
    /** Base URL of the local (debug) ad config. */
    public static final String LOCAL_BASE_URL = "http://127.0.0.1/";

    private AppUrls() {
    }
}
