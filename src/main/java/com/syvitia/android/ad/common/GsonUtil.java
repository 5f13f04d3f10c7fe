package com.syvitia.android.ad.common;

import com.google.gson.Gson;

/** The one Gson instance the ad library parses its answers and caches with. */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
