/*
 * Formats a waterfall list as one line of debug text for BidRequester.describe and
 * AdBidHelper.describe.
 */
package ad.frequency;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import java.util.List;

/**
 * Debug text of waterfall lists for the algorithm's log lines.
 */
public class InMobiUtil {

    /** "[instanceId:adnId:weightEcpm, ...]" in list order. */
    public static String toDebugString(List<OptAdInfoInner> ads) {
        // A null list gives the text null rather than failing, and an empty list gives [].
        if (ads == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < ads.size(); i++) {
            OptAdInfoInner ad = ads.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(ad.getInstanceId()).append(':').append(ad.getPlatformId()).append(':').append(ad.getWeightEcpm());
        }
        return sb.append(']').toString();
    }
}
