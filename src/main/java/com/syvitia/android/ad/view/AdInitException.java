package com.syvitia.android.ad.view;

/**
 * Thrown when an ad view cannot start loading (library not initialised, no or wrong unit config);
 * errorCode tells which (-10001 ...).
 */
public class AdInitException extends RuntimeException {
    public int errorCode;

    public AdInitException(String message) {
        super(message);
    }
}
