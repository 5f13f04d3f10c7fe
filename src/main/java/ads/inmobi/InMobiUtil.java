package ads.inmobi;

import com.inmobi.ads.AdMetaInfo;

import sdk.ads.core.base.bid.AdBidListener;

/**
 * InMobi id and value conversions shared by the InMobi adapters.
 */
public class InMobiUtil {

    /** InMobi placement ids are numbers; an id that is not one gives 0, which InMobi never fills. */
    public static long toPlacementId(String adId) {
        try {
            return Long.parseLong(adId.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /** The shown ad's paid value: InMobi's bid is an eCPM in US dollars, reported as exact. */
    public static AdBidListener toAdBid(AdMetaInfo info, int adType) {
        return new AdBidListener(info == null ? 0 : info.getBid(), "USD", 1, null, adType);
    }
}
