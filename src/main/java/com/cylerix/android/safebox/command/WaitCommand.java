package com.cylerix.android.safebox.command;

/**
 * waiting defaults to false unless the sender sets it.
 */
public class WaitCommand implements IBaseCommand {
    public boolean waiting;
}
