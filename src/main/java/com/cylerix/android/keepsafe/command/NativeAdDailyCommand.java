package com.cylerix.android.keepsafe.command;

/**
 * Posted when the native ad for this page is ready; only its type carries meaning.
 */
public class NativeAdDailyCommand {
}
