package com.syvitia.android.ad.common;

import android.content.Context;

/** Downloads one video into the shared cache (MediaPreloadUtils.cacheVideo) on its own thread. */
class PreloadRunnable implements Runnable {
    private final String url;
    private final Context context;

    PreloadRunnable(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void run() {
        MediaPreloadUtils.cacheVideo(url, context);
    }
}
