/*
 * Exposes a public, mutable read-note count that starts at 0.
 */
package com.cylerix.android.keepsafe.command;

public class SendReadNoteCommand {
    public int readNoteCount = 0;
}
