// Stand-in for the HiSavana ad SDK (outside ad service): no offline H5 cache.
package com.cloud.hisavana.sdk.util.file;

import android.webkit.WebResourceResponse;

/** Stand-in for the HiSavana ad SDK's offline H5 cache: nothing is cached, so pages load as usual. */
public class OfflineResponses {
    public static WebResourceResponse getResponse(String url) {
        return null;
    }
}
