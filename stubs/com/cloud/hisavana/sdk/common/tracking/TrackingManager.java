// Stand-in for the HiSavana ad SDK (outside ad service): click URLs pass unchanged.
package com.cloud.hisavana.sdk.common.tracking;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

/** Stand-in for the HiSavana ad SDK's click-URL macro filling: no URL carries macros here, so URLs pass unchanged. */
public class TrackingManager {
    public static boolean shouldProcessUrl(String url) {
        return false;
    }

    public static String processUrl(DownUpPointBean point, AdsDTO ad, boolean click) {
        return ad == null ? "" : ad.getClickUrl();
    }

    public static String getUrlSuffix(AdsDTO ad) {
        return "";
    }
}
