/*
 * Carries one note id, which stays 0 when built with the no-argument constructor.
 */
package com.cylerix.android.keepsafe.command;

/**
 * 取消通知后，向外抛出此Command
 */
public class CancelNoteCommand {
    public int noteId = 0;

    public CancelNoteCommand() {
    }

    public CancelNoteCommand(int noteId) {
        this.noteId = noteId;
    }
}
