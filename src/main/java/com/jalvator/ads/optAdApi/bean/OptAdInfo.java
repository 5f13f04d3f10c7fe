/*
 * Mutable holder for the data the app receives about a loaded ad. setValueFromInner fills most
 * fields from the internal record in one call, and the setters let other code adjust single fields
 * afterwards.
 */
package com.jalvator.ads.optAdApi.bean;

import com.jalvator.ads.ad.data.OptAdInfoInner;

/**
 * Public view of a loaded ad handed to the app.
 */
public class OptAdInfo {

    private String adId;
    private long instanceId;
    private String placementId;
    /**
     * setValueFromInner does not copy positionId. It keeps whatever was set earlier, or null on a
     * fresh object, unless it is set separately.
     */
    private String positionId;
    private int platformId;
    private int adType;
    private int bidType;
    /**
     * A copy sets this from the inner record's getRealEcpm, and precision is copied next to it.
     */
    private double ecpm;
    private int precision;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getBidType() {
        return bidType;
    }

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /** Copies the public fields of an internal ad info. */
    public void setValueFromInner(OptAdInfoInner inner) {
        // A null source leaves every field as it was, so values from an earlier copy stay in place
        // instead of being cleared.
        if (inner == null) {
            return;
        }
        adId = inner.getAdId();
        instanceId = inner.getInstanceId();
        placementId = inner.getPlacementId();
        platformId = inner.getPlatformId();
        adType = inner.getAdType();
        bidType = inner.getBidType();
        ecpm = inner.getRealEcpm();
        precision = inner.getPrecision();
    }
}
