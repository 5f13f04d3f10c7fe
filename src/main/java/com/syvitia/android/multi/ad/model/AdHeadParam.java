/*
 * Mutable holder for six string settings (url, key, app_lang, app_id, ad_app_id, token), with one
 * getter and one setter per field and no checks. Every field stays null until its setter runs, and
 * setters store null or empty values as given.
 */
package com.syvitia.android.multi.ad.model;

public class AdHeadParam {
    private String url;
    private String key;
    // 语言
    private String app_lang;
    private String app_id;
    // Ad id
    private String ad_app_id;
    private String token;

    public String getAd_app_id() {
        return ad_app_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_lang() {
        return app_lang;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public void setAd_app_id(String ad_app_id) {
        this.ad_app_id = ad_app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setApp_lang(String app_lang) {
        this.app_lang = app_lang;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order with each value quoted, so an unset field
        // appears as 'null' in quotes and the token is included as is.
        return "AdHeadParam{" +
                "url='" + url + '\'' +
                ", key='" + key + '\'' +
                ", app_lang='" + app_lang + '\'' +
                ", app_id='" + app_id + '\'' +
                ", ad_app_id='" + ad_app_id + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

}
