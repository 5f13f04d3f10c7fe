/*
 * Adapts ExoPlayer's cache progress callback to MediaPreloadUtils.logProgress, tagging each report
 * with the URL it was built for.
 */
package com.syvitia.android.ad.common;

import com.google.android.exoplayer2.upstream.cache.CacheUtil;

/** Logs the progress of one video preload. */
class CacheProgressListener implements CacheUtil.ProgressListener {
    private final String url;

    CacheProgressListener(String url) {
        this.url = url;
    }

    @Override
    public void onProgress(long requestLength, long bytesCached, long newBytesCached) {
        // The three byte counts go through unchanged, next to the stored URL.
        MediaPreloadUtils.logProgress(url, requestLength, bytesCached, newBytesCached);
    }
}
