package com.cylerix.android.safebox.command;

/**
 * paused defaults to false unless the sender sets it.
 */
public class WaitRecycleCommand implements IBaseCommand {
    public boolean paused;
}
