package com.cylerix.android.keepsafe.command;

/**
 * Posted when the interstitial on this result page closes; only its type carries meaning.
 */
public class CpuIAdCloseCommand {
}
