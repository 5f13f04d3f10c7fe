package com.syvitia.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Install-wide guid sent in request headers: made once, then kept in preferences.
 */
public class DUIDUtil {

    public static synchronized String getGuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("duid", Context.MODE_PRIVATE);
        String guid = sp.getString("guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            sp.edit().putString("guid", guid).apply();
        }
        return guid;
    }
}
