package com.cylerix.android.keepsafe.command;

/**
 * Posted when the native ad for this result page is ready; only its type carries meaning.
 */
public class CpuNAdCommand {
}
