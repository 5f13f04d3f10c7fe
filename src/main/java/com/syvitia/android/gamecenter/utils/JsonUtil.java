package com.syvitia.android.gamecenter.utils;

import com.google.gson.Gson;

/**
 * Gson reads and writes for the game center's stored records and JS messages.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
