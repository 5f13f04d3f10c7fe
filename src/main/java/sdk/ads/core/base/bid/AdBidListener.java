package sdk.ads.core.base.bid;

/**
 * Paid value of one ad impression as a network reports it: eCPM (per thousand impressions) in a
 * currency, with the network's precision level, the ad unit and its ad types.
 */
public class AdBidListener {
    private final double ecpm;
    private final String currency;
    private final int precision;
    private final String adUnitId;
    private final int adType;
    private int placementAdType;

    public AdBidListener(double ecpm, String currency, int precision, String adUnitId, int adType) {
        this.ecpm = ecpm;
        this.currency = currency;
        this.precision = precision;
        this.adUnitId = adUnitId;
        this.adType = adType;
    }

    public double getEcpm() {
        return ecpm;
    }

    /** The revenue of this one impression: eCPM / 1000. */
    public double getRevenue() {
        return ecpm / 1000d;
    }

    public String getCurrency() {
        return currency;
    }

    public int getPrecision() {
        return precision;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getAdType() {
        return adType;
    }

    public int getPlacementAdType() {
        return placementAdType;
    }

    public void setPlacementAdType(int placementAdType) {
        this.placementAdType = placementAdType;
    }
}
