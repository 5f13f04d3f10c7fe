package com.cylerix.android.keepsafe.command;

/**
 * Posted when the intruder-photo settings change, so the photo list refreshes its header.
 */
public class SnapshotStatusEvent {
}
