/*
 * Holds the four revenue fields of a paid impression as plain text, each with a getter and setter,
 * and matches the fields of the same names on AdBodyParam.
 */
package com.syvitia.android.ad.model;

/**
 * Revenue of one ad impression as the network reports it (value in micros, as text).
 */
public class AdPaid {
    private String paid_value;
    private String currency;
    /**
     * Kept as the text the network sends, with no parsing or validation here.
     */
    private String precision;
    private String ad_network;

    public String getPaid_value() {
        return paid_value;
    }

    public void setPaid_value(String paid_value) {
        this.paid_value = paid_value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getAd_network() {
        return ad_network;
    }

    public void setAd_network(String ad_network) {
        this.ad_network = ad_network;
    }
}
