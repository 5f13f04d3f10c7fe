/*
 * Static ad and event URL slots, filled by AppContext.init from config.
 */
package app.config;

public class AdUrls {
    public static String debugAdUrl = "";
    public static String releaseAdUrl = "";
    public static String debugEventUrl = "";
    public static String releaseEventUrl = "";
}
