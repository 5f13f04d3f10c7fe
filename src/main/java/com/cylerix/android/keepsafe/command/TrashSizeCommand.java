/*
 * Reports a trash size together with a completed flag; both come from the constructor and have no
 * setters, so they stay as first given.
 */
package com.cylerix.android.keepsafe.command;

public class TrashSizeCommand {
    private long size;
    private boolean completed = false;


    public TrashSizeCommand(long size, boolean completed) {
        this.size = size;
        this.completed = completed;
    }

    public long getSize() {
        return size;
    }

    public boolean isCompleted() {
        return completed;
    }
}
