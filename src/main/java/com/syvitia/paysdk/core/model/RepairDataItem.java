/*
 * Pairs one purchase's Google acknowledgement data with the pay center's answer for it.
 */
package com.syvitia.paysdk.core.model;

/**
 * One repaired (previously unfinished) purchase.
 */
public class RepairDataItem {
    /**
     * Both fields start null and are set only through the setters, which accept any value without
     * checks.
     */
    private GoogleAckModel googleAckModel;
    private PayCenterData payCenterData;

    public GoogleAckModel getGoogleAckModel() {
        return googleAckModel;
    }

    public void setGoogleAckModel(GoogleAckModel googleAckModel) {
        this.googleAckModel = googleAckModel;
    }

    public PayCenterData getPayCenterData() {
        return payCenterData;
    }

    public void setPayCenterData(PayCenterData payCenterData) {
        this.payCenterData = payCenterData;
    }
}
