package com.cylerix.android.keepsafe.command;

/**
 * Posted when a clean finishes; the result page then plays its result animation and ad again.
 */
public class CleanEvent {
}
