/*
 * A mutable bean of one rule's reporting fields, plus an extra key derived from four of them.
 * prepare joins ruleId, abtId, placementId and groupId with underscores. getExtra builds the key
 * only when none is stored and afterwards returns the stored value. Changes to those four fields
 * therefore don't show in the key until prepare runs again.
 */
package lib.ads.core.stat.extra;

/**
 * Shared report data of one placement rule (set by AdConfig) that every ad of the rule carries into its reports.
 */
public class AdExtraInfo {

    private String country;
    private String requestId;
    /**
     * This and the other int and long fields stay 0 until they are set.
     */
    private int testMode;
    private String placementId;
    private int adType;
    private long ruleId;
    private long abtId;
    private int groupId;
    private int placementAdType;
    private int localConfig;
    private String placementTag;
    private String extraKey;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getTestMode() {
        return testMode;
    }

    public void setTestMode(int testMode) {
        this.testMode = testMode;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public long getAbtId() {
        return abtId;
    }

    public void setAbtId(long abtId) {
        this.abtId = abtId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getPlacementAdType() {
        return placementAdType;
    }

    public void setPlacementAdType(int placementAdType) {
        this.placementAdType = placementAdType;
    }

    public int getLocalConfig() {
        return localConfig;
    }

    public void setLocalConfig(int localConfig) {
        this.localConfig = localConfig;
    }

    public String getPlacementTag() {
        return placementTag;
    }

    public void setPlacementTag(String placementTag) {
        this.placementTag = placementTag;
    }

    public String getExtraKey() {
        return extraKey;
    }

    public void setExtraKey(String extraKey) {
        this.extraKey = extraKey;
    }

    /** Builds the extra key of the current rule before a load cycle starts. */
    public void prepare() {
        // Example: ruleId 12, abtId 3, placementId "p1" and groupId 0 give "12_3_p1_0". A null
        // placementId appears as the text "null".
        extraKey = ruleId + "_" + abtId + "_" + placementId + "_" + groupId;
    }

    public String getExtra() {
        // Only a null key triggers a rebuild. A key set through setExtraKey is returned unchanged,
        // even when it no longer matches the fields.
        if (extraKey == null) {
            prepare();
        }
        return extraKey;
    }
}
