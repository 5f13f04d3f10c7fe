/*
 * Lists known HyBid error texts and maps a Throwable back to one of them by its message, falling
 * back to OTHER_ERROR.
 */
package com.jalvator.ads.adapter.pubnative;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

public enum PubNativeError {
    INVALID_ZONE_ID_ERROR("Invalid zone id provided"),
    UNSUPPORTED_AD_ERROR("The server has returned an unsupported ad asset"),
    CANNOT_PARSED_ERROR("Response cannot be parsed"),
    PARSE_ERROR("PNApiClient - Parse error"),
    NO_AD_ERROR("HyBid - No fill"),
    SERVER_ERROR("HyBid - Server error: "),
    AD_INVALID_ERROR("The provided ad is invalid."),
    AD_INVALID_ASSET_ERROR("The server has returned an invalid ad asset"),
    SERVER_RETURNED_NULL_AD_ERROR("Server returned null ad"),
    RENDERING_ERROR("An error has occurred while rendering the interstitial"),
    OTHER_ERROR("other_error");

    public final String message;

    PubNativeError(@NotNull String message) {
        this.message = message;
    }

    /**
     * Null throwables and empty messages give OTHER_ERROR. SERVER_ERROR's text ends with a colon
     * and space, so it is matched by substring: "HyBid - Server error: 503" maps to SERVER_ERROR.
     * Every other constant needs an exact, case-sensitive match of the whole message, and no match
     * also yields OTHER_ERROR.
     */
    public static PubNativeError throwableToError(final Throwable e) {
        if (e == null || TextUtils.isEmpty(e.getMessage())) {
            return OTHER_ERROR;
        }
        if (e.getMessage().contains(SERVER_ERROR.message)) {
            return SERVER_ERROR;
        }
        for (PubNativeError value : PubNativeError.values()) {
            if (value.message.equals(e.getMessage())) {
                return value;
            }
        }
        return OTHER_ERROR;
    }

    @Override
    public String toString() {
        return message;
    }
}
