// Stand-in for the HiSavana ad SDK (outside ad service): events are logged, nothing is sent.
package com.cloud.hisavana.sdk.manager.tracking;

import android.util.Log;

import com.cloud.hisavana.sdk.data.bean.response.AdPsResponseBody;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.util.List;

/** Stand-in for the HiSavana ad SDK's event tracking: events are logged, nothing is sent. */
public class AdEventReporter {
    private static final String TAG = "ssp_track";

    public static void reportClickUrl(String url) {
        Log.d(TAG, "click " + url);
    }

    public static void reportRedirect(AdsDTO ad) {
        Log.d(TAG, "redirect");
    }

    public static void reportOfflineLoadTime(AdsDTO ad, long millis) {
        Log.d(TAG, "offline load " + millis);
    }

    public static void reportShow(AdsDTO ad, List<String> gpLinks, List<AdPsResponseBody.PsLinkListDTO> psLinks) {
        Log.d(TAG, "ps show");
    }

    public static void reportEvent(AdsDTO ad, int event) {
        Log.d(TAG, "ps event " + event);
    }

    public static void reportDeepLinkOpened(AdsDTO ad) {
        Log.d(TAG, "deep link " + ad.getDeepLinkUrlFirst());
    }
}
