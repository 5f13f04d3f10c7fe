package sdk.ads.core.common.info;

/**
 * Per-instance platform data: the index given to a repeated platform so each copy has its own cache slot.
 */
public class AdExtraPlatformInfo {

    private int platformIndex;

    public int getPlatformIndex() {
        return platformIndex;
    }

    public void setPlatformIndex(int platformIndex) {
        this.platformIndex = platformIndex;
    }
}
