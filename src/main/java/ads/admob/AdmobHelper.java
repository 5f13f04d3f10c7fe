package ads.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

import sdk.ads.core.base.bid.AdBidListener;
import sdk.ads.core.platform.adapter.AdLoadParams;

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

    /** Passes each paid value to the params as paid and as revenue. */
    public static OnPaidEventListener paidListener(AdLoadParams params, int adType) {
        return value -> {
            params.onPaid(parseAdValue(adType, value));
            params.onRevenue(parseAdValue(adType, value));
        };
    }

    /**
     * Passes an ad's load, failure (code -1001 with failText), click and close to the params; the
     * show is reported at the impression, or at the open where shownOnOpen.
     */
    public static class ParamsAdListener extends AdListener {
        private final AdLoadParams params;
        private final String failText;
        private final boolean shownOnOpen;

        public ParamsAdListener(AdLoadParams params, String failText, boolean shownOnOpen) {
            this.params = params;
            this.failText = failText;
            this.shownOnOpen = shownOnOpen;
        }

        @Override
        public void onAdLoaded() {
            params.onLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            params.onLoadError(-1001, errorCode, failText);
        }

        @Override
        public void onAdImpression() {
            if (!shownOnOpen) {
                params.onShown();
            }
        }

        @Override
        public void onAdOpened() {
            if (shownOnOpen) {
                params.onShown();
            }
        }

        @Override
        public void onAdClicked() {
            params.onClick();
        }

        @Override
        public void onAdClosed() {
            params.onClosed();
        }
    }
}
