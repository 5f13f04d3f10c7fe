package com.cylerix.android.keepsafe.data.model;

/**
 * One translated label of the server's multi-language config: key (a cache type and the like)
 * and its value in language.
 */
public class MulteLanguageConfig {
    private String language;
    private String key;
    private String value;

    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
