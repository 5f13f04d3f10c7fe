package net.pubnative.lite.sdk.vpaid.enums;

/**
 * Stand-in for the PubNative HyBid ads SDK: video sound state.
 */
public enum AudioState {
    DEFAULT, MUTED, ON
}
