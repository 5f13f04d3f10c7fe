package com.cylerix.android.keepsafe.command;

/**
 * Posted when a native ad is ready; a result page still without an ad then shows it.
 */
public class AdEvent {
}
