/*
 * Exposes a public ArrayMap from Long keys to PendingIntents, left null until a caller assigns it.
 */
package com.cylerix.android.keepsafe.command;

import android.app.PendingIntent;

import androidx.collection.ArrayMap;

public class NoteInfoProtectionIntentCommand {
    public ArrayMap<Long, PendingIntent> pendingIntents;
}
