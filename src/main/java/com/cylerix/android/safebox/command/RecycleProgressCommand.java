/*
 * Command carrying a single int progress value set at construction.
 */
package com.cylerix.android.safebox.command;

public class RecycleProgressCommand implements IBaseCommand {
    public int progress;

    public RecycleProgressCommand(int progress) {
        this.progress = progress;
    }
}
