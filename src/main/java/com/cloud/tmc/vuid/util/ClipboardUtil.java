/*
 * Wraps the system ClipboardManager, fetched on every call from AppContextHolder's context. It
 * copies plain text, reads the first clip item as text, and adds or removes primary-clip
 * listeners.
 */
package com.cloud.tmc.vuid.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import app.base.AppContextHolder;

/** The system clipboard: text in and out, and change listeners. */
public class ClipboardUtil {

    private static ClipboardManager manager() {
        return (ClipboardManager) AppContextHolder.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void setText(String text) {
        manager().setPrimaryClip(ClipData.newPlainText("code", text));
    }

    public static String getText() {
        ClipData clip = manager().getPrimaryClip();
        // An empty clipboard, a clip with no items or a first item without text all give null
        // rather than an empty string.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void addListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        manager().addPrimaryClipChangedListener(listener);
    }

    public static void removeListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        manager().removePrimaryClipChangedListener(listener);
    }
}
