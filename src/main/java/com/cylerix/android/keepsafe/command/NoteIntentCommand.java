/*
 * Wraps a map from Long keys to PendingIntents; the constructor keeps the caller's map reference
 * itself, so later changes to that map show through this command.
 */
package com.cylerix.android.keepsafe.command;

import android.app.PendingIntent;

import androidx.collection.ArrayMap;

/**
 * 存放通知ID与对应ID一个点击命令Map
 */
public class NoteIntentCommand {
    public ArrayMap<Long, PendingIntent> pendingIntents;

    public NoteIntentCommand(ArrayMap<Long, PendingIntent> pendingIntents) {
        this.pendingIntents = pendingIntents;
    }
}
