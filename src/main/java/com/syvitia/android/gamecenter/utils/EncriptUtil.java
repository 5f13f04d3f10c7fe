package com.syvitia.android.gamecenter.utils;

/**
 * Opens the encrypted offline-package address the portal sends for this device. The cipher is not
 * part of this code base, so no address is recovered (null) and the game page reports an error.
 */
public class EncriptUtil {

    public static String decrypt(String data, String key) {
        return null;
    }
}
