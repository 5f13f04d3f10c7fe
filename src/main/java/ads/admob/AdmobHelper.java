package ads.admob;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;

import sdk.ads.core.base.bid.AdBidListener;

/**
 * AdMob request building and paid-value conversion shared by the AdMob adapters.
 */
public class AdmobHelper {

    public static AdRequest.Builder createRequestBuilder(Context context) {
        return new AdRequest.Builder();
    }

    /**
     * AdMob pays per impression in micros of the currency; eCPM is that value per thousand
     * impressions, so micros / 1000.
     */
    public static AdBidListener parseAdValue(int adType, AdValue value) {
        return new AdBidListener(value.getValueMicros() / 1000d, value.getCurrencyCode(), value.getPrecisionType(), null, adType);
    }
}
