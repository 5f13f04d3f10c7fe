package com.cylerix.android.safebox.command;

/**
 * paused defaults to false unless the sender sets it.
 */
public class WaitSafeCommand implements IBaseCommand {
    public boolean paused;
    public boolean foreground;
}
