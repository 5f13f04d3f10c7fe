/*
 * A mutable holder for the ad server settings. Every field starts null and stays null until its
 * setter runs, and no getter fills in a default.
 */
package app.setting;

/**
 * Ad server settings built by SdkConfigManager and signed into requests by SignInterceptor.
 */
public class AppConfig {
    private String baseUrl;
    private String productId;
    private String appId;
    private String appKey;
    private String language;
    /**
     * Set only through setToken. Nothing in this class derives it from the other fields.
     */
    private String token;

    public String getBaseUrl() { return baseUrl; }
    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
